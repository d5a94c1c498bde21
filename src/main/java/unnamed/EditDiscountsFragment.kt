/*
 * Discount tab of the menu editor: it reuses the product editing screen but supplies a discount
 * view model and its own layout, hides the category changer, and shows a stub text only while in
 * edit mode.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.menu.edit.EditDiscountFragment
import com.talnorio.androidclient.ui.menu.edit.EditMenuActivity

class EditDiscountsFragment : EditProductsFragment()  {

    override fun getActivityViewModel(): MenuItemsViewModel {
        return discountsViewModel
    }

    override fun getViewModel(): MenuItemsViewModel {
        return discountsViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCategoryChangerVisible(false)
    }

    /**
     * Looked up from the hosting EditMenuActivity on every access, so the instance is shared with
     * other users of that activity's store; the cast throws if the context is any other type.
     */
    val discountsViewModel: EditDiscountsViewModel
        get() {
            return ViewModelProviders.of(context as EditMenuActivity).get(EditDiscountsViewModel::class.java)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.edit_discounts_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the view model from the registry's selected category once the view exists.
        discountsViewModel.loadCategories()
    }

    override fun onEditModeEntered() {
        super.onEditModeEntered()
        requireView().findViewById<AppCompatTextView>(R.id.edit_discounts_edit_stub).visible()
    }

    override fun onEditModeExited() {
        super.onEditModeExited()
        requireView().findViewById<AppCompatTextView>(R.id.edit_discounts_edit_stub).gone()
    }

    override fun getOptionLabels(FLAGS : Int) : ArrayList<*>? {
        // Opens EditDiscountFragment with an empty bundle instead of returning labels; the flags
        // argument is not read.
        openEditDialog(Bundle.EMPTY, EditDiscountFragment::class)
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
