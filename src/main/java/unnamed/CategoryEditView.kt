package unnamed

/**
 * Callbacks for redrawing the shown content and toggling a loading state.
 */
interface CategoryEditView : BaseFragment.FragmentDelegate
{
    fun refresh()

    fun setKeypadVisible(visible: Boolean)
}
