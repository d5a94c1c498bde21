package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.Modifier
import com.talnorio.androidclient.model.menu.ModifierOption
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.common.selector.SelectableModifierOptionViewHolder
import com.talnorio.androidclient.ui.menu.edit.EditVariationPriceQuantityFragment

/**
 * Edits which variation modifiers a product uses and which of their options are selected.
 * Modifiers are split between a selected list and an unselected list, shown as two sections around
 * an edit-price button. Clicking a modifier opens a multi-select picker, and onSelectionFinished
 * applies the result to these lists, the option-id set and the product's variants.
 */
class VariationsFragment : EditProductBaseFragment(), AlertDialogs.ConfirmationListener,
    SettingsAdapter.SettingsAdapterListener,
    SelectorFragment.SelectorListener {
    /**
     * Modifiers associated with the product, sorted by their association position; they fill the
     * first section.
     */
    private lateinit var selectedVariations: ArrayList<Modifier>
    /**
     * Variation modifiers not associated with the product; a modifier is in this list or in
     * selectedVariations, not both.
     */
    private lateinit var allVariations: ArrayList<Modifier>
    /**
     * Ids of every option selected across all modifiers, seeded from the product's
     * variantsOptionsIds; ids are Long? because ModifierOption ids are nullable.
     */
    private lateinit var selectedOptionIds: MutableSet<Long?>
    private var adapter: SettingsAdapter? = null
    /**
     * Set by the selector callbacks; navigateBack reads it to choose between the unsaved-changes
     * dialog and leaving directly.
     */
    private var changed: Boolean = false
    /**
     * The modifier whose picker is open, set in showOptionPicker and cleared in
     * onSelectionFinished, which needs it non-null.
     */
    private var pendingModifier: Modifier? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val menuData = talnorio.getInstance().menuRegistry.getMenu()
        // Only modifiers whose type is "VARIATION" are offered on this screen.
        val allVariationModifiers =
            menuData.modifiers.filter { it.modifierType == "VARIATION" }
        val selectedModifierIds =
            viewModel.product.associatedModifiersVariant.map { it.id }.toSet()
        selectedVariations = ArrayList()
        allVariations = ArrayList()
        // Each variation modifier goes into exactly one list, depending on whether the product
        // already associates its id.
        for (modifier in allVariationModifiers) {
            if (selectedModifierIds.contains(modifier.id)) {
                selectedVariations.add(modifier)
            } else {
                allVariations.add(modifier)
            }
        }
        // Orders selected modifiers by the pos of their matching association. Each selected
        // modifier needs an association with its id and a non-null pos. Example: associations with
        // pos 2 for modifier A and pos 0 for B give the order B, A.
        selectedVariations.sortWith { mod1, mod2 ->
            // Look up each modifier's association by ID
            val assoc1 =
                viewModel.product.modifierAssociations.first { it.modifierId == mod1.id }
            val assoc2 =
                viewModel.product.modifierAssociations.first { it.modifierId == mod2.id }
            val pos1 = assoc1.pos
            val pos2 = assoc2.pos
            when {
                pos1!! < pos2!! -> return@sortWith -1
                pos1 == pos2 -> return@sortWith 0
                else -> return@sortWith 1
            }
        }
        // A mutable copy, so picker results change this set and reach the product only through
        // addToProductVariants.
        selectedOptionIds = viewModel.product.variantsOptionsIds.toMutableSet()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.base_header_recycler_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back button runs navigateBack and the save button runs saveChanges.
        requireView().findViewById<NavHeader>(R.id.base_hr_fragment_header)
            .setColorScheme(UiEnums.ThemeMode.LightAccent)
        requireView().findViewById<NavHeader>(R.id.base_hr_fragment_header)
            .setCenterTitleText(getString(R.string.Variations))
        requireView().findViewById<NavHeader>(R.id.base_hr_fragment_header)
            .addLeftBackButton(View.OnClickListener { navigateBack() })
        requireView().findViewById<NavHeader>(R.id.base_hr_fragment_header)
            .addRightSaveButton(View.OnClickListener { saveChanges() })
        adapter = SettingsAdapter(this)
        adapter?.setData(buildSections())
        requireView().findViewById<RecyclerView>(R.id.base_hr_fragment_recycler_view)
            .layoutManager = LinearLayoutManager(activity!!.applicationContext)
        requireView().findViewById<RecyclerView>(R.id.base_hr_fragment_recycler_view)
            .adapter = adapter
    }

    /**
     * Section order matters: onItemClicked treats any clicked item that is not a modifier item as
     * the edit-price button.
     */
    private fun buildSections(): ArrayList<SettingsSection> {
        val sections = ArrayList<SettingsSection>()
        sections.add(buildSelectedSection())
        sections.add(buildEditPriceSection())
        sections.add(buildAllVariationsSection())
        return sections
    }

    private fun buildSelectedSection(): SettingsSection {
        val dataItems = ArrayList<DataItem>()
        // With no selected modifiers, one placeholder item with a null modifier and count -1 is
        // shown; clicking it does nothing.
        if (selectedVariations.size > 0) {
            for (modifier in selectedVariations) {
                val modifierOptionIds: Set<Long?> =
                    modifier.modifierOptions.map { it.id }.toSet()
                // Counts how many of this modifier's options are selected. Example: options {5, 6,
                // 7} and selected ids {6, 7, 9} give 2.
                val changedCount = modifierOptionIds.intersect(selectedOptionIds).size
                dataItems.add(
                    EditProductModifierItem(
                        0,
                        modifier,
                        changedCount,
                        true,
                        UiEnums.ThemeMode.LightAccent
                    )
                )
            }
        } else {
            dataItems.add(
                EditProductModifierItem(
                    0,
                    null,
                    -1,
                    true,
                    UiEnums.ThemeMode.LightAccent
                )
            )
        }
        val section = SettingsSection()
        section.setHeader(
            TextHeaderData(
                0,
                getString(R.string.SelectedVariations),
                getString(R.string.SelectedOptions),
                "",
                UiEnums.ThemeMode.Blue
            )
        )
        section.setItems(dataItems)
        return section
    }

    private fun buildEditPriceSection(): SettingsSection {
        val dataItems = ArrayList<DataItem>()
        dataItems.add(
            BigButtonItem(
                0,
                getString(R.string.EditPriceAndQuantity),
                UiEnums.ThemeMode.LightAccent
            )
        )
        val section = SettingsSection()
        section.setItems(dataItems)
        return section
    }

    private fun buildAllVariationsSection(): SettingsSection {
        val dataItems = ArrayList<DataItem>()
        // Unselected modifiers get count -1 and false for the flag that selected items set to
        // true.
        for (modifier in allVariations) {
            dataItems.add(
                EditProductModifierItem(
                    0,
                    modifier,
                    -1,
                    false,
                    UiEnums.ThemeMode.LightAccent
                )
            )
        }
        val section = SettingsSection()
        section.setHeader(
            TextHeaderData(
                0,
                getString(R.string.AllVariations),
                UiEnums.ThemeMode.Blue
            )
        )
        section.setItems(dataItems)
        return section
    }

    /**
     * Builds the picker list: a synthetic "Select All" option with id -1 at index 0, then the
     * modifier's own options.
     */
    private fun showOptionPicker(modifier: Modifier) {
        pendingModifier = modifier
        // Create SELECT ALL option with ID = -1
        val selectAllOption = ModifierOption().apply {
            id = -1L
            label = getString(R.string.SelectAll)
        }


        // Create list of options with SELECT ALL at top
        val allOptions = ArrayList(modifier.modifierOptions).apply {
            add(0, selectAllOption)
        }

        // Filtering keeps the modifier's own option order, which the equality check below relies
        // on.
        val currentSelections = ArrayList(modifier.modifierOptions)
            .filter { selectedOptionIds.contains(it.id) }

        var selectedSelections = ArrayList(currentSelections).apply {
            // List equality is element by element, so Select All is preselected only when every
            // option is selected in order. Example: options [A, B] both selected give [Select All,
            // A, B].
            if (this == modifier.modifierOptions) {  // If every option is currently selected
                add(0, selectAllOption)
            }
        }
        // This fragment is passed as listener, so the picker's results come back through
        // optionSelected, onItemDeselected and onSelectionFinished.
        val fragment = SelectorFragment.newMultiInstance(
            modifier.modifierName,
            SelectableModifierOptionViewHolder.getLayoutId(),
            SelectableModifierOptionViewHolder::class.java,
            allOptions,
            selectedSelections,
            true,
            this
        )
        getHostFragment()?.showFragment(fragment)
    }


    private fun showEditPriceFragment() {
        val fragment = EditVariationPriceQuantityFragment()
        // The price editor receives the same arguments bundle as this fragment.
        fragment.arguments = arguments
        getHostFragment()?.showFragment(fragment)
    }

    private fun navigateBack() {
        if (changed) {
            AlertDialogs.showUnsavedChangesDialog(this)
        } else {
            // Leaving is only possible when the parent is a NavDialogFragment.
            if (parentFragment != null && parentFragment is NavDialogFragment) {
                (parentFragment as NavDialogFragment).back()
            }
        }
    }

    private fun saveChanges() {
        // Deleted associations are added back to modifierAssociations before the view model saves,
        // with this fragment as listener.
        viewModel.product.modifierAssociations.addAll(viewModel.product.deletedModiferAssociations)

        viewModel.saveChanges(this)
    }

    /**
     * Picker callbacks only mark the screen as changed; the selection itself is applied in
     * onSelectionFinished.
     */
    override fun optionSelected(option: Any, index: Int) {
        changed = true

    }

    override fun onItemDeselected(option: Any, i: Int) {
        changed = true
    }

    override fun onItemChanged(view: DataItemHolder) {

    }


    override fun onSelectionFinished(
        options: ArrayList<Any>,
        deselectedOptions: ArrayList<Any>
    ) {
        // Remove SELECT ALL (id = -1) from results if present
        if (options.size > 0) {
            // Select All is removed only when it is the first returned option, which is where
            // showOptionPicker puts it.
            val firstOptionId = (options[0] as ModifierOption).id
            if (firstOptionId != null && firstOptionId == -1L) {
                options.removeAt(0)
            }
        }
        // No options left moves the modifier to the unselected list. The association is toggled
        // only when membership actually changes, so reopening a modifier and keeping its state
        // does not toggle it twice.
        if (options.size == 0) {
            // Handle Modifier State
            if (selectedVariations.contains(pendingModifier!!)) {
                selectedVariations.remove(pendingModifier!!)
                viewModel.product.toggleAssociationWithModifier(pendingModifier)
            }
            if (!allVariations.contains(pendingModifier!!)) {
                allVariations.add(pendingModifier!!)
            }
        } else {
            // Handle Modifier State
            if (!selectedVariations.contains(pendingModifier!!)) {
                selectedVariations.add(pendingModifier!!)
                viewModel.product.toggleAssociationWithModifier(pendingModifier)
            }
            allVariations.remove(pendingModifier!!)
        }
        pendingModifier = null
        // Update selectedOptionIds for the current selection
        val deselectedIds = deselectedOptions.map { (it as ModifierOption).id }
        selectedOptionIds.addAll(options.map { (it as ModifierOption).id })
        selectedOptionIds.removeAll(deselectedIds)

        // Update the product's variants from the selected option IDs
        viewModel.product.addToProductVariants(ArrayList(selectedOptionIds))
        // Mark variants deleted that use a de-selected option
        for (variant in viewModel.product.productVariants) {
            val deletions =
                variant.modifierOptions.count { deselectedIds.contains(it.modifierOptionId) }
            if (deletions > 0) {
                variant.setIsDeleted(true)
            }
        }
        // Refresh the list
        adapter?.setData(buildSections())
    }

    override fun onItemSelected(view: DataItemHolder) {}

    /**
     * Modifier items open the option picker; any other item opens the price and quantity editor.
     */
    override fun onItemClicked(view: DataItemHolder) {
        val dataItem = view.dataItem
        if (dataItem is EditProductModifierItem) {
            val modifier = dataItem.modifier
            modifier?.let {
                // Disallow adding more than 3 modifier types.
                if (allVariations.contains(it)) {
                    if (selectedVariations.size >= 3)
                        return
                }
                showOptionPicker(it)
            }
            return
        }
        showEditPriceFragment()
    }

    override fun onSaveRequested() {
        saveChanges()
    }

    /**
     * Discarding tells the view model to cancel, then leaves through the parent NavDialogFragment.
     */
    override fun onDiscardRequested() {
        viewModel.onDialogCancel()
        if (parentFragment != null && parentFragment is NavDialogFragment) {
            (parentFragment as NavDialogFragment).back()
        }
    }

    /**
     * Cancel and delete callbacks from AlertDialogs take no action on this screen.
     */
    override fun onCancelRequested() {

    }

    override fun onDeleteRequested() {

    }

    override fun onDeleteCancelRequested() {

    }
}
