/*
 * Edits the bundle constituents of the view model's product. The current list is shown in a
 * swipeable list backed by `EditBundleAdapter`, and a search of the menu registry finds products
 * and tags to add. Each text edit updates `searchText` and rebuilds `searchRows` and `searchItems`
 * together. Row ids are positions in `searchItems`, so a click maps back to a register item, which
 * `addConstituent` revives or appends in `bundleConstituents`. For base products, the header's
 * right button and the unsaved-changes dialog route through the view model's `saveChanges` and
 * `onDialogCancel`. Other products simply navigate back.
 */
package unnamed

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.BundleItem
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.model.menu.RegisterItem
import com.talnorio.androidclient.model.menu.Tag
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.common.dataview.TitleDescriptionDataView

import unnamed.SettingsAdapter.SettingsAdapterListener
import com.talnorio.androidclient.R.id as ViewIds

import java.math.BigDecimal
import java.util.Locale

class EditBundleFragment : EditProductBaseFragment(), SettingsAdapterListener,
    AlertDialogs.ConfirmationListener {

    /**
     * Assigned only in `buildSearchRows` when the search text is non-empty. A click arriving
     * before any search has run would throw on access.
     */
    private lateinit var searchItems: ArrayList<RegisterItem>
    private var searchText: String = ""

    /**
     * The same list instance is cleared and refilled on every build and handed to the new section
     * each time.
     */
    private val searchRows = ArrayList<DataItem>()

    private var bundleAdapter: EditBundleAdapter? = null
    private var searchAdapter: SettingsAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.edit_bundle_fragment, null)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<NavHeader>(ViewIds.edit_bundle_fragment_header).setColorScheme(
            UiEnums.ThemeMode.LightAccent)

        requireView().findViewById<NavHeader>(ViewIds.edit_bundle_fragment_header).setCenterTitleText(getString(R.string.EditBundle))

        requireView().findViewById<NavHeader>(ViewIds.edit_bundle_fragment_header).addLeftBackButton {
            saveAndGoBack()
        }
        // Only base products get the right header button and an explicit load of bundle items
        // through the view model.
        if(getViewModel().product.isBaseProduct){
            requireView().findViewById<NavHeader>(ViewIds.edit_bundle_fragment_header).addRightSaveButton {
                openItemPicker()
            }
            getViewModel().loadBundleItems()
        }

        requireView().findViewById<EditText>(ViewIds.edit_bundle_search_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Fires on every edit, so the search is re-run for each keystroke.
            override fun afterTextChanged(s: Editable?) {
                searchText = s.toString()
                updateSearchResults()
            }
        })

        // Clearing the text fires the watcher with an empty string, which hides the results panel
        // and this button.
        requireView().findViewById<ImageButton>(ViewIds.edit_bundle_search_cancel).setOnClickListener {
            (requireView().findViewById<EditText>(ViewIds.edit_bundle_search_text)).text.clear()
        }

        bundleAdapter = EditBundleAdapter(context, getViewModel().product)
        requireView().findViewById<RecyclerView>(ViewIds.edit_bundle_recycler_view).layoutManager =
            LinearLayoutManager(activity!!.applicationContext)
        requireView().findViewById<RecyclerView>(ViewIds.edit_bundle_recycler_view).adapter = bundleAdapter
        // `bundleAdapter` must also implement `ProcessCallback`; otherwise this cast throws.
        // Swiping is enabled and long-press drag is disabled.
        val callback = SwipeActionCallback(
            context, requireView().findViewById(ViewIds.edit_bundle_recycler_view),
            bundleAdapter as ProcessCallback
        )
        callback.setLongPressDragEnabled(false)
        callback.setSwipeEnabled(true)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(ViewIds.edit_bundle_recycler_view))

        searchAdapter = SettingsAdapter(this)
        // `searchText` is empty here, so the adapter starts with a single section that has no
        // rows.
        searchAdapter?.setData(buildSearchRows())
        requireView().findViewById<RecyclerView>(ViewIds.edit_bundle_search_recycler_view).layoutManager =
            LinearLayoutManager(activity!!.applicationContext)
        requireView().findViewById<RecyclerView>(ViewIds.edit_bundle_search_recycler_view).adapter = searchAdapter
    }


    /**
     * Empty text only hides the results panel; the adapter keeps its last rows until the next
     * non-empty search rebuilds them.
     */
    private fun updateSearchResults() {
        if(searchText.length == 0){
            requireView().findViewById<RelativeLayout>(ViewIds.edit_bundle_search_results_view).visibility = View.GONE
            requireView().findViewById<ImageButton>(ViewIds.edit_bundle_search_cancel).visibility = View.GONE
        }else{
            searchAdapter?.setData(buildSearchRows())
            requireView().findViewById<RelativeLayout>(ViewIds.edit_bundle_search_results_view).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(ViewIds.edit_bundle_search_cancel).visibility = View.VISIBLE
        }
    }

    /**
     * For base products, the dialog reports back through `onSaveRequested`, `onCancelRequested` or
     * `onDiscardRequested` on this fragment.
     */
    private fun saveAndGoBack() {

        if (getViewModel().product.isBaseProduct) {
            AlertDialogs.showUnsavedChangesDialog(this)
        } else {
            if (parentFragment != null && parentFragment is NavDialogFragment) {
                (parentFragment as NavDialogFragment).back()
            }
        }
    }

    /**
     * Saving from the dialog follows the same path as the header's right button.
     */
    override fun onSaveRequested() {
        openItemPicker()
    }

    /**
     * Cancel leaves the screen open with edits intact.
     */
    override fun onCancelRequested() {

    }

    /**
     * The view model's dialog-cancel handling runs before navigating back.
     */
    override fun onDiscardRequested() {
        getViewModel().onDialogCancel()

        if (parentFragment != null && parentFragment is NavDialogFragment) {
            (parentFragment as NavDialogFragment).back()
        }
    }

    override fun onDeleteRequested() {

    }

    override fun onDeleteCancelRequested() {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private fun openItemPicker() {

        getViewModel().saveChanges(this)
    }

    /**
     * Rows are numbered from 0 in the order results come back, and the id doubles as the index
     * into `searchItems`. For example, results `[product A, tag B]` give ids 0 and 1, and clicking
     * id 1 reads `searchItems[1]`, which is tag B. The query is lowercased with the default
     * locale. The second search argument is true only for assembly-type products. The result is
     * always exactly one section.
     */
    private fun buildSearchRows(): ArrayList<SettingsSection> {
        val sections = ArrayList<SettingsSection>()
        var i = 0
        searchRows.clear()

        if (searchText.length > 0) {
            // build the rows
            val menuRegistry = talnorio.getInstance().getMenuRegistry()

            searchItems = menuRegistry.searchProductsWithVariants(searchText.lowercase(Locale.getDefault()), getViewModel().product.productType.equals(Product.PRODUCT_TYPE_ASSEMBLY))

            for (registerItem in searchItems) {
                val data1: TitleDescriptionData
                if (registerItem is Product) {
                    val product = registerItem
                    // Products show their SKU as the description line.
                    var description: String? = product.getSkuNumber()
                    data1 = TitleDescriptionData(
                        i,
                        product.getNameWithModifierOptions(),
                        description,
                        UiEnums.ChevronStyle.None, UiEnums.ThemeMode.Light
                    )
                    searchRows.add(data1)
                    i++
                } else if (registerItem is Tag) {
                    // Tags show a localized label in place of a SKU.
                    var description = getString(R.string.Tag)
                    data1 = TitleDescriptionData(
                        i,
                        (registerItem as Tag).name,
                        description,
                        UiEnums.ChevronStyle.None, UiEnums.ThemeMode.Light
                    )
                    searchRows.add(data1)
                    i++
                }
            }
        }
        val section1 = SettingsSection()

        section1.setItems(searchRows)
        sections.add(section1)

        return sections
    }

    /**
     * Only title/description rows react. Their id is used as the position in `searchItems`.
     */
    override fun onItemClicked(holder: DataItemHolder) {
        if (holder is TitleDescriptionDataView) {
            val dataItem = holder.getDataItem()
            val item = searchItems!![dataItem.getId()]
            addConstituent(item)
        }
    }

    /**
     * A product is matched by product id and a tag by tag id. If the item is already a
     * constituent, even one marked deleted, it is revived rather than duplicated. Adding zero to
     * the quantity keeps its numeric value, so re-adding does not raise the quantity. A new
     * constituent starts at quantity 1, and the adapter is reloaded afterwards.
     */
    private fun addConstituent(item: RegisterItem) {

        val productFound = (item) is Product

        var id: Long? =  if(productFound)
            (item as Product).id
        else
            (item as Tag).tagId

        var found = false
        for (constituent in getViewModel().product.bundleConstituents) {
            // `&&` binds tighter than `||`, so the second clause reads as `(tagId == id &&
            // !productFound)`. The type check stops a product and a tag with the same numeric id
            // from matching each other.
            if ((constituent.productId == id && productFound) ||
                constituent.tagId == id && !productFound
            ) {
                found = true
                constituent.isDeleted = false
                if (constituent.quantity != null) {
                    constituent.quantity = constituent.quantity?.add(BigDecimal.ZERO)
                }
                break
            }
        }

        if (!found) {
            val constituent = BundleItem()
            // Exactly one of `productId` and `tagId` is set; the other stays null.
            constituent.productId = if(productFound) id else null
            constituent.tagId = if(productFound) null else id
            constituent.quantity = BigDecimal.ONE
            constituent.isDeleted = false

            getViewModel().product.bundleConstituents.add(constituent)
        }

        bundleAdapter?.loadBundleItems()
    }

    /**
     * Selection and change events from the search list are ignored; only clicks add constituents.
     */
    override fun onItemSelected(holder: DataItemHolder) {

    }

    override fun onItemChanged(holder: DataItemHolder) {

    }
}
