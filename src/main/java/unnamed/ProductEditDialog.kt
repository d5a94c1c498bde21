/*
 * Edits one product held by the view model inside a dialog fragment. onViewCreated wires every
 * field, dropdown and sub-option row to handlers that write straight into the view model's product
 * and set hasChanges. onResume re-reads cost, price and quantity from the product, so values
 * changed on pushed pages show up on return. Popup pickers apply the chosen index at once, while
 * pushed SelectorFragment pages report back through optionSelected, onItemDeselected and
 * onSelectionFinished, so selectionType must be set to the matching key whenever such a page is
 * shown. Closing checks hasChanges to choose between the unsaved-changes alert and a plain
 * dismiss.
 */
package unnamed

import unnamed.UiEnums.ChevronStyle
import unnamed.UiEnums.ThemeMode
import android.content.DialogInterface
import android.graphics.Paint
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.MenuItem
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.model.menu.Tag
import com.talnorio.androidclient.model.tax.Tax
import com.talnorio.androidclient.model.tax.TaxSetting
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.BaseActivity
import com.talnorio.androidclient.ui.common.DropDownText
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.common.TimePickerLayout
import com.talnorio.androidclient.ui.common.selector.SelectableCategoryViewHolder
import com.talnorio.androidclient.ui.common.selector.SelectableMenuColorViewHolder
import com.talnorio.androidclient.ui.common.selector.SelectableStringViewHolder
import com.talnorio.androidclient.ui.common.selector.SelectableTagViewHolder
import com.talnorio.androidclient.ui.common.selector.SelectableTaxViewHolder
import com.talnorio.androidclient.ui.keyboard.VariableCurrencyEditText
import com.talnorio.androidclient.ui.menu.edit.EditProductModifiersFragment

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

/**
 * The class is itself the listener for the delete and unsaved-changes alerts, the tax, tag and
 * color selector pages, and the sub-option rows, so all of those call back into this same
 * instance.
 */
