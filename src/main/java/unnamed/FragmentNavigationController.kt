/*
 * Lets a host activity swap the fragment shown in its rootId container, tagging each transaction
 * with the fragment class's simple name.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.talnorio.androidclient.ui.common.BaseActivity

interface FragmentNavigationController {

    val baseActivity: BaseActivity

    val rootId: Int

    fun replaceFragment(fragment: Fragment) {
        val manager = baseActivity.supportFragmentManager
        manager.doTransaction {
            // The same tag also names the back-stack entry, so Back undoes this replace.
            val tag = fragment::class.java.simpleName
            replace(rootId, fragment, tag).addToBackStack(tag)
        }
    }

    /** Shows fragment in place of the current one, without a back-stack entry. */
    fun navigateTo(fragment: Fragment) {
        baseActivity.supportFragmentManager.doTransaction {
            replace(rootId, fragment, fragment::class.java.simpleName)
        }
    }

}
