/*
 * Gives SelectionLiveData a replaceable category list and treats two categories as the same item
 * when their category ids are equal.
 */
package unnamed

import com.talnorio.androidclient.model.menu.MenuCategory

class MutableCategoryLiveData(private var categories: List<MenuCategory>) : SelectionLiveData<MenuCategory>() {
    override fun areItemsTheSame(first: MenuCategory?, second: MenuCategory?): Boolean {
        return isSameCategory(first, second)
    }

    override fun getData(): List<MenuCategory> = categories

    fun setData(value: List<MenuCategory>) { categories = value }

    fun isSameCategory(category: MenuCategory?, t: MenuCategory?): Boolean {
        // Two null categories count as the same.
        return category?.getCategoryId() == t?.getCategoryId()
    }
}
