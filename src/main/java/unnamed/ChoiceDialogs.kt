/*
 * Builds a ListChooserFragment from the entries, key, callback, title and choice mode, then adds
 * it through doTransaction, tagged with that fragment's class name.
 */
package unnamed

import androidx.fragment.app.FragmentManager

object ChoiceDialogs {
    fun show(
            title : String,
            key : String,
            list : ArrayList<ListChooserData>,
            fragmentManager: FragmentManager,
            call : CallbackType,
            clickType : ChoiceMode
    )
    {
        val fragment = ListChooserFragment.newInstance(list.toTypedArray(), key, call, title, clickType)
        fragmentManager.doTransaction {
            add(fragment, ListChooserFragment::class.java.name)
        }
    }
}
