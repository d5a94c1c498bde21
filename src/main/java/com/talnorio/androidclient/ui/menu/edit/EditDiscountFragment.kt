/*
 * Edits one discount in a sized dialog. The form is filled from the discount held by a
 * DiscountEditViewModel, and each change to a switch, text field, amount control or selector
 * writes straight back into that discount and marks the form as changed. onCreate builds the view
 * model and starts its loaders. onViewCreated then binds labels, caches the description views and
 * switches, fills the controls, and only afterwards attaches the listeners, so the initial fill
 * does not count as a user change. Selectors are shown through the host fragment, and the view
 * recorded in selectorViewSource before each one opens decides how its result is handled. Save
 * goes through the dialog contract; cancel and back ask for confirmation only when something
 * changed.
 */
package com.talnorio.androidclient.ui.menu.edit

import unnamed.talnorioLightHighlight
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.Discount
import com.talnorio.androidclient.model.menu.MenuItem
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.DropDownText
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.common.selector.SelectableCategoryViewHolder
import com.talnorio.androidclient.ui.common.selector.SelectableMenuColorViewHolder
import com.talnorio.androidclient.ui.common.selector.SelectableStringViewHolder
import com.talnorio.androidclient.ui.common.selector.SelectableTagViewHolder
import com.talnorio.androidclient.ui.keyboard.CurrencyPercentWrapper
import com.talnorio.androidclient.ui.keyboard.NumericEditText
import com.talnorio.androidclient.ui.keyboard.VariableCurrencyPercentWrapper
import java.math.BigDecimal
import unnamed.AlertDialogs
import unnamed.AmountChangeListener
import com.talnorio.androidclient.R.id as ViewIds
import unnamed.CurrencyFormatter
import unnamed.DiscountHoursFragment
import unnamed.EditDiscountFragmentBinding
import unnamed.DiscountEditViewModel
import unnamed.MenuColor
import unnamed.MenuItemDialogContract
import unnamed.ProductEditorViewModelFactory
import unnamed.SelectorFragment
import unnamed.SelectorPopup
import unnamed.SizedDialogFragment
import unnamed.SizedDialogFragment.DialogSize
import unnamed.UiEnums.ThemeMode
import unnamed.textS
import unnamed.isZero

/**
 * Serves both as the dialog the host sees (SizedDialogFragment and MenuItemDialogContract) and as
 * the listener for every SelectorFragment it opens. Selector results therefore come back to
 * optionSelected, onSelectionFinished and onItemDeselected on this same instance.
 */
