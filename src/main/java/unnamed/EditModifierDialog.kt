/*
 * Shows a dialog that edits an existing modifier or sets up a new one, backed by a
 * ModifierEditViewModel that is filled from the fragment arguments in onCreate. Once the view
 * exists, it sets up the steppers, header, field values and listeners, in that order, all read
 * from the view model's modifier. Switch and unit-picker changes write straight back to the view
 * model, while the min/max stepper values are read only at save time. Saving checks the name and
 * the options not marked deleted before handing min, max and the trimmed name to the view model.
 * The dialog is itself the listener for its unsaved-changes and delete confirmation dialogs.
 */
package unnamed

import unnamed.UiEnums.ThemeMode
import com.talnorio.androidclient.R.id as Id
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputEditText
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.ProductUnits
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.DropDownText
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.common.TextViewButton
import com.talnorio.androidclient.ui.common.selector.SelectableStringViewHolder
import com.talnorio.androidclient.ui.keyboard.NumericEditText

import unnamed.AlertDialogs.ConfirmationListener
import unnamed.SelectorPopup.OptionListener
import java.math.BigDecimal

/**
 * EditModifierDialog is used to Edit and Add new Modifiers
 * This dialog connects to a ModifierEditViewModel which handles modifier state management
 */
class EditModifierDialog : SizedDialogFragment(), ConfirmationListener {
    /**
     * Both are assigned in initSteppers during onViewCreated, so any use before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var minStepper: NumericStepper
    private lateinit var maxStepper: NumericStepper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, yet restoreFromBundle
        // still runs on every onCreate, so the arguments are reapplied each time the fragment is
        // created.
        val viewModel = ViewModelProvider(this).get(ModifierEditViewModel::class.java)
        setViewModel(viewModel)
        viewModel.restoreFromBundle(arguments)
    }

    /**
     * Narrows the base class's view model with an unchecked cast, which holds because onCreate
     * stores a ModifierEditViewModel before any view code runs.
     */
    override fun getViewModel(): ModifierEditViewModel {
        return super.getViewModel() as ModifierEditViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.edit_modifier_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initSteppers must come first, because updateView calls updateSteppers, which assigns to
        // the lateinit stepper fields.
        initSteppers()
        updateHeader()
        updateView()
        setupListeners()
    }

    /**
     * Initialize the steppers used to adjust min/max selection
     */
    private fun initSteppers() {
        // The getters are evaluated on each access, so stepperLayout looks the view up again and
        // startValue reads the modifier's current minimum at the moment bind uses it.
        minStepper = object : NumericStepper {
            override val stepperLayout: View get() {
                return requireView().findViewById<View>(Id.edit_modifier_min_stepper)
            }

            override val startValue: Int get() {
                return viewModel.modifier.minSelection
            }
        }

        maxStepper = object : NumericStepper {
            override val stepperLayout: View get() {
                return requireView().findViewById<View>(Id.edit_modifier_max_stepper)
            }
            override val startValue: Int get() {
                return viewModel.modifier.maxSelection
            }
        }

        minStepper.bind()
        maxStepper.bind()
    }

    /**
     * Update the Dialog Header according to the modifier config
     */
    private fun updateHeader() {
        // Existing modifiers show their own name, and new ones get a type label; any type other
        // than EXCLUSION or ADDON is treated as a variation.
        val modifierName = if (!viewModel.isNew()) {
            viewModel.modifier.modifierName
        } else {
            when (viewModel.modifier.modifierType) {
                "EXCLUSION" -> getString(R.string.NewExclusion)
                "ADDON" ->  getString(R.string.NewAddOn)
                else ->  getString(R.string.NewVariation)
            }
        }

        val header = requireView().findViewById<NavHeader>(Id.edit_modifier_dialog_header)
        header.setColorScheme(ThemeMode.LightAccent)
        header.setCenterTitleText(modifierName)
        // Cancel goes through confirmDismiss so unsaved edits can be caught, while save runs the
        // same path as the confirmation dialog's save.
        header.addLeftCancelButton { confirmDismiss() }
        header.addRightSaveButton { onSave() }
    }

