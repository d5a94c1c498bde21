/*
 * Lets the user view and change a product's unit type, sale unit type, tare weight and unit
 * conversion factor, all held in the view model's `product.productUnits`. `onViewCreated` fills
 * the header and the two unit dropdowns, then the tare and conversion fields, which depend on the
 * unit choices. Both dropdowns open one popup, built by `showSelectionPopup` and filled by
 * `showUnitPicker`. A unit picked there is written to `productUnits` at once and the dependent
 * fields are refreshed. The tare and conversion values typed by the user are written back only
 * when the back button runs `saveAndGoBack`.
 */
package unnamed

import android.graphics.drawable.PaintDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.ProductUnits
import com.talnorio.androidclient.ui.common.DropDownText
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.common.selector.SelectableStringViewHolder
import com.talnorio.androidclient.ui.keyboard.WeightedEditText

import unnamed.SelectorPopup as OptionPopup
import unnamed.SelectorPopup.OptionListener as OptionPopupListener
import com.talnorio.androidclient.R.id as ViewIds

import java.math.BigDecimal

class EditAdvancedFragment : EditProductBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflating with a null root means the layout's root `layout_*` attributes are not
        // resolved against `container`.
        return inflater.inflate(R.layout.edit_product_advanced_layout, null)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<NavHeader>(ViewIds.edit_product_advanced_header).setColorScheme(
            UiEnums.ThemeMode.LightAccent)

        requireView().findViewById<NavHeader>(ViewIds.edit_product_advanced_header).setCenterTitleText(getString(R.string.EditBundle))

        requireView().findViewById<NavHeader>(ViewIds.edit_product_advanced_header).addLeftBackButton {
            saveAndGoBack()
        }

        // The dropdown title is looked up from a key built as `"Display_"` plus the current unit
        // type, so it reflects the stored unit before any picking.
        requireView().findViewById<DropDownText>(ViewIds.edit_product_advanced_dropdown_units).setTitleText(getString("Display_" + getViewModel().product.productUnits.unitType))
        requireView().findViewById<DropDownText>(ViewIds.edit_product_advanced_dropdown_units).setOnClickListener {
            showUnitPicker(false)
        }

        requireView().findViewById<DropDownText>(ViewIds.edit_product_advanced_dropdown_sale_units).setTitleText(getString("Display_" + getViewModel().product.productUnits.unitTypeSale))
        requireView().findViewById<DropDownText>(ViewIds.edit_product_advanced_dropdown_sale_units).setOnClickListener {
            showUnitPicker(true)
        }
        // Both field updates read the unit settings, so they run after the dropdowns are set up,
        // and `showUnitPicker` calls them again after each pick.
        updateTareField()

        updateConversionField()
    }

    /**
     * Tare can be edited only for weighable products. A non-weighable product shows zero, and
     * `saveAndGoBack` writes that displayed zero back into `productUnits`.
     */
    private fun updateTareField(){
        requireView().findViewById<WeightedEditText>(ViewIds.edit_product_advanced_tare).isEnabled = getViewModel().product.isWeighable
        if(getViewModel().product.isWeighable) {
            requireView().findViewById<WeightedEditText>(ViewIds.edit_product_advanced_tare).amount = getViewModel().product.productUnits.getTareWeight()
        } else {
            requireView().findViewById<WeightedEditText>(ViewIds.edit_product_advanced_tare).amount = BigDecimal.ZERO
        }
    }

    /**
     * When the two unit types differ, the field shows the stored `unitConversion` and is editable.
     * The locked value of one is also what `saveAndGoBack` stores when the units match.
     */
    private fun updateConversionField(){
        // Identical units always convert 1:1, so the field is locked
        if(getViewModel().product.productUnits.unitType == getViewModel().product.productUnits.unitTypeSale) {
            requireView().findViewById<WeightedEditText>(ViewIds.edit_product_advanced_conversion).amount = BigDecimal.ONE
            requireView().findViewById<WeightedEditText>(ViewIds.edit_product_advanced_conversion).isEnabled = false
        } else {
            requireView().findViewById<WeightedEditText>(ViewIds.edit_product_advanced_conversion).amount = getViewModel().product.productUnits.unitConversion
            requireView().findViewById<WeightedEditText>(ViewIds.edit_product_advanced_conversion).isEnabled = true
        }
    }

    /**
     * The popup is as wide as the anchor view and has a fixed height of 520. `context!!` and
     * `anchor!!` throw if either is null, so it must only be called while the fragment is attached
     * and with a real anchor.
     */
    private fun showSelectionPopup(
        title: String,
        layout: Int,
        clss: Class<*>,
        folders: ArrayList<*>,
        anchor: View?,
        listener: OptionPopupListener?
    ) {

        val popup = OptionPopup(
            context!!, anchor!!.width, 520,
            title, layout, clss, folders, listener
        )
        // The background drawable is set before the outside-touch flag and before
        // `showAsDropDown`, which places the popup below the anchor.
        popup.setBackgroundDrawable(PaintDrawable())
        popup.isOutsideTouchable = true
        popup.showAsDropDown(anchor)
    }

    /**
     * `items` is built in the same order as `values`, so the index passed back by the listener
     * maps straight to a unit. For example, picking row 2 stores `values[2]`.
     */
    private fun showUnitPicker(sale : Boolean) {

        val items = ArrayList<String>()
        val values = ProductUnits.getAllUnits()

        val button = if(sale)
            requireView().findViewById<DropDownText>(ViewIds.edit_product_advanced_dropdown_sale_units)
         else
            requireView().findViewById<DropDownText>(ViewIds.edit_product_advanced_dropdown_units)

        for (value  in values) {
            items.add(getString("Display_" + value))
        }

        showSelectionPopup(getString(R.string.ProductType), SelectableStringViewHolder.getLayoutId(), SelectableStringViewHolder::class.java, items, button,
        object : OptionPopupListener {
            override fun optionSelected(o: Any?, index: Int) {

                if (sale) {
                    // A sale-unit change does not touch the tare field. Only the main unit type
                    // affects tare.
                    getViewModel().product.productUnits.unitTypeSale = values[index]
                    requireView().findViewById<DropDownText>(ViewIds.edit_product_advanced_dropdown_sale_units)
                        .setTitleText(getString("Display_" + getViewModel().product.productUnits.unitTypeSale))
                } else {
                    getViewModel().product.productUnits.unitType = values[index]
                    requireView().findViewById<DropDownText>(ViewIds.edit_product_advanced_dropdown_units)
                        .setTitleText(getString("Display_" + getViewModel().product.productUnits.unitType))

                    updateTareField()
                }

                // Runs for both dropdowns, because the conversion lock depends on whether the two
                // unit types are equal after this change.
                updateConversionField()
            }
        }
        )
    }

    /**
     * The field amounts are copied into `productUnits` before navigating. If the parent is not a
     * `NavDialogFragment`, the values are still stored but the screen stays open.
     */
    private fun saveAndGoBack() {

        getViewModel().product.productUnits.setTareWeight(requireView().findViewById<WeightedEditText>(ViewIds.edit_product_advanced_tare).getAmount())

        getViewModel().product.productUnits.unitConversion = requireView().findViewById<WeightedEditText>(ViewIds.edit_product_advanced_conversion).getAmount()

        if (parentFragment != null && parentFragment is NavDialogFragment) {
            (parentFragment as NavDialogFragment).back()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
