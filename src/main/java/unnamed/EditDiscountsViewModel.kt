/*
 * Discount list view model that reads and writes the discounts of the menu registry's selected
 * category.
 */
package unnamed

import android.app.Application
import com.talnorio.androidclient.model.menu.Discount
import com.talnorio.androidclient.model.menu.RegisterItem
import com.talnorio.androidclient.talnorio

class EditDiscountsViewModel(app : Application) : MenuItemsViewModel(app)  {
    override fun loadCategories() {
        getCategorySelection().value = talnorio.getInstance().menuRegistry.getMenu().selectedCategory
        // refresh below repeats these same two steps.
        getRegisterItems().value = (getMenuItems(getCategorySelection().value))
    }

    override fun updateCategoryItems(data: ArrayList<RegisterItem>) {
        // With no selected category nothing is written; otherwise any item that is not a Discount
        // is dropped before the assignment.
        talnorio.getInstance().menuRegistry.getMenu().selectedCategory?.let {  cat ->
            cat.discounts = data.filterIsInstance<Discount>() as ArrayList<Discount>
        }
    }


    override fun refresh() {
        getCategorySelection().value  = talnorio.getInstance().menuRegistry.getMenu().selectedCategory
        getRegisterItems().value = (getMenuItems(getCategorySelection().value) )
    }
}