    /**
     * Update the sub views for the dialog according to the current modifier
     */
    private fun updateView() {
        // name
        (requireView().findViewById(Id.edit_modifier_edit_text_name) as TextInputEditText)
                .setText(viewModel.modifier.modifierName)

        // update config view (addon only)
        val isAddOn: Boolean = viewModel.modifier.modifierType == "ADDON"
        // The price, tare, min and max rows are shown only for ADDON; for other types the switches
        // and steppers are not even filled from the model.
        val configVis = if (isAddOn) View.VISIBLE else View.GONE

        // Because updateSteppers runs only here, the stepper caps and the max-to-min listener are
        // installed only for add-on modifiers.
        if (isAddOn) {
            (requireView().findViewById(Id.edit_modifier_price_switch) as Switch).isChecked = viewModel.modifier.hasPriceAttr
            (requireView().findViewById(Id.edit_modifier_tare_switch) as Switch).isChecked = viewModel.modifier.hasTareWeight
            updateUnitDropdown()
            updateSteppers()
        }

        (requireView().findViewById(Id.edit_modifier_price_layout) as LinearLayout).visibility = configVis
        (requireView().findViewById(Id.edit_modifier_tare_layout) as LinearLayout).visibility = configVis
        (requireView().findViewById(Id.edit_modifier_min_layout) as LinearLayout).visibility = configVis
        (requireView().findViewById(Id.edit_modifier_max_layout) as LinearLayout).visibility = configVis

        // Runs after configVis has been applied, so a disabled feature hides the tare row even for
        // add-ons.
        if (!talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("ADVANCED_PRODUCTS"))
            (requireView().findViewById(Id.edit_modifier_tare_layout) as LinearLayout).visibility = View.GONE

        // update options label
        val strId = when (viewModel.modifier.modifierType){
            "EXCLUSION" -> R.string.ExclusionOptions
            "ADDON" -> R.string.AddOnOptions
            else -> R.string.VariationOptions
        }
        (requireView().findViewById(Id.edit_modifier_options_text) as TextView).setText(strId)

        // update option count
        val numOptions = (requireView().findViewById(Id.edit_modifier_num_options) as TextView)
        // The label counts only options not marked deleted. The stepper limits use getOptionCount,
        // which counts them the same way.
        val count = viewModel.modifier.getModifierOptions().count { !it.deleted }.toString()
        numOptions.text = count

        // delete button
        val delButton = (requireView().findViewById(Id.edit_modifier_delete_button) as Button)
        // INVISIBLE rather than GONE keeps the button's space in the layout for new modifiers.
        delButton.visibility = if (viewModel.isNew()) View.INVISIBLE else View.VISIBLE
    }

    /**
     * The dropdown is hidden but still takes up space when there is no tare weight, and its title
     * is the display string keyed by "Display_" plus the unit type.
     */
    private fun updateUnitDropdown() {
        (requireView().findViewById(Id.edit_modifier_unit_dropdown) as DropDownText).visibility =
                if (viewModel.modifier.hasTareWeight) View.VISIBLE else View.INVISIBLE
        (requireView().findViewById(Id.edit_modifier_unit_dropdown) as DropDownText).setTitleText(
                getString("Display_" + viewModel.modifier.unitType))
    }

    /**
     * Caps the max stepper at the number of live options and the min stepper at the current max.
     * For example, with 4 options and max 2, min can go no higher than 2; raising max to 3 moves
     * min's cap to 3 through the listener below.
     */
    private fun updateSteppers() {
        // Update Steppers
        val minAmt = BigDecimal.valueOf(viewModel.modifier.minSelection.toLong())
        minStepper.amount = minAmt
        val maxAmt = BigDecimal.valueOf(viewModel.modifier.maxSelection.toLong())
        maxStepper.amount = maxAmt
        val numText = maxStepper.stepperLayout.findViewById<NumericEditText>(R.id.stepper_numeric_text);
        // The cap is the count of options not marked deleted, which matches the count in the
        // label.
        numText.setMaxAmount(getOptionCount())
        minStepper.stepperLayout.findViewById<NumericEditText>(R.id.stepper_numeric_text).setMaxAmount(maxAmt)

        numText.setOnAmountChangedListener(object : AmountChangeListener {
            override fun onAmountChanged(amount: BigDecimal) {
                minStepper.stepperLayout.findViewById<NumericEditText>(R.id.stepper_numeric_text).setMaxAmount(amount)
            }
        })
    }

    /**
     * Get the number of options for this modifier not marked deleted
     * @return number of options
     */
    private fun getOptionCount(): BigDecimal {
        // Converted to BigDecimal so it can be passed straight to setMaxAmount or assigned as a
        // stepper amount.
        return BigDecimal.valueOf(viewModel.modifier.getModifierOptions().count { !it.deleted }.toLong())
    }

    /**
     * Validate input
     * @return true on success, false otherwise
     */
    private fun validateInputs(): Boolean {
        val editName = requireView().findViewById<TextInputEditText>(Id.edit_modifier_edit_text_name)
        // The trim drops every character at or below a space, so a name made only of spaces, tabs
        // or line breaks counts as empty.
        if (editName.text.toString().trim { it <= ' ' }.isEmpty()) {
            showMessage(getString(R.string.ErrorModifierNameMessage))
            return false
        }

        // This counts only options not marked deleted, and the label loop below checks only
        // those too.
        if (viewModel.modifier.modifierOptions.count { !it.deleted } == 0) {
            showMessage(getString(R.string.ErrorModifierNoOptionsMessage))
            return false
        }

        // Check that each option has a label
        for (option in viewModel.modifier.modifierOptions) {
            if (!option.deleted && TextUtils.isEmpty(option.label)) {
                showMessage(getString(R.string.ErrorModifierOptionNameMessage))
                return false
            }
        }

        return true
    }