class EditDiscountFragment : SizedDialogFragment(),
    SelectorFragment.SelectorListener,
    MenuItemDialogContract {

    // The bindings
    private lateinit var dataBinding: EditDiscountFragmentBinding

    // Values for banner and bogo sections
    private lateinit var textViewType: TextView
    private lateinit var textViewColor: TextView
    private lateinit var textViewCategories: TextView
    private lateinit var textViewTags: TextView
    private lateinit var textViewBogoCat: TextView
    private lateinit var textViewBogoTag: TextView
    /**
     * These switches are lateinit and assigned in bindLabels. Reading them before bindLabels has
     * run, for example by attaching listeners first, throws UninitializedPropertyAccessException.
     */
    private lateinit var switchRequireAdmin: SwitchCompat
    private lateinit var switchAutoDiscount: SwitchCompat
    /**
     * viewDays and viewHours hold whole rows, not just their text, so updateAutomaticControls can
     * hide or show each row as a unit.
     */
    private lateinit var viewDays: View
    private lateinit var textViewDays: TextView
    private lateinit var viewHours: View
    private lateinit var textViewHours: TextView
    private lateinit var textViewApplyToChannel: TextView
    private lateinit var switchApplyToBundleConstituentsOnly: SwitchCompat

    // The frame that should notify its host that we tapped a selector
    private lateinit var selectorViewSource: View

    // handle showing dialogs for exit confirm
    private var hasChanges = false

    /**
     * Removes every character other than letters, digits and '-' from inserted text. It always
     * returns a new sequence, so even unchanged input replaces the source. It is paired with a
     * 25-character LengthFilter on the discount code field.
     */
    private object DiscountCodeFilter : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int,
                            dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            // Example: pasting "ab c_1-" inserts "abc1-". The space and underscore are dropped,
            // while letters, the digit and the hyphen are kept.
            return source.subSequence(start, end).asSequence()
                .filter { Character.isLetterOrDigit(it) || it == '-' }
                .joinTo(StringBuilder(), "")
        }
    }

    /**
     * Narrows the base view model to the discount editor type. The cast only holds once onCreate
     * has stored the instance built by createViewModel.
     */
    override fun getViewModel(): DiscountEditViewModel
        = super.getViewModel() as DiscountEditViewModel

    /**
     * Header title is the discount's discountName, or the generic Discount string when that is
     * null. onViewCreated reads it once, so later edits to the name field do not change the
     * header.
     */
    val title: String
        get() = viewModel.discount.discountName ?: getString(R.string.Discount)

    /**
     * Every change listener set up in setupListeners and setupAmountListeners passes true here.
     * cancel and isDismissable read the flag.
     */
    fun setHasChanges(hasChanges: Boolean) {
        this.hasChanges = hasChanges
    }

    /* Validate user input. Show alerts for any validation errors. Return true if valid to save. */
    override fun shouldSubmit(): Boolean {
        // Check general values
        val editText = requireView().findViewById<TextInputEditText>(ViewIds.edit_discount_name)
        // Checks run in a fixed order, and the first failure shows its message and returns. A BOGO
        // discount with no name and a zero buy quantity therefore reports only the missing name.
        // Only an exactly empty string fails this check; a name of spaces passes.
        if (editText.text.toString() == "") {
            showMessage(getString(R.string.ED_AlertEnterName))
            return false
        }

        // BOGO specific checks
        if (viewModel.discount.isBogo) {
            // Check to make sure the buy amount has a value
            val buyAmount = requireView()
                .findViewById<NumericEditText>(ViewIds.edit_discount_bogo_buy_amount).amount
            // The buy quantity is read from the on-screen control itself rather than from
            // discount.purchaseQty.
            if (buyAmount.isZero()) {
                showMessage(getString(R.string.ED_AlertEnterPurchaseQuantity))
                return false
            }

            // Check to make sure the get amount has a value
            val getAmount = requireView()
                .findViewById<CurrencyPercentWrapper>(ViewIds.edit_discount_bogo_edit_text_wrapper)
                .getAmount()
            // A zero amount here is also what the amount listener treats as variable, but BOGO
            // discounts are refused until a non-zero redemption value is entered.
            if (getAmount.isZero()) {
                showMessage(getString(R.string.ED_AlertEnterRedemptionValue))
                return false
            }

            // Check to make sure one of the purchase categories/tags is selected
            if (viewModel.purchaseCategoriesSelected.isEmpty() && viewModel.purchaseTagsSelected.isEmpty()) {
                // BOGO needs a purchase category or tag in addition to the applied-to category or
                // tag checked below; both purchase lists may not be empty together.
                showMessage(getString(R.string.ED_AlertChooseOneCategoryOrTag))
                return false
            }
        }

        // One of the categories/tags is required
        if (viewModel.categoriesSelected.isEmpty() && viewModel.tagsSelected.isEmpty()) {
            // Applies to every discount type: categoriesSelected and tagsSelected may not both be
            // empty.
            showMessage(getString(R.string.ED_AlertChooseOneCategoryOrTag))
            return false
        }

        // Check to make sure the days are chosen for an automatic discount
        if (viewModel.discount.isAutomatic) {
            // Only automatic discounts need days. Manual ones skip both this check and the value
            // check below.
            if (viewModel.discount.getDayOfWeek().isEmpty()) {
                showMessage(getString(R.string.ED_AlertChooseDays))
                return false
            }
        }

        // Check to make sure there is a value if this is an automatic discount
        if (viewModel.discount.isAutomatic &&
            (viewModel.discount.redemptionValue == null || viewModel.discount.redemptionValue!!.isZero())) {
            // A null or zero redemption value is refused only for automatic discounts. For the
            // others, a zero amount is what the listeners in this class record as a variable
            // discount.
            showMessage(getString(R.string.ED_AlertMustHaveValue))
            return false
        }

        return true
    }

    /**
     * Called while saving. Copies the name field and the discount code field into the item; every
     * other field was already written into the discount by the change listeners. The cast throws
     * ClassCastException for any item that is not a Discount.
     */
    override fun onItemEdited(item: MenuItem) {
        /* Map the items */
        val discount = item as Discount
        // The code row is a compound view, so its inner data_view_edit_text is looked up inside it
        // before textS reads the text.
        discount.name = requireView().findViewById<TextInputEditText>(ViewIds.edit_discount_name).textS()
        discount.discountCode = requireView().findViewById<View>(ViewIds.edit_discount_discount_code)
            .findViewById<EditText>(ViewIds.data_view_edit_text).textS()
    }

    /* Setup the loaders before the view is created. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must be stored before the loaders below and before onViewCreated, which
        // all reach it through viewModel.
        setViewModel(createViewModel())

        // Trigger the loaders
        viewModel.loadTagsAndCategories()
        viewModel.loadDays()
        // The hours display is prepared here and again in refreshViews, so hoursToDisplay is
        // current when the form is filled.
        viewModel.updateHoursDisplay()
        viewModel.loadChannels()
    }

    /* Create the view model for this discount. */
    private fun createViewModel(): DiscountEditViewModel {
        // arguments!! throws if the fragment was created without a bundle, and the factory builds
        // the editor view model from that bundle. ViewModelProviders scopes the instance to this
        // fragment, so it is reused across configuration changes instead of being rebuilt.
        val args = arguments!!
        return ViewModelProviders.of(this, ProductEditorViewModelFactory(args))
            .get(DiscountEditViewModel::class.java)
    }

    /* Create the layout from the xml. */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflating with attachToParent false leaves adding the root to the container to the
        // fragment framework.
        dataBinding = EditDiscountFragmentBinding.inflate(inflater, container, false)
        return dataBinding.root
    }

    /* Configure the view once it has been created. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The name is filled before setupListeners adds its TextWatcher, so setting it here does
        // not set hasChanges.
        requireView().findViewById<EditText>(ViewIds.edit_discount_name)
            .setText(viewModel.discount.name)

        // Get the title
        val title = this.title

        // Configure the header
        requireView().findViewById<NavHeader>(ViewIds.edit_add_discount_header)
            .setColorScheme(ThemeMode.LightAccent)
        requireView().findViewById<NavHeader>(ViewIds.edit_add_discount_header).setCenterTitleText(title)
        // Save calls notifyHost, which hands this dialog to the contract. Cancel goes through
        // cancel(), so unsaved changes prompt before closing.
        requireView().findViewById<NavHeader>(ViewIds.edit_add_discount_header).addRightSaveButton {
            notifyHost()
        }
        requireView().findViewById<NavHeader>(ViewIds.edit_add_discount_header).addLeftCancelButton {
            cancel()
        }

        // Setup the inner theme colors
        requireView().findViewById<View>(ViewIds.edit_discount_type).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_categories).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_tags).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_color).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_admin_approval).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_auto).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_days).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_hours).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_purchase_categories).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_purchase_tags).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_item_limit_per_order).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_discount_code).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_apply_to_channel).setBackgroundColor(
            talnorioLightHighlight)
        requireView().findViewById<View>(ViewIds.edit_discount_apply_to_bundle_constituents_only).setBackgroundColor(
            talnorioLightHighlight)

        //! show/hide the trash button to delete the discount.
        val removeField = requireView().findViewById<AppCompatButton>(ViewIds.edit_discount_button_delete)
        // The delete button shows only for an existing discount; a new one has nothing to delete.
        removeField.visibility = if (viewModel.isNew()) View.GONE else View.VISIBLE

        // Bind labels to the views
        bindLabels()

        // Setup the price/cost listeners
        setupAmountListeners()

        // Configure the view listeners
        setupListeners()

        // By this point bindLabels has filled every control, and only then did
        // setupAmountListeners and setupListeners attach listeners. Reversing that order would let
        // the initial fill call setHasChanges, and setupListeners would touch the lateinit
        // switches before bindLabels assigns them.
        setDialogSize(DialogSize.Medium)
    }

    /**
     * Submit the edited discount through the dialog contract.
     */
    private fun notifyHost() {
        // Passes this fragment to the contract's onSubmitted as the dialog being submitted.
        onSubmitted(this)
    }

    override fun getMenuItem(): MenuItem {
        // Returns the live discount from the view model, so the caller gets whatever the listeners
        // have written so far.
        return viewModel.discount
    }

    override fun getDialogFragment(): SizedDialogFragment {
        return this
    }

    /**
     * The qualified super calls select the SizedDialogFragment implementations.
     */
    override fun onStart() = super<SizedDialogFragment>.onStart()

    override fun onStop() = super<SizedDialogFragment>.onStop()

    override fun isDismissable(): Boolean {
        // Returns the change flag as is: true once any listener has called setHasChanges(true),
        // false for an untouched form.
        return hasChanges
    }

    /* Bind the labels for the controls. */
    private fun bindLabels() {

        // Bind to the title descriptions
        requireView().findViewById<View>(ViewIds.edit_discount_type).findViewById<TextView>(ViewIds.title_description_title_text_view).text = getString(R.string.Type)
        // Category and tag row titles depend on the type: BOGO shows plain Categories and Tags,
        // and the other types show the applied-to wording. bindLabels runs only from
        // onViewCreated, so these titles are set once per view.
        requireView()// Bind the banner/bogo cells
            .findViewById<View>(ViewIds.edit_discount_categories)
            .findViewById<TextView>(ViewIds.title_description_title_text_view).text = if (viewModel.discount.isBogo) { // BOGO
             getString(R.string.Categories)
        } else {
            getString(R.string.ED_AppliedToCategories)
        }
        requireView().findViewById<View>(ViewIds.edit_discount_tags).findViewById<TextView>(ViewIds.title_description_title_text_view).text = if (viewModel.discount.isBogo) { // BOGO
             getString(R.string.Tags)
        } else { // Banner
             getString(R.string.ED_AppliedToTags)
        }
        requireView().findViewById<View>(ViewIds.edit_discount_color).findViewById<TextView>(ViewIds.title_description_title_text_view).text = getString(R.string.Color)
        // Bind the switches
        requireView().findViewById<View>(ViewIds.edit_discount_admin_approval).findViewById<TextView>(ViewIds.switch_data_view_title_text_view).text = getString(R.string.ED_RequireAdminApproval)
        requireView().findViewById<View>(ViewIds.edit_discount_auto).findViewById<TextView>(ViewIds.switch_data_view_title_text_view).text = getString(R.string.ED_AutomaticDiscount)
        // Bind the auto discount section
        requireView().findViewById<View>(ViewIds.edit_discount_days).findViewById<TextView>(ViewIds.title_description_title_text_view).text = getString(R.string.DaysOfWeek)
        requireView().findViewById<View>(ViewIds.edit_discount_hours).findViewById<TextView>(ViewIds.title_description_title_text_view).text = getString(R.string.HoursOfDay)

        // Bind the bogo purchase categories and tags
        requireView().findViewById<View>(ViewIds.edit_discount_purchase_categories)
            .findViewById<TextView>(ViewIds.title_description_title_text_view).text = getString(R.string.Categories)
        requireView().findViewById<View>(ViewIds.edit_discount_purchase_tags)
            .findViewById<TextView>(ViewIds.title_description_title_text_view).text = getString(R.string.Tags)
        // configure the discount item per order
        requireView().findViewById<View>(ViewIds.edit_discount_item_limit_per_order).findViewById<TextView>(ViewIds.data_view_numeric_title).text = getString(R.string.ItemLimitPerOrder)

        // Discount code
        requireView().findViewById<View>(ViewIds.edit_discount_discount_code).findViewById<TextView>(ViewIds.data_view_text_view).text = getString(R.string.DiscountCode)

        // Apply to channel
        requireView().findViewById<View>(ViewIds.edit_discount_apply_to_channel).findViewById<TextView>(ViewIds.title_description_title_text_view).text = getString(R.string.ApplyToChannel)

        // Bundle constituent only
        requireView().findViewById<View>(ViewIds.edit_discount_apply_to_bundle_constituents_only).findViewById<TextView>(ViewIds.switch_data_view_title_text_view).text = getString(R.string.ApplyToBundleConstituentsOnly)

        // Get the the description text views
        textViewType = requireView().findViewById<View>(ViewIds.edit_discount_type).findViewById(ViewIds.title_description_description_text_view)
        // These cached text views are filled by refreshViews. They also serve as the identity keys
        // that selectorViewSource is compared against in the selector callbacks.
        textViewColor = requireView().findViewById<View>(ViewIds.edit_discount_color).findViewById(ViewIds.title_description_description_text_view)
        textViewCategories = requireView().findViewById<View>(ViewIds.edit_discount_categories).findViewById(ViewIds.title_description_description_text_view)
        textViewTags = requireView().findViewById<View>(ViewIds.edit_discount_tags).findViewById(ViewIds.title_description_description_text_view)
        textViewBogoCat = requireView().findViewById<View>(ViewIds.edit_discount_purchase_categories).findViewById(ViewIds.title_description_description_text_view)
        textViewBogoTag = requireView().findViewById<View>(ViewIds.edit_discount_purchase_tags).findViewById(ViewIds.title_description_description_text_view)
        // The days and hours rows are kept whole so their visibility can be toggled, and their
        // description text views are taken from inside them.
        viewDays = requireView().findViewById(ViewIds.edit_discount_days)
        viewHours = requireView().findViewById(ViewIds.edit_discount_hours)
        textViewDays = viewDays.findViewById(ViewIds.title_description_description_text_view)
        textViewHours = viewHours.findViewById(ViewIds.title_description_description_text_view)
        textViewApplyToChannel = requireView().findViewById<View>(ViewIds.edit_discount_apply_to_channel).findViewById(ViewIds.title_description_description_text_view)

        // get switches
        switchRequireAdmin =
            requireView().findViewById<View>(ViewIds.edit_discount_admin_approval).findViewById(ViewIds.switch_data_view_switch)
        switchAutoDiscount = requireView().findViewById<View>(ViewIds.edit_discount_auto).findViewById(ViewIds.switch_data_view_switch)
        switchApplyToBundleConstituentsOnly = requireView().findViewById<View>(ViewIds.edit_discount_apply_to_bundle_constituents_only).findViewById(ViewIds.switch_data_view_switch)

        // set the numeric control values to their editable state
        requireView().findViewById<View>(ViewIds.edit_discount_item_limit_per_order).findViewById<NumericEditText>(ViewIds.data_view_numeric_text).hint =
            "0"
        // Hints show the defaults: 0 for the per-order limit, and 1 for the BOGO buy and allowed
        // quantities.
        requireView().findViewById<NumericEditText>(
            ViewIds.edit_discount_bogo_buy_amount
        ).hint = "1"
        (requireView().findViewById<NumericEditText>(
            ViewIds.edit_discount_bogo_allowed_amount
        ) as NumericEditText).hint = "1"

        // set the visibility for the layouts
        updateItemLimitVisibility()

        // refresh the control values
        refreshViews()

        // refresh the layout states
        updateValueControls()
        // Order matters here. refreshViews needs the text views and switches assigned above, then
        // updateValueControls fills the value wrappers from the discount, and the automatic rows
        // are shown or hidden last.
        updateAutomaticControls()
    }

    /* Update the visibility of the item per order limit control depending on whether it is BOGO or nonBOGO. */
    private fun updateItemLimitVisibility() {
        val isBogoDiscount = viewModel.discount.isBogo
        // The per-order limit row is visible only for a non-BOGO discount that is not limited to
        // bundle constituents, and only with PREMIUM or RESTAURANT_PREMIUM enabled. Example: a
        // percent discount with bundle-only off and PREMIUM on shows the row, and turning
        // bundle-only on hides it through the switch listener.
        if (!isBogoDiscount && !viewModel.discount.applyToBundleConstituentOnly
            && (talnorio.getInstance().appComponent.merchantData
                .isFeatureEnabled("PREMIUM") || talnorio.getInstance()
                .appComponent.merchantData.isFeatureEnabled("RESTAURANT_PREMIUM"))) {
            requireView().findViewById<View>(ViewIds.edit_discount_item_limit_per_order).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(ViewIds.edit_discount_item_limit_per_order).visibility = View.GONE
        }

        // The channel row depends only on the ONLINE_ORDERING feature.
        requireView().findViewById<View>(ViewIds.edit_discount_apply_to_channel).visibility = if (talnorio.getInstance()
                .appComponent.merchantData
                .isFeatureEnabled("ONLINE_ORDERING")
        ) View.VISIBLE else View.GONE

        // Bundle-only is offered for every type except BOGO.
        requireView().findViewById<View>(ViewIds.edit_discount_apply_to_bundle_constituents_only).visibility = if (isBogoDiscount) View.GONE else View.VISIBLE
    }

    /* Update the views depending on whether or not it is an automatic discount. */
    private fun updateAutomaticControls() {
        // Show/hide the discount automaticallt
        if (talnorio.getInstance().appComponent.merchantData
                .isFeatureEnabled("BASIC_PRODUCTS")
        ) {
            // The automatic switch row needs the BASIC_PRODUCTS feature.
            requireView().findViewById<View>(ViewIds.edit_discount_auto).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(ViewIds.edit_discount_auto).visibility = View.GONE
        }

        // An automatic discount disables the admin approval switch and shows the days and hours
        // rows. A manual one enables the switch and hides both rows.
        switchRequireAdmin.isEnabled = !viewModel.discount.isAutomatic
        viewDays.visibility = if (viewModel.discount.isAutomatic) View.VISIBLE else View.GONE
        viewHours.visibility = if (viewModel.discount.isAutomatic) View.VISIBLE else View.GONE
    }

    /* Update some of the banner and BOGO views. */
    private fun refreshViews() {
        // show the color options
        val menuColor = MenuColor.getColorByName(viewModel.discount.color.toLowerCase())

        // Banner specific updates
        textViewType.text = Discount.getTypeName(viewModel.discount.discountType)

        // Set the categories summary
        textViewCategories.text = getCategorySummary(true)

        // Set the tags summary
        textViewTags.text = getTagSummary(true)

        // Set the color
        textViewColor.text = menuColor.name
        // MenuColor is looked up by the lowercased stored color, and its name and color int style
        // the description.
        textViewColor.setTextColor(menuColor.colorInt)

        // BOGO specific updates

        // Purchase categories summary
        textViewBogoCat.text = getCategorySummary(false)

        // Purchase tags summary
        textViewBogoTag.text = getTagSummary(false)

        // Require admin approval is not a true Boolean value, so the switch is on unless the value is 0
        switchRequireAdmin.text = " "
        // Example: requireAdminApproval null or 1 checks the switch, and 0 unchecks it. The text
        // is set to a single space first because the change listener saves presses only when the
        // text is exactly that.
        switchRequireAdmin.isChecked = !(viewModel.discount.requireAdminApproval != null && viewModel.discount.requireAdminApproval == 0)

        // "AUTO" DISCOUNT UPDATES

        // The automatic switch
        switchAutoDiscount.isChecked = viewModel.discount.isAutomatic

        // The days
        viewModel.updateHoursDisplay()
        // updateHoursDisplay runs right before the display strings are read, so they match the
        // discount's current hours.
        textViewDays.text = viewModel.daysToDisplay

        // The hours
        textViewHours.text = viewModel.hoursToDisplay
        // This per-order limit field and the BOGO allowed field both show and write
        // maxAllowedPerOrder, so whichever is edited last decides the stored value.
        requireView().findViewById<View>(ViewIds.edit_discount_item_limit_per_order).findViewById<NumericEditText>(ViewIds.data_view_numeric_text).amount = BigDecimal.valueOf(viewModel.discount.maxAllowedPerOrder.toLong())

        requireView().findViewById<View>(ViewIds.edit_discount_discount_code).findViewById<EditText>(ViewIds.data_view_edit_text).setText(viewModel.discount.discountCode)

        // Apply to bundle constituents only
        switchApplyToBundleConstituentsOnly.isChecked = viewModel.discount.applyToBundleConstituentOnly

        // The channel summary text comes ready-made from the discount's applyToChannelDisplay.
        textViewApplyToChannel.text = viewModel.discount.applyToChannelDisplay
    }

    /* Show/hide the amount and BOGO controls depending on the discount type. */
    private fun updateValueControls() {
        // Default values
        requireView().findViewById<TextInputLayout>(ViewIds.edit_discount_value_layout).visibility = if (viewModel.discount.isBogo) View.GONE else View.VISIBLE
        // BOGO types swap the single value field for the buy, get and allowed rows plus the
        // purchase category and tag rows. Every other type shows only the value field.
        val editVisibility = if (viewModel.discount.isBogo) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.edit_discount_bogo_buy_layout).visibility = editVisibility
        requireView().findViewById<LinearLayout>(ViewIds.edit_discount_bogo_get_layout).visibility = editVisibility
        requireView().findViewById<LinearLayout>(ViewIds.edit_discount_bogo_allowed_layout).visibility = editVisibility
        requireView().findViewById<View>(ViewIds.edit_discount_purchase_categories).visibility = editVisibility
        requireView().findViewById<View>(ViewIds.edit_discount_purchase_tags).visibility = editVisibility

        // Handle setting the value wrappers
        val isPercent = viewModel.discount.discountType == "P"
        // Only type "P" makes the banner wrapper a percent input; every other code sets it to
        // currency.
        requireView().findViewById<VariableCurrencyPercentWrapper>(ViewIds.edit_discount_value_edit_text_wrapper).setCurrency(!isPercent)

        // Set the value or reset the variable display
        if (viewModel.discount.isVariable() != null && viewModel.discount.isVariable() == 1) {
            // Only isVariable() equal to 1 resets the wrapper. Null or any other value loads
            // redemptionValue instead.
            requireView().findViewById<VariableCurrencyPercentWrapper>(ViewIds.edit_discount_value_edit_text_wrapper).reset()
        } else {
            requireView().findViewById<VariableCurrencyPercentWrapper>(ViewIds.edit_discount_value_edit_text_wrapper).setAmount(viewModel.discount.redemptionValue)
        }

        // Update the BOGO control values if this is a BOGO discount
        if (viewModel.discount.isBogo) {
            // BOGO controls are filled only for BOGO discounts; for other types they keep whatever
            // they last held.
            updateBogoControls()
        }
    }

    /* Update values for BOGO controls. */
    private fun updateBogoControls() {
        // Handle the redemption currency and values
        val isCurrency = viewModel.discount.discountType == "BC"
        // For BOGO, "BC" selects currency, and any other code, including "BP", selects percent.
        requireView().findViewById<CurrencyPercentWrapper>(ViewIds.edit_discount_bogo_edit_text_wrapper).setCurrency(isCurrency)
        if (viewModel.discount.isVariable() != null && viewModel.discount.isVariable() == 1) {
            requireView().findViewById<CurrencyPercentWrapper>(ViewIds.edit_discount_bogo_edit_text_wrapper).reset()
        } else {
            requireView().findViewById<CurrencyPercentWrapper>(ViewIds.edit_discount_bogo_edit_text_wrapper).setAmount(viewModel.discount.redemptionValue)
        }

        // Handle the buy amount
        requireView().findViewById<NumericEditText>(
            ViewIds.edit_discount_bogo_buy_amount
        ).amount = BigDecimal(viewModel.discount.purchaseQty.toLong())

        // Handle the allowed amount
        (requireView().findViewById<NumericEditText>(
            ViewIds.edit_discount_bogo_allowed_amount
        ) as NumericEditText).amount = BigDecimal(viewModel.discount.maxAllowedPerOrder.toLong())

        // Set the get type text
        val getTypeText = if (isCurrency)
            // The drop-down title follows the currency flag: the dollar-off string formatted with
            // the currency symbol, or percent off.
            getString(R.string.ED_DollarOff, CurrencyFormatter.getCurrencySymbol())
        else
            getString(R.string.ED_PercentOff)
        (requireView().findViewById<DropDownText>(
            ViewIds.edit_discount_bogo_get_type
        ) as DropDownText).setTitleText(getTypeText)
    }

    /* Build a category description for the discount. */
    private fun getCategorySummary(isCategoryFilter: Boolean): String {
        // true picks the applied-to list, and false picks the BOGO purchase list.
        val selectedList = if (isCategoryFilter)
            viewModel.categoriesSelected
        else
            viewModel.purchaseCategoriesSelected
        val categorySummary: String
        // All-categories wins whenever allMenuCategory is in a non-empty list. Otherwise a single
        // entry shows its categoryType, and any other count, including zero, formats XCategories;
        // for example, three selected categories give the XCategories text with 3.
        categorySummary = if (selectedList.size > 0 && selectedList.contains(viewModel.allMenuCategory))
            getString(R.string.AllCategories)
        else if (selectedList.size == 1)
            selectedList.first().categoryType
        else
            String.format(getString(R.string.XCategories), selectedList.size)

        return categorySummary
    }

    /* Build a tag description for the discount. */
    private fun getTagSummary(isDiscountFilter: Boolean): String {
        val tagsSelected = if (isDiscountFilter)
            viewModel.tagsSelected
        else
            viewModel.purchaseTagsSelected

        // Only the first tag is compared with allTag. A single tag shows its name, or the Default
        // string when the name is null, and 0 or 2+ tags format XTags with the count.
        return if (tagsSelected.size > 0 && tagsSelected.first() == viewModel.allTag)
            getString(R.string.AllTags)
        else if (tagsSelected.size == 1)
            tagsSelected.first().name ?: getString(R.string.Default)
        else
            String.format(getString(R.string.XTags), tagsSelected.size)

    }

    private fun showTypeSelector() {
        // The four base types are always offered. BP is appended only with a premium feature, so
        // when present it is the fifth option.
        val options = arrayListOf(
            Discount.getTypeName("P"),
            Discount.getTypeName("C"),
            Discount.getTypeName("I"),
            Discount.getTypeName("F")
        )

        if (talnorio.getInstance().appComponent.merchantData.merchantStoreInfo()
                .isFeatureEnabled("RESTAURANT_PREMIUM") || talnorio.getInstance().appComponent.merchantData.merchantStoreInfo().isFeatureEnabled("PREMIUM")
        ) {
            options.add(Discount.getTypeName("BP"))
        }

        // Build the data type objects
        val dataFragment = SelectorFragment.newSingleInstance(
            getString(R.string.Type),
            SelectableStringViewHolder.getLayoutId(),
            SelectableStringViewHolder::class.java,
            options,
            Discount.getTypeName(viewModel.discount.discountType), // focus
            this
        )

        // Show the selector
        selectorViewSource = textViewType
        // selectorViewSource marks the type row, so optionSelected turns the chosen name back into
        // a code with setDiscountTypeFromName. The selector shows only when a host fragment
        // exists.
        hostFragment?.showFragment(dataFragment)
    }

    /* Show the category selector. */
    private fun showCategorySelector(isCategoryFilter: Boolean) {
        val options = viewModel.categories
        val preFocus = if (isCategoryFilter)
            viewModel.categoriesSelected
        else
            viewModel.purchaseCategoriesSelected

        // Either category row opens this same selector, with its own selected list as the
        // preselection.
        val dataFragment = SelectorFragment.newMultiInstance(
            getString(R.string.Categories),
            SelectableCategoryViewHolder.getLayoutId(),
            SelectableCategoryViewHolder::class.java,
            options,
            preFocus,
            true,
            this
        )

        // Show the selector
        selectorViewSource = textViewCategories
        // Both category variants record textViewCategories as the source, the purchase row
        // included.
        hostFragment?.showFragment(dataFragment)
    }

    /* Show the tag selector. */
    private fun showTagSelector(isCategoryFilter: Boolean) {
        val options = viewModel.tagsList
        val preFocus = if (isCategoryFilter)
            viewModel.tagsSelected
        else
            viewModel.purchaseTagsSelected

        val dataFragment = SelectorFragment.newMultiInstance(
            getString(R.string.Tags),
            SelectableTagViewHolder.getLayoutId(),
            SelectableTagViewHolder::class.java,
            options,
            preFocus,
            true,
            this
        )

        // Show the selector
        selectorViewSource = textViewTags
        // Both tag variants record textViewTags as the source, the purchase row included.
        hostFragment?.showFragment(dataFragment)
    }

    /* Show the color selector. */
    private fun showColorSelector() {
        var options = ArrayList(MenuColor.values().toList()) as ArrayList<*>
        // first throws NoSuchElementException unless some MenuColor name equals the lowercased
        // discount color, so the stored color must match one of them.
        val colorPicker = SelectorFragment.newSingleInstance(
            getString(R.string.Colors),
            SelectableMenuColorViewHolder.getLayoutId(),
            SelectableMenuColorViewHolder::class.java,
            options,
            options.first { (it as MenuColor).name == viewModel.discount.color.toLowerCase() },
            this
        )

        selectorViewSource = textViewColor
        hostFragment?.showFragment(colorPicker)
    }

    /* Show days days of week selector. */
    private fun showDaysSelector() {
        // Days are offered Monday through Sunday in that order and preselected from daysSelected.
        // This call passes false where the category, tag and channel selectors pass true.
        val daysSelector = SelectorFragment.newMultiInstance(
            getString(R.string.DaysOfWeek),
            SelectableStringViewHolder.getLayoutId(),
            SelectableStringViewHolder::class.java,
            arrayListOf(
                getString(R.string.Monday),
                getString(R.string.Tuesday),
                getString(R.string.Wednesday),
                getString(R.string.Thursday),
                getString(R.string.Friday),
                getString(R.string.Saturday),
                getString(R.string.Sunday)
            ),
            viewModel.daysSelected,
            false,
            this
        )

        selectorViewSource = textViewDays
        hostFragment?.showFragment(daysSelector)
    }

    /* Show the hours of data editor for the discount. */
    private fun showHoursEditor() {
        // Configure the bundle
        val hoursFragmentBundle = Bundle()
        // The discount itself goes into the bundle under the DiscountHours key, which requires
        // Discount to be Serializable.
        hoursFragmentBundle.putSerializable("DiscountHours", viewModel.discount)

        // Launch the fragment
        val discountHoursFragment = DiscountHoursFragment()
        discountHoursFragment.arguments = hoursFragmentBundle
        // Uses hostFragment!!, so this throws when no host is attached, whereas the selectors
        // above skip showing.
        hostFragment!!.showFragment(discountHoursFragment)
    }

    /* Show the drop down for specifying the redemption type for BOGO. */
    private fun showBogoTypeDropDown() {
        // Build the options
        val options = ArrayList<String>()
        // Option order fixes the mapping in optionSelected below: index 0 is percent off and index
        // 1 is dollar off.
        options.add(getString(R.string.ED_PercentOff))
        options.add(getString(R.string.ED_DollarOff, CurrencyFormatter.getCurrencySymbol()))

        // Show the dro down
        val typePopup = SelectorPopup(
            activity!!,
            requireView().findViewById<DropDownText>(ViewIds.edit_discount_bogo_get_type).width,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            null,
            SelectableStringViewHolder.getLayoutId(),
            SelectableStringViewHolder::class.java,
            options,
            object : SelectorPopup.OptionListener {
                override fun optionSelected(selection: Any, index: Int) {
                    when (index) {
                        // Index 0 stores BP and index 1 stores BC; any other index leaves the type
                        // unchanged. updateValueControls then re-syncs the wrappers and the
                        // drop-down title to the new type.
                        0 -> viewModel.discount.discountType = "BP"
                        1 -> viewModel.discount.discountType = "BC"
                    }
                    updateValueControls()
                }
            }
        )
        typePopup.showAsDropDown(requireView().findViewById<DropDownText>(ViewIds.edit_discount_bogo_get_type))
    }

    /* Treat this callback as a cancel request. */
    override fun onBackPressed(activity: AppCompatActivity) {
        // Back behaves exactly like the header cancel button.
        this.cancel()
    }

    /* Trigger an exit confirmation dialog when the cancel button is tapped. */
    fun cancel() {
        // If no changes, close immediately
        if (hasChanges) {
            // Any recorded change asks for confirmation first; an untouched form closes at once.
            AlertDialogs.showUnsavedChangesDialog(this)
        } else {
            dismiss()
        }
    }

    /* Show the apply to channel selector. */
    private fun showChannelSelector() {
        // Preselects selectedChannels from allChannels. When the selector finishes,
        // onSelectionFinished has the view model apply the selection.
        val dataFragment = SelectorFragment.newMultiInstance(
            getString(R.string.ApplyToChannel),
            SelectableStringViewHolder.getLayoutId(),
            SelectableStringViewHolder::class.java,
            viewModel.allChannels,
            viewModel.selectedChannels,
            true,
            this
        )

        selectorViewSource = textViewApplyToChannel
        hostFragment?.showFragment(dataFragment)
    }

    //! tapped the trash button to delete the discount object.
    @OnClick(ViewIds.edit_discount_button_delete)
    @JvmName("tappedDelete\$app_imsNaRelease")
    internal fun tappedDelete() {
        // Deletion is confirmed through a dialog shown with this fragment.
        AlertDialogs.showDefaultDeleteDialog(this)
    }

    /*
     * Configure the listeners for the views.
     */
    private fun setupListeners() {
        // Listen for the selector clicks
        requireView().findViewById<View>(ViewIds.edit_discount_type).setOnClickListener { showTypeSelector() }
        // Each row opens its own selector. The boolean picks the applied-to lists (true) or the
        // BOGO purchase lists (false).
        requireView().findViewById<View>(ViewIds.edit_discount_categories).setOnClickListener { showCategorySelector(true) }
        requireView().findViewById<View>(ViewIds.edit_discount_tags).setOnClickListener { showTagSelector(true) }
        requireView().findViewById<View>(ViewIds.edit_discount_color).setOnClickListener { showColorSelector() }
        requireView().findViewById<View>(ViewIds.edit_discount_days).setOnClickListener { showDaysSelector() }
        requireView().findViewById<View>(ViewIds.edit_discount_hours).setOnClickListener { showHoursEditor() }
        requireView().findViewById<View>(ViewIds.edit_discount_purchase_categories).setOnClickListener { showCategorySelector(false) }
        requireView().findViewById<View>(ViewIds.edit_discount_purchase_tags).setOnClickListener { showTagSelector(false) }
        requireView().findViewById<View>(ViewIds.edit_discount_apply_to_channel).setOnClickListener { showChannelSelector() }

        // BOGO specific listeners
        (requireView().findViewById<DropDownText>(
            ViewIds.edit_discount_bogo_get_type
        ) as DropDownText).setOnClickListener { showBogoTypeDropDown() }

        // Show the admin synch
        switchRequireAdmin.setOnCheckedChangeListener { buttonView, isChecked ->
            // The value is only saved once the switch text has been set to a space.
            val shouldSavePress = buttonView.text == " "
            // A single-space text means refreshViews has already synced the switch, so the press
            // is saved as 1 or 0 and marks a change. Any other text is treated as unsynced: the
            // switch is marked with a space and reset from the stored value, and that event is not
            // saved.
            if (shouldSavePress) {
                viewModel.discount.requireAdminApproval = if (isChecked) 1 else 0
                setHasChanges(true)
            } else {
                // Mark the switch and restore its displayed state
                switchRequireAdmin.text = " "
                switchRequireAdmin.isChecked =
                    !(viewModel.discount.requireAdminApproval != null && viewModel.discount.requireAdminApproval == 0)
            }
        }

        // Show the discount automatically
        switchAutoDiscount.setOnCheckedChangeListener { _, isSet ->
            viewModel.discount.setIsAutomatic(isSet)
            // Automatic discounts do not require admin approval
            if (isSet) {
                // Turning automatic on forces approval to 0, and updateAutomaticControls then
                // disables the admin switch. Turning it off keeps the stored approval value.
                viewModel.discount.requireAdminApproval = 0 // false
            }

            // Update the auto hours controls
            updateAutomaticControls()
            setHasChanges(true)
        }

        // Show the discount only applies to bundle constituent
        switchApplyToBundleConstituentsOnly.setOnCheckedChangeListener { _, isChecked ->
            viewModel.discount.applyToBundleConstituentOnly = isChecked
            // A bundle-only toggle can show or hide the per-order limit row, so visibility is
            // recomputed after each change.
            updateItemLimitVisibility()
            setHasChanges(true)
        }

        // Listen for the value changes
        requireView().findViewById<TextInputEditText>(ViewIds.edit_discount_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(outValue: Editable) {
                // Any edit to the name field marks the form changed, even typing a character and
                // deleting it again.
                setHasChanges(true)
            }

            override fun beforeTextChanged(cs: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Add some reasonable limit and filter to the discount code field
        requireView().findViewById<View>(ViewIds.edit_discount_discount_code).findViewById<EditText>(ViewIds.data_view_edit_text).filters = arrayOf(InputFilter.LengthFilter(25), DiscountCodeFilter)
        // The filters set just above apply in array order: the 25-character cap first, then
        // DiscountCodeFilter. This watcher marks any code edit as a change.
        requireView().findViewById<View>(ViewIds.edit_discount_discount_code).findViewById<EditText>(ViewIds.data_view_edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(outValue: Editable) {
                setHasChanges(true)
            }

            override fun beforeTextChanged(cs: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<View>(ViewIds.edit_discount_discount_code)
            .findViewById<EditText>(ViewIds.data_view_edit_text).setOnEditorActionListener { _, _, _ ->
                requireView().findViewById<View>(ViewIds.edit_discount_discount_code)
                    .findViewById<EditText>(ViewIds.data_view_edit_text).clearFocus()
                // Any editor action just clears focus from the code field, and returning true
                // consumes the action.
                true
            }
    }

    /* Setup the amount listeners for the currency controls. */
    private fun setupAmountListeners() {
        // Amount listener for the banner item value
        requireView().findViewById<VariableCurrencyPercentWrapper>(ViewIds.edit_discount_value_edit_text_wrapper)
            .onAmountChangedListener = object : AmountChangeListener {
                override fun onAmountChanged(amount: BigDecimal) {
                    // A zero amount marks a variable discount. Example: 0 sets the hint to
                    // Variable, redemptionValue to 0 and variable to true, while 5 sets the hint
                    // to Value and variable to false.
                    val isVariable = amount.isZero()
                    var hint = getString(R.string.Value)
                    if (isVariable) {
                        hint = getString(R.string.Variable)
                    }
                    requireView().findViewById<VariableCurrencyPercentWrapper>(ViewIds.edit_discount_value_edit_text_wrapper)
                        .setHint(hint)

                    viewModel.discount.redemptionValue = amount
                    viewModel.discount.setIsVariable(isVariable)
                    setHasChanges(true)
                }
            }

        // Amount changed for the bogo buy amount
        requireView().findViewById<NumericEditText>(ViewIds.edit_discount_bogo_buy_amount)
            .setOnAmountChangedListener(object : AmountChangeListener {
                override fun onAmountChanged(amount: BigDecimal) {
                    // toLong drops any fraction, so an amount of 2.7 stores 2.
                    viewModel.discount.purchaseQty = amount.toLong()
                    setHasChanges(true)
                }

            })

        // Amount changed on the bogo value
        val bogoChangeListener = object : AmountChangeListener {
            override fun onAmountChanged(amount: BigDecimal) {
                // Same rule as the banner value, without the hint update: zero makes the discount
                // variable.
                viewModel.discount.redemptionValue = amount
                viewModel.discount.setIsVariable(amount.isZero())
                setHasChanges(true)
            }
        }
        requireView().findViewById<CurrencyPercentWrapper>(ViewIds.edit_discount_bogo_edit_text_wrapper)
            .onAmountChangedListener = bogoChangeListener
        requireView().findViewById<NumericEditText>(ViewIds.edit_discount_bogo_allowed_amount)
            .setOnAmountChangedListener(object : AmountChangeListener {
                override fun onAmountChanged(amount: BigDecimal) {
                    // Writes the same maxAllowedPerOrder that the per-order limit field below also
                    // writes.
                    viewModel.discount.maxAllowedPerOrder = amount.toLong()
                    setHasChanges(true)
                }
            })

        requireView().findViewById<View>(ViewIds.edit_discount_item_limit_per_order).findViewById<NumericEditText>(ViewIds.data_view_numeric_text).setOnAmountChangedListener(object : AmountChangeListener {
            override fun onAmountChanged(amount: BigDecimal) {
                viewModel.discount.maxAllowedPerOrder = amount.toLong()
                setHasChanges(true)
            }
        })
    }

    /* Set the discount type back to pass through parsing. */
    private fun setDiscountTypeFromName(name: String) {
        // Maps a displayed name back to its code by comparing it with getTypeName for each base
        // code. Any other name becomes BP, and in the type selector only the BP entry can produce
        // one.
        viewModel.discount.discountType = when (name) {
            Discount.getTypeName("P") -> "P"
            Discount.getTypeName("C") -> "C"
            Discount.getTypeName("I") -> "I"
            Discount.getTypeName("F") -> "F"
            else -> "BP"
        }
    }

    override fun optionSelected(selected: Any?, index: Int) {
        // Routes single-choice results by the view that opened the selector. Example: a pick from
        // the color selector arrives with textViewColor as the source and stores the color; any
        // other source is ignored here.
        when (selectorViewSource) {
            textViewType -> setDiscountTypeFromName(selected as String)
            // The MenuColor name is stored as is; readers lowercase it before looking it up.
            textViewColor -> viewModel.discount.color = (selected as MenuColor).name
        }
    }

    override fun onSelectionFinished(selected: ArrayList<*>, removed: ArrayList<*>) {
        // Multi-choice results are settled by the view model for days, hours and channels.
        // Category and tag sources have no branch here.
        if (selectorViewSource == textViewDays) {
            viewModel.updateDaysDisplay()
        } else if (selectorViewSource == textViewHours) {
            viewModel.updateHoursDisplay()
        } else if (selectorViewSource == textViewApplyToChannel) {
            viewModel.applyChannelSelection()
        }
    }

    /**
     * Deselections are not handled one by one; multi-choice results are settled in
     * onSelectionFinished.
     */
    override fun onItemDeselected(option: Any?, index: Int) {}

}
