/*
 * Supplies the tab pager. The page count and titles come from the string resource ids in tabsData,
 * while RoomFragmentFactoryProvider creates each page fragment from its position and the room
 * name.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TablePagerAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val roomName: String,
    private val tabsData: IntArray
) : FragmentPagerAdapter(fm) {

    override fun getPageTitle(position: Int): CharSequence? {
        return context.getString(tabsData[position])
    }

    override fun getCount(): Int {
        return tabsData.size
    }

    override fun getItem(position: Int): Fragment {
        return RoomFragmentFactoryProvider.createFragment(position, roomName)
    }
}