    private fun saveModifier() {
        // When validation fails, the message is shown and the dialog stays open with nothing
        // written to the view model.
        if (!validateInputs()) return

        val modifier = viewModel
        // BigDecimal.toInt drops any fractional part, so an amount of 2.7 is stored as 2.
        modifier.setMinSelection(minStepper.amount.toInt())
        modifier.setMaxSelection(maxStepper.amount.toInt())

        val editName = requireView().findViewById<TextInputEditText>(Id.edit_modifier_edit_text_name)
        // The trim removes leading and trailing spaces and control characters, which the empty
        // check above also ignores.
        modifier.saveModifier(editName.text.toString().trim { it <= ' ' }, this)
    }

    /**
     * Reached only from onDeleteRequested, that is, after the default delete dialog has been
     * confirmed.
     */
    private fun handleRefresh() {
        viewModel.deleteModifier(this)
    }

    /**
     * Called from the unsaved-changes dialog; it takes the same validating path as the header save
     * button.
     */
    override fun onSaveRequested() {
        saveModifier()
    }

    override fun onDiscardRequested() {
        // The backup options are restored before dismissing, so edits made in the options screen
        // are dropped.
        viewModel.applyBackupOptions()
        dismiss()
    }

    override fun onCancelRequested() {}

    override fun onDeleteRequested() {
        handleRefresh()
    }

    override fun onDeleteCancelRequested() {}

    private fun confirmDismiss() {
        // isDirty is also set as soon as the options screen is opened, so cancelling after that
        // always asks first.
        if (viewModel.isDirty) {
            AlertDialogs.showUnsavedChangesDialog(this)
        } else dismiss()
    }

    private fun onSave() {
        saveModifier()
    }

    private fun setupListeners() {
        (requireView().findViewById(Id.edit_modifier_price_switch) as Switch).setOnCheckedChangeListener { view, checked  ->
            viewModel.setHasPriceAttr(checked)
        }

        (requireView().findViewById(Id.edit_modifier_tare_switch) as Switch).setOnCheckedChangeListener { view, checked  ->
            viewModel.setHasTareWeight(checked)
            // Refreshes the dropdown right away so it shows or hides along with the switch.
            updateUnitDropdown()
        }

        (requireView().findViewById(Id.edit_modifier_unit_dropdown) as DropDownText).setOnClickListener {
            // Builds the display labels shown in the popup, one for each weight unit, each keyed
            // by "Display_" plus the unit.
            val rawWeightUnits = ArrayList<String>()
            for (unit in ProductUnits.getAllWeightUnits()) {
                    rawWeightUnits.add(getString("Display_" + unit))
                }
            val selectorPopup = SelectorPopup(activity!!, getString(R.string.Units), SelectableStringViewHolder.getLayoutId(),
                    SelectableStringViewHolder::class.java, rawWeightUnits, object : OptionListener {
                override fun optionSelected(item: Any, position: Int) {
                    // The selected unit is written to the view model, and the dropdown title is
                    // then refreshed from it.
                    viewModel.setUnitType(ProductUnits.getAllUnits().get(position) as String)
                    updateUnitDropdown()
                }
            })

            // Show selector anchored to the unit dropdown
            selectorPopup.showAsDropDown(requireView().findViewById<DropDownText>(Id.edit_modifier_unit_dropdown))
        }

        requireView().findViewById<TextViewButton>(Id.edit_modifier_min_all_button).setOnClickListener {
            // "All" means every option not marked deleted.
            minStepper.amount = getOptionCount()
        }

        requireView().findViewById<TextViewButton>(Id.edit_modifier_max_all_button).setOnClickListener {
            maxStepper.amount = getOptionCount()
        }

        requireView().findViewById<LinearLayout>(Id.edit_modifier_edit_options_layout).setOnClickListener {
            val modifier = viewModel.modifier
            // The modifier is passed as a Serializable argument under the key "modifier".
            ModifierOptionsFragment().applyArgs {
                putSerializable("modifier", modifier)
            }
            .also {
                hostFragment?.showFragment(it)
            }
            // Set whether or not hostFragment was present and whether or not any option is then
            // changed.
            viewModel.isDirty = true
        }

        requireView().findViewById<Button>(Id.edit_modifier_delete_button).setOnClickListener {
            // A VARIATION is handed to checkVariationsThenDelete with no confirmation here. Other
            // types first show the default delete dialog, whose confirmation comes back through
            // onDeleteRequested.
            if (viewModel.modifier.modifierType == "VARIATION") {
                deleteModifier()
            } else {
                this.showDeleteConfirm()
            }
        }
    }

    fun deleteModifier() {
        viewModel.checkVariationsThenDelete(this)
    }

    fun showDeleteConfirm() {
        AlertDialogs.showDefaultDeleteDialog(this)
    }

    companion object
}
