package unnamed

/**
 * Subclasses share the array given to ChoiceFactory.create.
 */
abstract class BaseChoice(protected val data: Array<ListChooserData>) {

    abstract fun show(changed: ChooserChangedData, adapter: ListChooser.ChooserAdapter, onDone: () -> Unit)

    abstract fun getSelectedIndices(): IntArray
}