class ProductEditDialog : EditProductBaseFragment(), AlertDialogs.ConfirmationListener,
        SelectorFragment.SelectorListener,
        MenuItemDialogContract,
        ItemListener {

    /**
     * Dirty flag. Every edit handler sets it, isUnsaved and closeDialogAction read it, and it is
     * cleared only in onResume when the view model reports a consumed product update.
     */
    private var hasChanges = false
    /**
     * Holds one of the four time keys. selectTimeFieldAction sets it before showTimePicker, which
     * uses it both to set up the picker and to route the picked value. The empty start value
     * matches no key.
     */
    private var selectedTimeField = ""
    /**
     * Set to taxKey, tagKey or colorKey right after the matching selector page is shown. The
     * selector callbacks branch on it, so any other value makes them skip the product update and
     * only mark the dialog dirty where they do so unconditionally.
     */
    private var selectionType = ""

    /**
     * Keys are compared with string equality. taxKey, tagKey and colorKey tag the pending selector
     * page, and the four time keys name which service-time dropdown opened the picker.
     */
    companion object SectionKeys {
        val productKey = "product"
        private val taxKey = "tax"
        private val tagKey = "tag"
        private val colorKey = "color"
        val hoursKey = "hours"
        val minutesKey = "minutes"
        val paddingBeforeKey = "paddingBefore"
        val paddingAfterKey = "paddingAfter"
    }

    /**
     * Built in onViewCreated before updateView runs, because updateTypeDisplay rebinds it. Any
     * earlier access throws for an uninitialized lateinit.
     */
    private lateinit var subOptionsAdapter: SubOptionsAdapter

    /**
     * Inflated in onCreateView. onViewCreated hands it the product for data binding, while most
     * other views are still looked up by id on requireView.
     */
    private lateinit var binding: EditProductDialogContainerBinding
    /**
     * The text action that setupHeader adds on the header's right side. It shows the
     * display-status label and anchors the visibility popup, so setupHeader must run before
     * updateNavButton or showVisibilityPicker.
     */
    private lateinit var navButtonVisibility: TextView

    /**
     * Inflates without attaching to the container and returns the root, leaving the fragment
     * framework to add it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = EditProductDialogContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters here. The adapter is created before updateView, which calls updateTypeDisplay
     * and rebinds it. setupHeader must come before anything that touches navButtonVisibility. The
     * text and amount listeners are attached after updateView has set the hints.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stepper edits go straight into the product's quantity and mark the dialog dirty.
        // updateMenuItem writes quantityStepper.amount again at save time.
        quantityStepper.bind()
        quantityStepper.editText.setOnAmountChangedListener { amount ->
            hasChanges = true
            viewModel.getProduct().setQuantity(amount)
        }
        binding.setProduct(viewModel.getProduct())
        subOptionsAdapter = SubOptionsAdapter()
        subOptionsAdapter.bindProduct(viewModel.getProduct())
        val subOptions = requireView().findViewById<RecyclerView>(R.id.edit_product_sub_options)
        subOptions.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        subOptions.adapter = subOptionsAdapter
        // For a new product the delete button is hidden but still takes its space, because it is
        // set INVISIBLE rather than GONE.
        requireView().findViewById<Button>(R.id.edit_product_button_delete).visibility = if (viewModel.isNew) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<Switch>(R.id.edit_product_track_quantity_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            updateInventoryTrackingAction(buttonView, isChecked)
        }
        requireView().findViewById<View>(R.id.edit_product_edit_color_bg).setOnClickListener { openColorPickerAction() }
        requireView().findViewById<AppCompatTextView>(R.id.edit_product_edit_color_text).setOnClickListener { openColorPickerAction() }
        requireView().findViewById<DropDownText>(R.id.edit_product_type).setOnClickListener { checkAndShowTypePickerAction() }
        requireView().findViewById<DropDownText>(R.id.edit_product_category).setOnClickListener { openCategoryPickerAction() }
        requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_type).setOnClickListener { openServiceTypePickerAction() }
        // Each of the four time dropdowns passes itself as the popup anchor along with its key, so
        // the picked value lands in the matching duration or padding field.
        requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_times_hour).setOnClickListener {
            selectTimeFieldAction(requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_times_hour), hoursKey)
        }
        requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_times_minutes).setOnClickListener {
            selectTimeFieldAction(requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_times_minutes), minutesKey)
        }
        requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_padding_time_before).setOnClickListener {
            selectTimeFieldAction(requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_padding_time_before), paddingBeforeKey)
        }
        requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_padding_time_after).setOnClickListener {
            selectTimeFieldAction(requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_padding_time_after), paddingAfterKey)
        }
        // The delete alert reports back to this fragment as its confirmation listener.
        requireView().findViewById<Button>(R.id.edit_product_button_delete).setOnClickListener { onClickDelete() }
        setupBarcodeScanner()
        setupHeader()
        updateView()
        bindTextFields()
        bindAmountFields()
    }

    /**
     * Maps display status 0 to Visible and 1 to Hidden, and any other value, for example 2, falls
     * through to HiddenGuest. This follows the option order in showVisibilityPicker, which stores
     * the chosen index as the status.
     */
    private fun getNavTitleResId(): Int {
        return if (viewModel.getProduct().getDisplayStatus() == 0) {
            R.string.Visible
        } else if (viewModel.getProduct().getDisplayStatus() == 1) {
            R.string.Hidden
        } else {
            R.string.HiddenGuest
        }
    }

    /**
     * The title is the localized new-product string for a new item and the product's current name
     * otherwise. The right visibility action is cast to TextView and kept in navButtonVisibility
     * for later relabeling.
     */
    private fun setupHeader() {
        val header = requireView().findViewById<NavHeader>(R.id.edit_product_dialog_header)
        header.setColorScheme(ThemeMode.LightAccent)
        val title = if (viewModel.isNew) getString(R.string.NewProduct) else viewModel.getProduct().getName()
        header.setCenterTitleText(title)
        header.addLeftCancelButton { closeDialogAction() }
        val navHeader = requireView().findViewById<NavHeader>(R.id.edit_product_dialog_header)
        navButtonVisibility = navHeader.addRightAction(NavHeader.ActionType.Text, getNavTitleResId()) { openVisibilityPickerAction() } as TextView
        requireView().findViewById<NavHeader>(R.id.edit_product_dialog_header).addRightSaveButton { onNavButtonTapped() }
    }

    /**
     * Save path: runs selectColorAction, then hands this instance to the base class's
     * saveMenuItem.
     */
    private fun onNavButtonTapped() {
        selectColorAction()
        saveMenuItem(this)
    }

    /**
     * Re-reads the display status after the visibility popup has written it.
     */
    private fun updateNavButton() {
        navButtonVisibility.setText(getNavTitleResId())
    }

    /**
     * Returns the view model's product itself, the same object that every handler in this class
     * edits.
     */
    override fun getMenuItem(): MenuItem {
        return viewModel.getProduct()
    }

    override fun getSizedDialogFragment(): SizedDialogFragment {
        return this
    }

    /**
     * Reports the dirty flag that the edit handlers set.
     */
    override fun isUnsaved(): Boolean {
        return hasChanges
    }

    /**
     * Delegates to EditProductBaseFragment's implementation, which is named explicitly through the
     * super qualifier.
     */
    override fun onStart() = super<EditProductBaseFragment>.onStart()

    override fun onStop() = super<EditProductBaseFragment>.onStop()

    /**
     * The category dropdown falls back to the generic Category label when the view model's
     * category type is null. The type, color and service-time displays run before
     * applyFeatureRestrictions, so a GONE set by the restrictions overrides the visibility that
     * updateTypeDisplay gave the inventory switch.
     */
    private fun updateView() {
        val category = requireView().findViewById<DropDownText>(R.id.edit_product_category)
        category.setTitleText(viewModel.getCategoryType() ?: getString(R.string.Category))
        updateTypeDisplay()
        updateColorDisplay()
        updateServiceTimeDisplay()
        applyFeatureRestrictions()
        val costEditText = requireView().findViewById<VariableCurrencyEditText>(R.id.edit_product_cost)
        costEditText.setHint(getString(R.string.Cost))
        val priceEditText = requireView().findViewById<VariableCurrencyEditText>(R.id.edit_product_price)
        priceEditText.setHint(getString(R.string.Price))
    }

    /**
     * Without variants, the cost field shows the product's own cost and variable flag. With
     * variants, the code scans every variant's inherited cost for the minimum and maximum. For
     * costs 2.00, 5.00 and 3.50, it sets range text made from formatCurrency(2.00) and
     * formatCurrency(5.00) joined by " - ", then sets the amount to 2.00. When all costs are
     * equal, only the amount is set.
     */
    private fun refreshCostDisplay() {
        if (!hasVariantsProduct()) {
            requireView().findViewById<VariableCurrencyEditText>(R.id.edit_product_cost).variable = viewModel.getProduct().isVariable()
            requireView().findViewById<VariableCurrencyEditText>(R.id.edit_product_cost).amount = viewModel.getProduct().getCost()
            return
        }
        var lowestCost: BigDecimal?
        var highestCost: BigDecimal? = null
        val iterator = viewModel.getProduct().getProductVariants().iterator()
        lowestCost = null
        while (iterator.hasNext()) {
            val variant = iterator.next()
            // The first variant seeds both bounds, so the non-null assertions below hold on every
            // pass.
            if (lowestCost == null) {
                lowestCost = variant.getCostInherited()
                highestCost = variant.getCostInherited()
            }
            if (variant.getCostInherited() > highestCost!!) {
                highestCost = variant.getCostInherited()
            }
            if (variant.getCostInherited() < lowestCost!!) {
                lowestCost = variant.getCostInherited()
            }
        }
        if (highestCost != null && lowestCost != null && highestCost != lowestCost) {
            requireView().findViewById<VariableCurrencyEditText>(R.id.edit_product_cost).setText(CurrencyFormatter.formatCurrency(lowestCost) + " - " + CurrencyFormatter.formatCurrency(highestCost))
        }
        // Falls back to zero if no variant was read.
        requireView().findViewById<VariableCurrencyEditText>(R.id.edit_product_cost).amount = lowestCost ?: BigDecimal.ZERO
    }

    /**
     * Unlike cost, a product with variants shows the product's own display text for price rather
     * than a range computed here. The variable flag is applied in both cases.
     */
    private fun refreshPriceDisplay() {
        val priceEditText = requireView().findViewById<VariableCurrencyEditText>(R.id.edit_product_price)
        priceEditText.variable = viewModel.getProduct().isVariable()
        if (viewModel.getProduct().getProductVariants().size <= 0) {
            priceEditText.amount = viewModel.getProduct().getPrice()
        } else {
            priceEditText.setText(viewModel.getProduct().getPriceDisplayTextUseVariableText(false))
        }
    }

    /**
     * Gated on the BASIC_PRODUCTS feature. Without it the user only sees the upgrade message.
     * Otherwise the pushed page gets this dialog's arguments bundle.
     */
    fun showPricingFragment() {
        if (!talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("BASIC_PRODUCTS")) {
            showMessage(getString(R.string.Alert_UpgradeForBasicProduts))
            return
        }
        val variationsFragment = VariationsFragment()
        variationsFragment.setArguments(arguments)
        navDialogFragment?.showFragment(variationsFragment)
    }

    /**
     * Not feature-gated. The pushed page gets the same arguments bundle as this dialog.
     */
    fun showModifiersFragment() {
        val productModifiersFragment = EditProductModifiersFragment()
        productModifiersFragment.setArguments(arguments)
        navDialogFragment?.showFragment(productModifiersFragment)
    }

    /**
     * Pre-selects each tax the product has enabled by looking it up by id in the menu registry,
     * then offers every menu tax on a multi-select page. Toggles arrive one at a time through
     * optionSelected and onItemDeselected, which only act on taxes while selectionType is taxKey.
     */
    private fun showTaxesFragmentAction() {
        val selected = ArrayList<Any>()
        for (tax in viewModel.getProduct().getTaxesEnabled()) {
            val menuManager = talnorio.getInstance().menuRegistry
            selected.add(menuManager.findTaxById(tax.id))
        }
        val menuData = talnorio.getInstance().menuRegistry.getMenu()
        val selectorFragment = SelectorFragment.newMultiInstance(getString(R.string.Taxes),
                SelectableTaxViewHolder.getLayoutId(),
                SelectableTaxViewHolder::class.java,
                menuData.taxes,
                selected,
                false,
                this)
        navDialogFragment?.showFragment(selectorFragment)
        selectionType = taxKey
    }

    /**
     * Unknown type codes fall back to the Regular label. Service products show the service-time
     * block and hide the inventory switch, and every other type gets the reverse. The sub-option
     * rows are rebuilt because which rows exist depends on the product type.
     */
    private fun updateTypeDisplay() {
        val typeResId = Product.typeToStringResMap[viewModel.getProduct().getProductType()]
                ?: R.string.Regular
        requireView().findViewById<DropDownText>(R.id.edit_product_type).setTitleText(getString(typeResId))
        val isService = viewModel.getProduct().getProductType() == Product.PRODUCT_TYPE_SERVICE
        requireView().findViewById<ConstraintLayout>(R.id.edit_product_service_layout).visibility = if (isService) View.VISIBLE else View.GONE
        requireView().findViewById<Switch>(R.id.edit_product_track_quantity_switch).visibility = if (isService) View.GONE else View.VISIBLE
        subOptionsAdapter.bindProduct(viewModel.getProduct())
        subOptionsAdapter.notifyDataSetChanged()
    }

    /**
     * The count shown is the variant total when the product has variant option ids, and the
     * product's own quantity otherwise. The stepper is visible only while inventory is above 0. It
     * is enabled when there is positive variant stock or inventory is 2, but if variant modifiers
     * are attached only inventory 2 enables it. For example, inventory 1 with zero variant stock
     * is disabled, and inventory 2 with variant modifiers is enabled.
     */
    private fun updateQuantityDisplay() {
        val maxQuantity = if (viewModel.getProduct().getVariantsOptionsIds().size > 0) viewModel.getProduct().getQuantityOfVariants() else viewModel.getProduct().getQuantity()
        var enabled = false
        val visible = viewModel.getProduct().getInventory() > 0
        requireView().findViewById<View>(R.id.edit_product_quantity_stepper).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        quantityStepper.editText.amount = maxQuantity
        if (visible) {
            val hasVariantStock = viewModel.getProduct().getQuantityOfVariants().isPositive()
            val variantTracking = viewModel.getProduct().getInventory() == 2
            if (hasVariantStock || variantTracking) {
                if (viewModel.getProduct().getAssociatedModifiersVariant().size != 0) {
                    enabled = viewModel.getProduct().getInventory() == 2
                } else {
                    enabled = true
                }
            } else {
                enabled = false
            }
        }
        quantityStepper.stepperLayout.isEnabled = enabled
    }

    private fun hasVariantsProduct(): Boolean {
        return viewModel.getProduct().getProductVariants().size > 0
    }

    /**
     * Converts the stored color name to a color int. The swatch view is filled with it, and the
     * text label gets a 1dp stroked rectangle outline in the same color.
     */
    private fun updateColorDisplay() {
        val drawable = ShapeDrawable(RectShape())
        val colorInt = MenuColor.getColorIntByName(viewModel.getProduct().getColor())
        drawable.paint.color = colorInt
        drawable.paint.style = Paint.Style.STROKE
        drawable.paint.strokeWidth = ViewUtil.dpToPx(1f)
        requireView().findViewById<AppCompatTextView>(R.id.edit_product_edit_color_text).background = drawable
        requireView().findViewById<View>(R.id.edit_product_edit_color_bg).setBackgroundColor(colorInt)
    }

    /**
     * When isTimeBased is true, every time dropdown shows "---" and the type reads PerHour.
     * Otherwise the duration in minutes is split into hours and minutes, so 135 shows "2 hr" and
     * "15 mins". A null duration or padding shows 0. selectTimeFieldAction does not open the
     * picker for time-based products.
     */
    private fun updateServiceTimeDisplay() {
        if (viewModel.getProduct().isTimeBased()) {
            requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_times_hour).setTitleText("---")
            requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_times_minutes).setTitleText("---")
            requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_padding_time_before).setTitleText("---")
            requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_padding_time_after).setTitleText("---")
            requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_type).setTitleText(getString(R.string.PerHour))
            return
        }
        val serviceDuration = viewModel.getProduct().getServiceTimeDuration()
        val minutes = if (serviceDuration != null) (serviceDuration.toInt() % 60) else 0
        val hours = if (serviceDuration != null) (serviceDuration.toInt() / 60) else 0
        val servicePaddingBefore: Int? = viewModel.getProduct().getServicePaddingBefore()
        val paddingBefore = servicePaddingBefore ?: 0
        val servicePaddingAfter: Int? = viewModel.getProduct().getServicePaddingAfter()
        val paddingAfter = servicePaddingAfter ?: 0
        requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_times_hour).setTitleText("$hours hr")
        requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_times_minutes).setTitleText("$minutes mins")
        requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_padding_time_before).setTitleText("$paddingBefore min before")
        requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_padding_time_after).setTitleText("$paddingAfter min after")
        requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_type).setTitleText(getString(R.string.FixedTime))
    }

    /**
     * Each feature flag hides its own views. The short-name field is hidden only when kitchen
     * printing is off and the store is not a service store.
     */
    private fun applyFeatureRestrictions() {
        if (!talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("ADVANCED_PRODUCTS")) {
            requireView().findViewById<Switch>(R.id.edit_product_track_quantity_switch).visibility = View.GONE
            requireView().findViewById<View>(R.id.edit_product_quantity_stepper).visibility = View.GONE
        }
        if (!talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("KITCHEN_PRINTING") && !talnorio.getInstance().appComponent.merchantData.merchantStoreInfo().isService()) {
            requireView().findViewById<TextInputLayout>(R.id.edit_product_short_name_container).visibility = View.GONE
        }
        if (!talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("BASIC_PRODUCTS")) {
            requireView().findViewById<TextInputLayout>(R.id.edit_product_cost_container).visibility = View.GONE
        }
    }

    /**
     * The default sales tax ignores enabled and flips the product's sales-tax flag. For other
     * taxes, a probe with the tax and product ids is matched by indexOf against the product's
     * settings, so the match relies on TaxSetting equality. If the requested state already equals
     * the tax's membership in getTaxesEnabled, the setting is kept only when it has an id, and is
     * marked deleted. Otherwise it is kept undeleted. For example, enabling a tax that is not yet
     * enabled keeps it with enabled true.
     */
    private fun setTaxEnabled(tax: Tax, enabled: Boolean) {
        if (tax.isDefaultSalesTax) {
            viewModel.getProduct().setSalesTax(!viewModel.getProduct().getSalesTax())
            return
        }
        val taxSetting = TaxSetting()
        taxSetting.setTaxId(tax.getId())
        taxSetting.setProductId(viewModel.getProduct().getId())
        val foundTaxSetting: TaxSetting
        val index: Int = viewModel.getProduct().getTaxSettings().indexOf(taxSetting)
        if (index != -1) {
            foundTaxSetting = viewModel.getProduct().getTaxSettings().get(index)
            foundTaxSetting.setIsEnabled(enabled)
        } else {
            foundTaxSetting = taxSetting
            viewModel.getProduct().getTaxSettings().add(foundTaxSetting)
            foundTaxSetting.setIsEnabled(enabled)
        }
        // The setting is taken out here and is re-added below only on the paths that keep it.
        viewModel.getProduct().getTaxSettings().remove(foundTaxSetting)
        if (foundTaxSetting.isEnabled() && viewModel.getProduct().getTaxesEnabled().contains(tax) || !foundTaxSetting.isEnabled() && !viewModel.getProduct().getTaxesEnabled().contains(tax)) {
            if (foundTaxSetting.id != null) {
                foundTaxSetting.setIsDeleted(true)
                viewModel.getProduct().getTaxSettings().add(foundTaxSetting)
                return
            }
            return
        }
        foundTaxSetting.setIsDeleted(false)
        viewModel.getProduct().getTaxSettings().add(foundTaxSetting)
    }

    /**
     * Only assembly products are checked, against their constituents' stock for the product's
     * current quantity. Every other type passes.
     */
    private fun hasAvailableInventory(): Boolean {
        return if (viewModel.getProduct().getProductType() == Product.PRODUCT_TYPE_ASSEMBLY) {
            viewModel.getProduct().hasAvailableConstituentInventory(viewModel.getProduct().getQuantity())
        } else {
            true
        }
    }

    /**
     * Copies the name, short name, description, item number, barcode text and stepper amount onto
     * the item being saved, which must be a Product or the cast throws. Type, category, color,
     * cost, price, taxes and tags are not read here, because their own handlers set them as the
     * user edits.
     */
    override fun updateMenuItem(protoItem: MenuItem) {
        val product: Product = protoItem as Product
        product.setName(requireView().findViewById<TextInputEditText>(R.id.edit_product_name).textS())
        product.setAliasName(requireView().findViewById<TextInputEditText>(R.id.edit_product_short_name).textS())
        product.setProductDescription(requireView().findViewById<TextInputEditText>(R.id.edit_product_description).textS())
        product.setSkuNumber(requireView().findViewById<TextInputEditText>(R.id.edit_product_item_number).textS())
        product.setPartNo(requireView().findViewById<TextInputEditText>(R.id.edit_product_barcode_edittext).textS())
        product.setQuantity(quantityStepper.amount)
    }

    /**
     * Checks stop at the first failure, and each check shows its own message. The order is: an
     * empty name, then missing constituent stock, then a cost that is not positive. A cost of 0.00
     * is rejected just like a negative one.
     */
    override fun validateInput(): Boolean {
        if (requireView().findViewById<TextInputEditText>(R.id.edit_product_name).textS().length == 0) {
            showMessage(getString(R.string.requiredName))
            return false
        } else if (!hasAvailableInventory()) {
            showMessageWithTitle(getString(R.string.Alert_NotEnoughConstituentQuantityTitle), getString(R.string.Alert_NotEnoughConstituentQuantity))
            return false
        } else {
            return if (!requireView().findViewById<VariableCurrencyEditText>(R.id.edit_product_cost).amount.isNotPositive()) {
                true
            } else {
                showMessageWithTitle("Invalid cost", "Cost must be a positive")
                false
            }
        }
    }

    /**
     * The system back button follows the same path as the header's cancel button, so unsaved edits
     * still raise the confirmation alert.
     */
    override fun onBackPressed(activity: AppCompatActivity) {
        closeDialogAction()
    }

    /**
     * Throws NullPointerException when the fragment has no context. The popup drops down from the
     * given anchor view.
     */
    private fun showSelectorPopup(title: String, layout: Int, viewHolderType: Class<*>, selections: ArrayList<*>, view: View, listener: SelectorPopup.OptionListener) {
        SelectorPopup(getContext() ?: throw NullPointerException(), title, layout, viewHolderType, selections, listener).showAsDropDown(view)
    }

    /**
     * The product's color, lowercased, must equal one MenuColor constant's name. Otherwise first
     * throws NoSuchElementException before the page opens. The chosen color comes back through
     * optionSelected, which stores the constant's name.
     */
    private fun showColorPicker() {
        val menuColors = ArrayList<Any>(MenuColor.values().toList())
        val oldColor = viewModel.getProduct().getColor().toLowerCase()
        val selectedColor = menuColors.first { color -> (color as MenuColor).name == oldColor }

        val selectorFragment = SelectorFragment.newSingleInstance(getString(R.string.Colors), SelectableMenuColorViewHolder.getLayoutId(), SelectableMenuColorViewHolder::class.java, menuColors, selectedColor, this)
        navDialogFragment?.showFragment(selectorFragment)
        selectionType = colorKey
    }

    /**
     * The chosen index becomes the display status directly, so this option order has to match the
     * mapping in getNavTitleResId.
     */
    private fun showVisibilityPicker() {
        val selections = ArrayList<Any>()
        selections.add(getString(R.string.Visible))
        selections.add(getString(R.string.Hidden))
        selections.add(getString(R.string.HiddenGuest))
        showSelectorPopup(getString(R.string.Visible), SelectableStringViewHolder.getLayoutId(), SelectableStringViewHolder::class.java, selections, navButtonVisibility, object : SelectorPopup.OptionListener {
            override fun optionSelected(option: Any, index: Int) {
                viewModel.getProduct().setDisplayStatus(index)
                hasChanges = true
                updateNavButton()
            }
        })
    }

    /**
     * The Service option is appended only when the SERVICES feature is on, so index 3 can only
     * arrive then. This picker is reached only for new products.
     */
    private fun showProductTypePicker() {
        val selections = ArrayList<Any>()
        selections.add(getString(R.string.Regular))
        selections.add(getString(R.string.Bundle))
        selections.add(getString(R.string.Assembly))
        if (talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("SERVICES")) {
            selections.add(getString(R.string.Service))
        }
        showSelectorPopup(getString(R.string.ProductType), SelectableStringViewHolder.getLayoutId(), SelectableStringViewHolder::class.java, selections, requireView().findViewById<DropDownText>(R.id.edit_product_type), object : SelectorPopup.OptionListener {
            override fun optionSelected(option: Any, index: Int) {
                when (index) {
                    0 -> viewModel.getProduct().setProductType(Product.PRODUCT_TYPE_REGULAR)
                    1 -> viewModel.getProduct().setProductType(Product.PRODUCT_TYPE_BUNDLE)
                    2 -> viewModel.getProduct().setProductType(Product.PRODUCT_TYPE_ASSEMBLY)
                    3 -> viewModel.getProduct().setProductType(Product.PRODUCT_TYPE_SERVICE)
                }
                hasChanges = true
                updateTypeDisplay()
            }
        })
    }

    /**
     * Options that are not a MenuCategory are ignored and leave the dialog clean. A chosen
     * category updates the view model's category id and the dropdown label.
     */
    private fun showCategoryPicker() {
        showSelectorPopup(getString(R.string.Categories), SelectableCategoryViewHolder.getLayoutId(), SelectableCategoryViewHolder::class.java, viewModel.categories, requireView().findViewById<DropDownText>(R.id.edit_product_category), object : SelectorPopup.OptionListener {
            override fun optionSelected(option: Any, index: Int) {
                val category = option as? MenuCategory
                if (category != null) {
                    viewModel.setCategoryId(category.getCategoryId())
                    hasChanges = true
                    requireView().findViewById<DropDownText>(R.id.edit_product_category).setTitleText(category.getCategoryType())
                }
            }
        })
    }

    /**
     * Index 0 stores unit type UNIT and index 1 stores HOUR on the product's units, and then the
     * time displays are redrawn for the new type.
     */
    private fun showServiceTypePicker() {
        val selections = ArrayList<Any>()
        selections.add(getString(R.string.FixedTime))
        selections.add(getString(R.string.PerHour))
        showSelectorPopup(getString(R.string.EP_ServiceType), SelectableStringViewHolder.getLayoutId(), SelectableStringViewHolder::class.java, selections, requireView().findViewById<DropDownText>(R.id.edit_product_dropdown_service_type), object : SelectorPopup.OptionListener {
            override fun optionSelected(option: Any, index: Int) {
                when (index) {
                    0 -> viewModel.getProduct().getProductUnits().setUnitType("UNIT")
                    1 -> viewModel.getProduct().getProductUnits().setUnitType("HOUR")
                }
                hasChanges = true
                updateServiceTimeDisplay()
            }
        })
    }

    /**
     * The popup is 250 pixels wide and focusable, and it dismisses on outside touches. The hours
     * field starts the picker at 0. The other fields first set up minute choices, with 55 passed
     * for duration minutes and 60 for padding. Picking hours keeps the existing minutes, so 135
     * with 3 hours gives 3*60+15 = 195. Picking minutes keeps the hours, so 135 with 40 gives
     * 2*60+40 = 160. Padding stores the picked minutes as they are.
     */
    private fun showTimePicker(timeDropDown: ViewGroup) {
        val timePickerLayout = TimePickerLayout(context)
        val popupWindow = PopupWindow(timePickerLayout, 250, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(PaintDrawable())
        popupWindow.isOutsideTouchable = true
        if (selectedTimeField == hoursKey) {
            timePickerLayout.setCurrentTime(0, -1, -1)
        } else {
            timePickerLayout.setupMinutes(0, if (selectedTimeField == minutesKey) 55 else 60, 5)
            timePickerLayout.setCurrentTime(-1, 0, -1)
        }
        timePickerLayout.setDoneListener(object : TimePickerLayout.TimePickedListener {
            override fun timePicked(hours: Int, minutes: Int, seconds: Int) {
                when {
                    selectedTimeField == hoursKey -> viewModel.getProduct().setServiceTimeDuration(hours * 60 + (viewModel.getProduct().getServiceTimeDuration()?.toInt() ?: 0) % 60)
                    selectedTimeField == minutesKey -> viewModel.getProduct().setServiceTimeDuration(((viewModel.getProduct().getServiceTimeDuration()?.toInt() ?: 0) / 60) * 60 + minutes)
                    selectedTimeField == paddingBeforeKey -> viewModel.getProduct().setServicePaddingBefore(minutes)
                    selectedTimeField == paddingAfterKey -> viewModel.getProduct().setServicePaddingAfter(minutes)
                }
                hasChanges = true
                updateServiceTimeDisplay()
                popupWindow.dismiss()
            }
        })
        ThreadUtil.runInBackground(Runnable {
            // The popup lines up with the end edge of the dropdown.
            popupWindow.showAsDropDown(timeDropDown, 0, 0, Gravity.END)
        })
    }

    private fun openColorPickerAction() {
        showColorPicker()
    }

    /**
     * Without BASIC_PRODUCTS only the upgrade message shows. For an existing product the tap does
     * nothing, so the type can be chosen only while creating a product.
     */
    private fun checkAndShowTypePickerAction() {
        if (!talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("BASIC_PRODUCTS")) {
            showMessage(getString(R.string.Alert_UpgradeForBasicProduts))
        } else if (viewModel.isNew) {
            showProductTypePicker()
        }
    }

    private fun openCategoryPickerAction() {
        showCategoryPicker()
    }

    private fun openServiceTypePickerAction() {
        showServiceTypePicker()
    }

    /**
     * The key is recorded even when the picker does not open, which happens for time-based
     * products.
     */
    private fun selectTimeFieldAction(dropdwownObj: ViewGroup, dropdownID: String) {
        selectedTimeField = dropdownID
        if (!viewModel.getProduct().isTimeBased()) {
            showTimePicker(dropdwownObj)
        }
    }

    private fun onClickDelete() {
        AlertDialogs.showDefaultDeleteDialog(this)
    }

    /**
     * The callback and the dirty flag run after every change. Android's TextWatcher also fires for
     * text set from code, so any later programmatic change to these fields marks the dialog dirty
     * too.
     */
    private fun bindTextField(textEditView: EditText, lambdaReturns: (String) -> Unit) {
        textEditView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                lambdaReturns(s.toString())
                hasChanges = true
            }
        })
    }

    /**
     * Name, short name, description and item number are mirrored into the product as the user
     * types.
     */
    private fun bindTextFields() {
        val nameEditText = requireView().findViewById<TextInputEditText>(R.id.edit_product_name)
        bindTextField(nameEditText, { newName: String ->
            viewModel.getProduct().setName(newName)
        })
        val shortNameEditText = requireView().findViewById<TextInputEditText>(R.id.edit_product_short_name)
        bindTextField(shortNameEditText, { description -> viewModel.getProduct().setAliasName(description) })
        val descriptionEditText = requireView().findViewById<TextInputEditText>(R.id.edit_product_description)
        bindTextField(descriptionEditText, { description -> viewModel.getProduct().setProductDescription(description) })
        val skuEditText = requireView().findViewById<TextInputEditText>(R.id.edit_product_item_number)
        bindTextField(skuEditText, { sku -> viewModel.getProduct().setSkuNumber(sku) })
    }

    /**
     * Cost edits are ignored when they equal the current cost rounded to two decimals with
     * HALF_UP, so 4.005 is compared as 4.01. BigDecimal equals also compares scale, which is why
     * the old value is rescaled first. Without variants, the new cost is applied at once. With
     * variants, a warning asks first: OK applies the cost and Cancel redraws the old display. The
     * dialog is already marked dirty either way.
     */
    private fun bindAmountFields() {
        val costEditText = requireView().findViewById<VariableCurrencyEditText>(R.id.edit_product_cost)
        costEditText.setOnAmountChangedListener { cost ->
            // With variants the field shows their lowest cost (refreshCostDisplay), which changes nothing.
            val oldCost = (if (hasVariantsProduct()) viewModel.getProduct().getProductVariants().minOf { it.getCostInherited() } else viewModel.getProduct().getCost()).setScale(2, RoundingMode.HALF_UP)
            if (oldCost == cost) {
                return@setOnAmountChangedListener
            }
            hasChanges = true
            if (!hasVariantsProduct()) {
                viewModel.setCost(cost)
                return@setOnAmountChangedListener
            }
            val okListener = DialogButton(getString(R.string.OK), DialogInterface.OnClickListener { _, _ -> viewModel.setCost(cost) })
            val cancelListener = DialogButton(getString(R.string.Cancel), DialogInterface.OnClickListener { _, _ -> refreshCostDisplay() })
            showDialogWithTwoButtons(getString(R.string.Warning), getString(R.string.EP_AlertChangeVariationsCost), okListener, cancelListener)
        }
        val priceEditText = requireView().findViewById<VariableCurrencyEditText>(R.id.edit_product_price)
        // A price of zero or less never matches, so every amount event marks the dialog dirty and
        // writes the price. Variant products get the same OK or Cancel warning as cost, with
        // Cancel restoring the price display.
        priceEditText.setOnAmountChangedListener { price ->
            val oldPrice = viewModel.getProduct().getPrice().setScale(2, RoundingMode.HALF_UP)
            if (oldPrice.isPositive() && oldPrice == price) {
                return@setOnAmountChangedListener
            }
            hasChanges = true
            if (!hasVariantsProduct()) {
                viewModel.setPrice(price)
                return@setOnAmountChangedListener
            }
            val okListener = DialogButton(getString(R.string.OK), DialogInterface.OnClickListener { _, _ -> viewModel.setPrice(price) })
            val cancelListener = DialogButton(getString(R.string.Cancel), DialogInterface.OnClickListener { _, _ -> refreshPriceDisplay() })
            showDialogWithTwoButtons(getString(R.string.Warning), getString(R.string.EP_AlertChangeVariationsPrice), okListener, cancelListener)
        }
    }

    /**
     * Gated on BASIC_PRODUCTS. The product's tag list must be non-null, and tags without a tagId
     * are left out of the pre-selection. The full final selection comes back through
     * onSelectionFinished.
     */
    private fun showTagsFragmentAction() {
        if (!talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("BASIC_PRODUCTS")) {
            showMessage(getString(R.string.Alert_UpgradeForBasicProduts))
            return
        }
        val selected = ArrayList<Any>()
        for (productTag in viewModel.getProduct().tags!!) {
            val tagId = productTag.tagId
            if (tagId != null) {
                selected.add(talnorio.getInstance().menuRegistry.findTagById(tagId))
            }
        }
        val selectorFragment = SelectorFragment.newMultiInstance(
                getString(R.string.Tags),
                SelectableTagViewHolder.getLayoutId(),
                SelectableTagViewHolder::class.java,
                talnorio.getInstance().menuRegistry.getMenu().getTags(),
                selected,
                false,
                this)
        navDialogFragment?.showFragment(selectorFragment)
        selectionType = tagKey
    }

    /**
     * Turning the switch off always sets None. Turning it on sets PerVariation for assemblies, and
     * Aggregated for other types only if inventory is still 0. Otherwise the existing nonzero mode
     * is kept. The stepper is redrawn afterwards.
     */
    private fun updateInventoryTrackingAction(buttonView: CompoundButton, isChecked: Boolean) {
        val product: Product = viewModel.getProduct()
        if (!isChecked) {
            product.setInventory(Product.VariationQuantityType.None.ordinal)
        } else if (product.getProductType() == Product.PRODUCT_TYPE_ASSEMBLY) {
            product.setInventory(Product.VariationQuantityType.PerVariation.ordinal)
        } else if (product.getInventory() == 0) {
            product.setInventory(Product.VariationQuantityType.Aggregated.ordinal)
        }
        updateQuantityDisplay()
        hasChanges = true
    }

    private fun openVisibilityPickerAction() {
        showVisibilityPicker()
    }

    /**
     * With edits pending, the unsaved-changes alert decides whether to close. Otherwise the dialog
     * closes at once.
     */
    private fun closeDialogAction() {
        if (hasChanges) {
            AlertDialogs.showUnsavedChangesDialog(this)
        } else {
            dismiss()
        }
    }

    private fun selectColorAction() {
    }

    /**
     * Pushes the advanced details page with this dialog's arguments bundle.
     */
    private fun showDetailFragmentAction() {
        val editProductAdvancedDetailsFragment = EditAdvancedFragment()
        editProductAdvancedDetailsFragment.setArguments(getArguments())
        navDialogFragment?.showFragment(editProductAdvancedDetailsFragment)
    }

    /**
     * A bundle or assembly with variants opens the variants list, and one without variants opens
     * the bundle editor. Both get this dialog's arguments bundle.
     */
    private fun showVariantsFragmentAction() {
        if (hasVariantsProduct()) {
            val editBundleVariationsFragment = ProductVariantsFragment()
            editBundleVariationsFragment.setArguments(arguments)
            navDialogFragment?.showFragment(editBundleVariationsFragment)
            return
        }
        val editBundleFragment = EditBundleFragment()
        editBundleFragment.setArguments(arguments)
        navDialogFragment?.showFragment(editBundleFragment)
    }

    /**
     * The barcode button is shown only when the terminal feature's config is enabled. A tap
     * requests permissions only if the hosting activity is a BaseActivity, and it asserts that
     * navDialogFragment is non-null. Scan results come back through onBarcodeScanned and
     * onScanError.
     */
    private fun setupBarcodeScanner() {
        val allInOneManager = talnorio.getInstance().terminalFeature
        if (!allInOneManager.config.isEnabled()) {
            return
        }
        val barcodeButton = requireView().findViewById<ImageButton>(R.id.edit_product_barcode_button)
        barcodeButton.visible()
        barcodeButton.setOnClickListener {
            if (activity is BaseActivity) {
                val baseActivity = activity as BaseActivity?
                val config = talnorio.getInstance().terminalFeature.config
                config.requestPermissionsWithFlag(baseActivity!!, navDialogFragment!!, this, CallbackType.Target, false)
            }
        }
    }

    /**
     * Writes the scanned value straight into the product's part number.
     */
    override fun onBarcodeScanned(value: String) {
        Logger.debug("scanned: $value")
        viewModel.getProduct().setPartNo(value)
    }

    /**
     * Assumes the fragment's context is a BaseActivity, and the cast throws otherwise.
     */
    override fun onScanError(exception: WrappedException) {
        val baseContext = this.context as BaseActivity
        ViewUtil.showSnackbar(baseContext, R.string.edit_product_barcode_error)
    }

    /**
     * Runs on first display and on each return from a pushed page. When the view model reports a
     * consumed product update, the dirty flag is cleared before cost, price and quantity are
     * redrawn from the product.
     */
    override fun onResume() {
        super.onResume()
        if (viewModel.consumeProductUpdate()) {
            hasChanges = false
        }
        refreshCostDisplay()
        refreshPriceDisplay()
        updateQuantityDisplay()
    }

    /**
     * A tax choice enables that tax, and a color choice stores the MenuColor constant's name.
     * Every selection marks the dialog dirty, including tag toggles, which are applied only when
     * the page finishes.
     */
    override fun optionSelected(option: Any, index: Int) {
        if (selectionType == taxKey) {
            setTaxEnabled(option as Tax, true)
        } else if (selectionType == colorKey) {
            viewModel.getProduct().setColor((option as MenuColor).name)
        }
        hasChanges = true
    }

    /**
     * Only taxes respond to deselection. Color is single-select, and tags are replaced wholesale
     * when the page finishes.
     */
    override fun onItemDeselected(option: Any, index: Int) {
        if (selectionType == taxKey) {
            setTaxEnabled(option as Tax, false)
        }
    }

    /**
     * For tags, the product's list is cleared and refilled with the whole selection, and the
     * deselection list is not read. Tax and color pages also end here but only mark the dialog
     * dirty.
     */
    override fun onSelectionFinished(selection: ArrayList<Any>, deselection: ArrayList<Any>) {
        if (selectionType == tagKey) {
            viewModel.getProduct().tags!!.clear()
            for (tag in selection) {
                viewModel.getProduct().tags!!.add(tag as Tag)
            }
        }
        hasChanges = true
    }

    override fun setupViews(view: View) {
    }

    /**
     * Rows are built from the product, and clicks are dispatched by each row's id rather than its
     * position, so conditional rows never shift the handlers. Tags, Taxes, Variations and Advanced
     * always appear. Bundle appears only for bundle or assembly types and Modifiers only for
     * regular ones, so a service product gets 4 rows and every other type gets 5.
     */
    inner class SubOptionsAdapter : RecyclerView.Adapter<SubOptionViewHolder>(), ItemClickListener {

        /**
         * Must be filled by bindProduct before the RecyclerView calls getItemCount, or the
         * lateinit access throws.
         */
        lateinit var data: Array<SpacedTextData>
        private val tagsId = 1
        private val bundleId = 2
        private val taxesId = 3
        private val variationsId = 4
        private val modifiersId = 5
        /**
         * The Advanced row's id. At 0 it stays distinct from ids 1 to 5.
         */
        private var defaultId = 0

        fun bindProduct(product: Product) {
            val viewItems = arrayListOf<SpacedTextData>()
            // The product's tag list must be non-null here. The row shows the tag count, and the
            // Variations row shows the count of variant modifiers.
            viewItems.add(SpacedTextData(tagsId, getString(R.string.Tags), "" + product.tags!!.size, ChevronStyle.Chevron, ThemeMode.LightHighlight))
            if (product.getProductType() == Product.PRODUCT_TYPE_BUNDLE || product.getProductType() == Product.PRODUCT_TYPE_ASSEMBLY) {
                viewItems.add(SpacedTextData(bundleId, getString(R.string.Display_BUNDLE), "", ChevronStyle.Chevron, ThemeMode.LightHighlight))
            }
            viewItems.add(SpacedTextData(taxesId, getString(R.string.Taxes), "", ChevronStyle.Chevron, ThemeMode.LightHighlight))
            viewItems.add(SpacedTextData(variationsId, getString(R.string.Variations), product.getAssociatedModifiersVariant().size.toString(), ChevronStyle.Chevron, ThemeMode.LightHighlight))
            if (product.getProductType() == Product.PRODUCT_TYPE_REGULAR) {
                viewItems.add(SpacedTextData(modifiersId, getString(R.string.Modifiers), product.getAssociatedModifiersAddonsAndExclusions().size.toString(), ThemeMode.LightHighlight))
            }
            // The default row opens the advanced page: units, tare and unit conversion.
            viewItems.add(SpacedTextData(defaultId, getString(R.string.Advanced), "", ChevronStyle.Chevron, ThemeMode.LightHighlight))
            data = viewItems.toTypedArray<SpacedTextData>()
        }

        /**
         * An id that matches no row throws NotImplementedError with the position.
         */
        override fun onItemClick(position: Int) {
            if (data[position].getId() == defaultId) {
                showDetailFragmentAction()
            } else if (data[position].getId() == tagsId) {
                showTagsFragmentAction()
            } else if (data[position].getId() == bundleId) {
                showVariantsFragmentAction()
            } else if (data[position].getId() == taxesId) {
                showTaxesFragmentAction()
            } else if (data[position].getId() == variationsId) {
                showPricingFragment()
            } else if (data[position].getId() == modifiersId) {
                showModifiersFragment()
            } else {
                throw NotImplementedError("Pos:$position")
            }
        }

        /**
         * Each holder gets this adapter as its click listener, so row taps come back to
         * onItemClick.
         */
        override fun onCreateViewHolder(parent: ViewGroup, i: Int): SubOptionViewHolder {
            return SubOptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.spaced_data_view, parent, false), this)
        }

        override fun onBindViewHolder(holder: SubOptionViewHolder, i: Int) {
            holder.bind(data[i])
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    /**
     * Reports its current adapter position on click, so the adapter looks up the row that is bound
     * at that moment.
     */
    inner class SubOptionViewHolder(view: View, clickListener: ItemClickListener) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val clickListener: ItemClickListener = clickListener

        override fun onClick(v: View?) {
            clickListener.onItemClick(getAdapterPosition())
        }

        /**
         * Sets the click listener on every bind, which replaces any earlier one on the recycled
         * view.
         */
        fun bind(data: SpacedTextData) {
            itemView.setOnClickListener(this)
            val title = itemView.findViewById<TextView>(R.id.spaced_data_view_title)
            title.text = data.getTitle()
            val description = itemView.findViewById<TextView>(R.id.spaced_data_view_description)
            description.text = data.getDescription()
        }

    }

    /**
     * Starts at 0. stepperLayout is looked up through requireView on each access, so the stepper
     * can be used only while the fragment's view exists, which is why bind is called from
     * onViewCreated.
     */
    private val quantityStepper = object : NumericStepper {
        override val startValue: Int
            get() = 0
        override val stepperLayout: View
            get() = requireView().findViewById(R.id.edit_product_quantity_stepper)
    }

}

/**
 * A file-private shorthand, so the class can read the view model's product as getProduct().
 */
private fun ProductEditorViewModel.getProduct() = product
