/*
 * Pager adapter for the menu editor tabs: the constructor array sets the tab count and titles, and
 * each position maps to a fixed fragment type. Fragments the pager instantiates are cached by
 * position and cleared when destroyed, so getItem can hand back a live instance.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.menu.edit.EditMenuCategoriesFragment

class EditMenuPagerAdapter : FragmentStatePagerAdapter {
    constructor(fm: FragmentManager, tabsData: Array<String>) : super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        this.tabTitles = tabsData
    }

    internal val fragments by lazy {
        // Sized on first access from count, which reads tabTitles, so it must not be touched
        // before the constructor assigns them.
        arrayOfNulls<BaseFragment>(count)
    }

    private val tabTitles: Array<String>

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)

        if (item is Fragment) {
            fragments[position] = item as BaseFragment
        }

        return item
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position] ?:  when (position) {
            0 -> {
                // Orientation is checked only when the fragment is created; a cached fragment
                // keeps its type.
                if (DeviceInfo.isPortrait(talnorio.getInstance())) EditProductsFragment() else EditMenuLargeProductsContainer()

            }
            1 -> {
                EditMenuCategoriesFragment()
            }
            2 -> {
                EditTagsFragment()
            }
            3 -> {
                EditDiscountsFragment()
            }

            4 -> EditModifiersFragment()
            else -> {
                // Only positions 0 to 4 are handled, so a title array longer than five fails when
                // the sixth page is requested.
                throw NotImplementedError("Pos - $position")
            }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        super.destroyItem(container, position, any)
        fragments[position] = null
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }

    override fun getCount(): Int {
        return tabTitles.size
    }
}
