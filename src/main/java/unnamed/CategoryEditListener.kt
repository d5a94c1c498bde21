package unnamed

interface CategoryEditListener : BaseFragment.FragmentDelegate
{
    fun onSelectionCleared()
}
