/*
 * Maps a menu category to its id as a Long, shared as one instance for keying the category map.
 */
package unnamed

import com.talnorio.androidclient.model.menu.MenuCategory

internal class CategoryIdSelector private constructor() : (MenuCategory) -> Long {
    override fun invoke(p1: MenuCategory) = p1.getCategoryId().toLong()
    companion object {
        val instance = CategoryIdSelector()
    }
}
