/*
 * Base for choice handlers that hold the chooser data and expose the selected indices.
 */
package unnamed

abstract class BaseChoice(protected val data: Array<ListChooserData>) {

    abstract fun show(changed: ListChooserChangedData, adapter: ListChooserFragment.ChooserAdapter, onDone: () -> Unit)

    abstract val selectedIndices: IntArray
}
