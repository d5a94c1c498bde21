/*
 * Supplies exactly two pages for one room, each created by TablesFragmentFactory from the room
 * name and the page index, 0 or 1.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class RoomPagerAdapter(
        private val roomName: String,
        fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        val factory = TablesFragmentFactory
        return factory.createFragment(roomName, position)
    }

    override fun getCount(): Int {
        return 2
    }
}
