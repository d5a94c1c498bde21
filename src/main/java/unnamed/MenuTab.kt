/*
 * Pairs each of four menu tabs with a fixed position and the id of its view.
 */
package unnamed

import com.talnorio.androidclient.R

enum class MenuTab (val position : Int, val id : Int)
{
    Categories(0, R.id.fragment_menu_tab_categories_view),
    Products(1, R.id.fragment_menu_tab_products_view),
    Tags(2, R.id.fragment_menu_tab_tags_view),
    Discounts(3, R.id.fragment_menu_tab_discounts_view)
}
