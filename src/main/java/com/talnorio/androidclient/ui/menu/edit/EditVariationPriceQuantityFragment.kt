/*
 * Shows a product's variations as a checkable list and lets the user choose whether stock quantity
 * is tracked per variation or shared across them. `onCreate` loads `allVariations` from the view
 * model, and `onViewCreated` wraps each one in a `PriceQuantityDataItem` and hands them to the
 * adapter, so `onCreate` must run first. Row clicks, the header checkbox and the switch all change
 * the `Product` objects or the items in `viewDataList` directly. Each of them then redraws the
 * list, and `allVariantsEnabled` tracks the header checkbox image.
 */
package com.talnorio.androidclient.ui.menu.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnCheckedChanged

import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.ui.common.DropDownText
import com.talnorio.androidclient.ui.common.ImageViewButton
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.common.selector.SelectableStringViewHolder

import unnamed.BaseVariationFragment
import unnamed.UiEnums.ThemeMode as ColorScheme
import unnamed.DeviceInfo
import unnamed.NavDialogFragment
import unnamed.SelectorPopup as OptionPopup
import unnamed.SelectorPopup.OptionListener as OptionPopupListener
import unnamed.PriceQuantityDataItem
import unnamed.DataItemHolder as SettingEntryView
import unnamed.DataItem as SettingItem
import unnamed.SettingsSection as SettingSection
import unnamed.SettingsAdapter as VariationAdapter
import unnamed.SettingsAdapter.SettingsAdapterListener as VariationListener
import com.talnorio.androidclient.R.id as Id

