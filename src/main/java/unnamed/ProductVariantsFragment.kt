/*
 * Lists the product's variants as a single section in a settings-style RecyclerView, each row
 * titled with the variant's name and modifier options and shown with a chevron. Tapping a row
 * opens EditBundleFragment for that variant through the host NavDialogFragment. Both the header
 * save button and the dialog's save choice call viewModel.saveChanges. The back button raises the
 * unsaved-changes dialog, and choosing discard cancels the view model's edits before stepping
 * back. Row ids are list positions, which is how a tapped row is mapped back to its variant.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.ui.common.NavHeader
import unnamed.AlertDialogs.ConfirmationListener as ConfirmDialogListener
import unnamed.UiEnums.ChevronStyle as AccessoryType
import unnamed.UiEnums.ThemeMode.LightAccent
import unnamed.SettingsAdapter as VariationAdapter
import unnamed.SettingsAdapter.SettingsAdapterListener as VariationListener
import unnamed.SettingsSection as SettingSection
import unnamed.DataItem as SettingItem
import unnamed.DataItemHolder as SettingEntryView
import com.talnorio.androidclient.R.id as Id

class ProductVariantsFragment : BaseVariationFragment(), ConfirmDialogListener, VariationListener {
    private var adapter: VariationAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null root, the inflater ignores the layout attributes that would come from the
        // container.
        return inflater.inflate(R.layout.edit_bundle_variations_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //binds the list header with the NavHeader UI component
        val header = requireView().findViewById<NavHeader>(Id.edit_bundle_variation_fragment_header)
        header.setColorScheme(LightAccent)
        header.setCenterTitleText(getString(R.string.EditBundle))
        // Back does not leave at once; it asks through the unsaved-changes dialog, whose answers
        // arrive in onSaveRequested and onDiscardRequested.
        header.addLeftBackButton {
            showAddVariationDialog()
        }
        header.addRightSaveButton {
            saveBundle()
        }

        val adapter = VariationAdapter(this)
        adapter.setData(buildVariationItems())
        this.adapter = adapter

        //binds the list with an entry for each variant of the product
        val recyclerView: RecyclerView = requireView().findViewById(Id.edit_bundle_variation_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity!!.applicationContext)
        recyclerView.adapter = adapter
    }

    //builds a single section holding one entry per product variant
    private fun buildVariationItems(): ArrayList<SettingSection?> {
        val sections = ArrayList<SettingSection?>()

        // The id follows the position in productVariants, so the third variant gets id 2;
        // onItemClicked relies on this to index back.
        var itemId = 0
        val items = ArrayList<SettingItem>()

        for (category in viewModel.product.productVariants)
        {
            val item = TitleDescriptionData(itemId,category.nameWithModifierOptions,"",
                AccessoryType.Chevron,
                LightAccent)
            items.add(item)
            itemId++
        }

        val bundleItems = SettingSection()
        bundleItems.setItems(items)
        sections.add(bundleItems)

        return sections
    }

    private fun showAddVariationDialog(){
        AlertDialogs.showUnsavedChangesDialog(this)
    }

    private fun saveBundle(){
        viewModel.saveChanges(this)
    }

    private fun openVariationEditor(product: Product)
    {
        val fragment = EditBundleFragment()
        val args = Bundle()
        // The chosen variant travels in the arguments bundle under ProductEditDialog.productKey.
        args.putSerializable(ProductEditDialog.productKey,product)
        fragment.arguments = args
        val hostFragment: NavDialogFragment? = this.hostFragment
        // When there is no host fragment, the tap simply does nothing.
        hostFragment?.showFragment(fragment)
    }

    override fun onItemClicked(view: SettingEntryView) {
        val item: SettingItem = view.dataItem
        // The row id is used directly as the index into productVariants.
        openVariationEditor(viewModel.product.productVariants[item.id] )
    }

    override fun onSaveRequested() {
        saveBundle()
    }

    override fun onDiscardRequested() {
        // The step back happens only when the parent is a NavDialogFragment; otherwise the
        // fragment stays on screen after cancelling.
        viewModel.onDialogCancel()
        (parentFragment as? NavDialogFragment)?.back()
    }

    /**
     * The remaining listener callbacks are left empty, so rows react only to clicks.
     */
    override fun onItemChanged(view: SettingEntryView) {}

    override fun onItemSelected(view: SettingEntryView) {}

    override fun onCancelRequested() {}

    override fun onDeleteRequested() {}

    override fun onDeleteCancelRequested() {}
}
