/*
 * Wraps a child fragment from the inflated layout and passes every item, option, sort and edit
 * mode call straight to it. The child is found by its view id on first use and then cached. The
 * container's only behavior of its own is showing the edit stub text when edit mode starts and
 * hiding it when edit mode ends.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.RegisterItem
import com.talnorio.androidclient.ui.menu.edit.EditMenuActivity
import com.talnorio.androidclient.ui.menu.edit.EditMenuLargeProductsFragment

/**
 * Hosts the large products fragment and forwards item, option, sort and edit mode calls to it.
 */
class EditMenuLargeProductsContainer :
        BaseFragment(),
        MenuItemAdapter.ItemActionListener,
        ModifierSource<RegisterItem>,
        EditMenuActivity.EditModeListener, EditMenuActivity.SortRefreshable {

    /**
     * Resolved on first access, so nothing may call through before onCreateView has inflated the
     * layout that holds the child; the cast throws if that id is missing or holds another fragment
     * type.
     */
    private val menuFragmentLazy: Lazy<EditMenuLargeProductsFragment> = lazy {
        childFragmentManager.findFragmentById(R.id.edit_products_large_products_fragment) as EditMenuLargeProductsFragment
    }

    override fun onItemSelected(item: RegisterItem) {
        menuFragment.onItemSelected(item)
    }

    override fun onItemLongPressed(item: RegisterItem): Boolean {
        return menuFragment.onItemLongPressed(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.edit_menu_large_products, container, false)
    }

    override fun getOptionLabels(registerItemId: Int): ArrayList<*>? {
        return menuFragment.getOptionLabels(registerItemId)
    }

    override fun refreshAfterSort() {
        menuFragment.refreshAfterSort()
    }

    override fun onEditModeEntered() {
        menuFragment.onEditModeEntered()

        // requireView throws when called before the view exists or after it is destroyed, so edit
        // mode calls are only valid while this fragment has a view.
        with(requireView().findViewById<AppCompatTextView>(R.id.edit_products_large_edit_stub)) {
            visible()
        }
    }

    override fun onEditModeExited() {
        menuFragment.onEditModeExited()

        with(requireView().findViewById<AppCompatTextView>(R.id.edit_products_large_edit_stub)) {
            gone()
        }
    }

    /**
     * Reads the lazy delegate, so every forwarding method shares one cached child instance.
     */
    private val menuFragment: EditMenuLargeProductsFragment
        get() = menuFragmentLazy.value
}