class EditVariationPriceQuantityFragment : BaseVariationFragment(), VariationListener {
    private var adapter: VariationAdapter? = null
    private lateinit var allVariations: ArrayList<Product>
    /**
     * Starts false whatever the variations' stored state is, and changes only in
     * `toggleAllVariants` and `onItemClicked`.
     */
    private var allVariantsEnabled = false
    private lateinit var headerCheckBox: ImageViewButton
    /**
     * The same list object becomes the adapter section's items, so the switch handler can change
     * the shown rows through it and then notify the adapter.
     */
    private val viewDataList = ArrayList<SettingItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list from the view model is used as is, so enabling a variant here changes the
        // product the view model holds.
        allVariations = viewModel.product.allVariations
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.edit_price_quantity_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireView().findViewById<View>(Id.edit_price_quantity_nav_header)as NavHeader).setColorScheme(ColorScheme.LightAccent)
        (requireView().findViewById<View>(Id.edit_price_quantity_nav_header)as NavHeader).setCenterTitleText(getString(R.string.Variations))
        (requireView().findViewById<View>(Id.edit_price_quantity_nav_header)as NavHeader).addLeftBackButton(View.OnClickListener {
            goBack()
        })

        (requireView().findViewById<View>(Id.edit_price_quantity_dropdown)as DropDownText).setOnClickListener { showInventoryDropDown() }
        // The adapter is still null at this point, so the `notifyDataSetChanged` inside this call
        // is skipped by the safe call.
        updateInventoryTitle()

        // The checkbox is looked up inside the header view, not across the whole fragment layout.
        headerCheckBox = requireView().findViewById<View>(Id.edit_price_quantity_header).findViewById<View>(Id.edit_price_quantity_header_box)as ImageViewButton
        headerCheckBox.setOnClickListener { toggleAllVariants() }

        adapter = VariationAdapter(this)
        // The adapter gets a single section that holds one row per variation.
        adapter?.setData(buildViewData())

        (requireView().findViewById<View>(Id.edit_price_quantity_recycler)as RecyclerView).layoutManager = LinearLayoutManager(activity!!.applicationContext)
        (requireView().findViewById<View>(Id.edit_price_quantity_recycler)as RecyclerView).adapter = adapter

        DeviceInfo.isPortrait(context)
    }

    override fun onItemSelected(view: SettingEntryView) {
    }

    /**
     * Rows whose item is not a `PriceQuantityDataItem` are ignored. Otherwise the row's variant
     * enabled flag is flipped, and the header state is worked out again from every variation.
     */
    override fun onItemClicked(view: SettingEntryView) {
        if (view.getDataItem() !is PriceQuantityDataItem) return
        val dataItem = view.getDataItem() as PriceQuantityDataItem

        val product = dataItem.product
        val wasEnabled = product.isVariantEnabled

        // The flip is made on the shared `Product`, so `allVariations` sees it straight away in
        // the check below.
        dataItem.product.setIsVariantEnabled(!wasEnabled)

        // Unchecking one variant while the header is checked clears the header. Checking the last
        // unchecked variant sets it again.
        val allEnabledNow = allVariations.all { it.isVariantEnabled }
        // For example, with three variations all enabled and the header checked, unchecking one
        // makes `allEnabledNow` false. That differs from true, so the header image changes to the
        // empty checkbox. With no variations at all, `all` returns true.
        if (allEnabledNow != allVariantsEnabled) {
            allVariantsEnabled = allEnabledNow
            requireView().findViewById<View>(Id.edit_price_quantity_header).findViewById<ImageViewButton>(Id.edit_price_quantity_header_box)
                .setImageResource(if (allVariantsEnabled) R.drawable.checkbox_blue else R.drawable.checkbox_empty)
        }

        (view as EditPriceQuantityDataView).refreshCheckBox()
    }

    override fun onItemChanged(view: SettingEntryView) {
    }

    /**
     * Each variation becomes an item built with 0, false and the light accent theme. The items are
     * appended to `viewDataList` without clearing it first.
     */
    private fun buildViewData(): ArrayList<SettingSection> {
        val sections = ArrayList<SettingSection>()

        for (p in allVariations) {
            viewDataList.add(PriceQuantityDataItem(0, p, false, ColorScheme.LightAccent))
        }

        val section = SettingSection()
        section.items = viewDataList
        sections.add(section)

        return sections
    }

    /**
     * The stored inventory value is compared with the `PerVariation` ordinal, and any other value
     * shows the shared title.
     */
    private fun updateInventoryTitle() {
        val dropDownText = requireView().findViewById<View>(Id.edit_price_quantity_dropdown)as DropDownText

        val inventory = viewModel.product.inventory
        val typeVar = Product.VariationQuantityType.PerVariation
        val stringId = if (inventory == typeVar.ordinal) R.string.EP_PerVariation else R.string.EP_Shared

        dropDownText.setTitleText(getString(stringId))

        adapter?.notifyDataSetChanged()
    }

    private fun goBack() {
        // Back navigation happens only when the parent fragment is a `NavDialogFragment`, and
        // otherwise the tap does nothing.
        if (parentFragment == null || parentFragment !is NavDialogFragment) return

        (parentFragment as NavDialogFragment).back()
    }

    /**
     * Bound through the ButterKnife annotation to the switch. When it is on, the price, item
     * number and quantity header columns are hidden and cost and barcode are shown. When it is
     * off, the reverse applies.
     */
    @OnCheckedChanged(Id.edit_price_quantity_switch)
    @JvmName("trackQuantitySwitchChanged\$app_imsNaRelease")
    internal fun trackQuantitySwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        requireView().findViewById<View>(Id.edit_price_quantity_header).findViewById<TextView>(Id.edit_price_quantity_header_price).visibility =
            if (isChecked) View.GONE else View.VISIBLE
        requireView().findViewById<View>(Id.edit_price_quantity_header).findViewById<TextView>(Id.edit_price_quantity_header_item_num).visibility =
            if (isChecked) View.GONE else View.VISIBLE
        requireView().findViewById<View>(Id.edit_price_quantity_header).findViewById<TextView>(Id.edit_price_quantity_header_qty).visibility =
            if (isChecked) View.GONE else View.VISIBLE
        requireView().findViewById<View>(Id.edit_price_quantity_header).findViewById<TextView>(Id.edit_price_quantity_header_cost).visibility =
            if (isChecked) View.VISIBLE else View.GONE
        requireView().findViewById<View>(Id.edit_price_quantity_header).findViewById<TextView>(Id.edit_price_quantity_header_barcode).visibility =
            if (isChecked) View.VISIBLE else View.GONE

        // The cast holds because `buildViewData` adds only `PriceQuantityDataItem` entries. Each
        // row's `isSelected` is set to the switch state.
        for (item in viewDataList) {
            (item as PriceQuantityDataItem).isSelected = isChecked
        }

        adapter?.notifyDataSetChanged()
    }

    /**
     * Every variation is set to the new header state, whatever its own state was. For example,
     * with two of three enabled and the header unchecked, all three become enabled.
     */
    private fun toggleAllVariants() {
        allVariantsEnabled = !allVariantsEnabled

        for (p in allVariations) {
            p.setIsVariantEnabled(allVariantsEnabled)
        }

        requireView().findViewById<View>(Id.edit_price_quantity_header).findViewById<ImageViewButton>(Id.edit_price_quantity_header_box)
            .setImageResource(if (allVariantsEnabled) R.drawable.checkbox_blue else R.drawable.checkbox_empty)

        adapter?.notifyDataSetChanged()
    }

    private fun showInventoryDropDown() {

        val options = ArrayList<String>()
        options.add(getString(R.string.EP_PerVariation))
        options.add(getString(R.string.EP_Shared))

        OptionPopup(
            context!!,
            null,
            SelectableStringViewHolder.getLayoutId(),
            SelectableStringViewHolder::class.java,
            options,
            object : OptionPopupListener {
                override fun optionSelected(`object`: Any?, index: Int) {
                    // The indexes follow the order of `options`, so 0 stores the `PerVariation`
                    // ordinal and 1 stores the `Aggregated` one. Any other index changes nothing,
                    // but the title is still refreshed.
                    when (index) {
                        0 -> viewModel.product.setInventory(Product.VariationQuantityType.PerVariation.ordinal)
                        1 -> viewModel.product.setInventory(Product.VariationQuantityType.Aggregated.ordinal)
                    }
                    updateInventoryTitle()
                }
            }).showAsDropDown(requireView().findViewById<View>(Id.edit_price_quantity_dropdown))
    }
}
