package unnamed

import com.talnorio.androidclient.model.menu.MenuCategory

/**
 * CategoryAdapter reads this on every bind. lastIndex picks the highlighted row when no search
 * category leads.
 */
interface CategoryDataSource {
    val currentCategories: ArrayList<MenuCategory>  ;
    val lastIndex: Int;

}
