/*
 * Pages one FirstTimeUserFragment2 per string in data and caches live fragments by position.
 * instantiateItem records whatever the base adapter returns. getFragmentAt then hands back that
 * page's fragment if one is live, and otherwise builds a new one without caching it. destroyItem
 * clears the slot again.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class FirstTimeUserPagerAdapter(
    private val data: Array<out String?>,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm)
{
    /**
     * Lazy so the array is sized from count, which is data.size, with one slot per page.
     */
    private val fragments by lazy {
        arrayOfNulls<FirstTimeUserFragment2>(count)
    }

    override fun getItem(i: Int): Fragment
    {
        return this.getFragmentAt(i)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any
    {
        val result = super.instantiateItem(container, position)

        if(result is FirstTimeUserFragment2)
            this.fragments[position] = result

        return result
    }

    fun getFragmentAt(i: Int): FirstTimeUserFragment2
    {
        var fragment = this.fragments[i]

        if(fragment == null)
            // A null entry in data throws here, and the new fragment is not stored in fragments.
            fragment = FirstTimeUserFragment2.newInstance(this.data[i]!!)

        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any)
    {
        super.destroyItem(container, position, obj)

        this.fragments[position] = null
    }

    override fun getCount(): Int
    {
        return this.data.size
    }
}
