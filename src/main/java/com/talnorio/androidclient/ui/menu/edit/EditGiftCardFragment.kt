/*
 * Edits one gift card held by a view model that onCreate builds from the fragment's arguments.
 * onViewCreated copies the card's name and price into the inputs, labels the category and color
 * rows, then wires the header and listeners. Amount changes and selector choices write straight to
 * the card, while name edits only set `changed` until onItemEdited copies the text over. The
 * category and color rows share one selector callback, so pendingSelection records which one is
 * open for optionSelected. Closing asks about unsaved changes once `changed` is true, and
 * shouldSubmit refuses an empty name.
 */
package com.talnorio.androidclient.ui.menu.edit

import unnamed.talnorioLightHighlight
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import butterknife.OnClick
import butterknife.OnTextChanged

import com.google.android.material.textfield.TextInputEditText
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.GiftCard
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.MenuItem
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.common.selector.SelectableCategoryViewHolder
import com.talnorio.androidclient.ui.common.selector.SelectableMenuColorViewHolder
import com.talnorio.androidclient.ui.keyboard.VariableCurrencyEditText

import java.math.BigDecimal

import unnamed.AlertDialogs
import unnamed.AmountChangeListener
import unnamed.EditGiftBinding
import unnamed.GiftCardEditViewModel
import unnamed.MenuColor
import unnamed.MenuItemDialogContract
import unnamed.ProductEditorViewModelFactory
import unnamed.SelectorFragment
import unnamed.SizedDialogFragment
import unnamed.UiEnums
import com.talnorio.androidclient.R.id as ViewIds
import unnamed.textS
import unnamed.isZero

class EditGiftCardFragment : SizedDialogFragment(), SelectorFragment.SelectorListener, MenuItemDialogContract {

    /**
     * Assigned in onCreateView; only its root view is used here, and the other views are found
     * through requireView().
     */
    private lateinit var dataBinding: EditGiftBinding

    // Which selector is open, so optionSelected knows what the choice applies to
    private var pendingSelection = ""


    override fun getDialogFragment(): SizedDialogFragment = this


    companion object {
        /**
         * Stored in pendingSelection by the selector methods and compared by equality in
         * optionSelected.
         */
        private val CATEGORY_MODE = "category"
        private val COLOR_MODE = "color"
    }

    override fun getMenuItem(): MenuItem = viewModel.giftCard

    /**
     * Reads the text field rather than the card, because the card's name is only updated in
     * onItemEdited. A name made only of spaces is not empty and passes.
     */
    override fun shouldSubmit(): Boolean {
        val edit_gift_name = requireView().findViewById<TextInputEditText>(ViewIds.edit_gift_name)
        if(edit_gift_name.text.toString().isEmpty()) {
            showMessage(getString(R.string.ED_AlertEnterName))
            return false
        }
        return true
    }

    /**
     * True once any edit has happened; handleClose takes true to mean "ask before closing".
     */
    override fun isDismissable(): Boolean = changed

    /**
     * The qualified super picks SizedDialogFragment's implementation among this class's
     * supertypes.
     */
    override fun onStart() = super<SizedDialogFragment>.onStart()

    override fun onStop() = super<SizedDialogFragment>.onStop()

    /**
     * Set by the amount listener, the name text listener and optionSelected, and never reset in
     * this class.
     */
    var changed: Boolean = false

    private fun createViewModel(): GiftCardEditViewModel {
        // Scoped to this fragment, so the same model is returned while the fragment lives.
        // `arguments!!` throws if the fragment was created without an arguments bundle.
        return ViewModelProviders.of(this, ProductEditorViewModelFactory(arguments!!, talnorio.getInstance())).get(GiftCardEditViewModel::class.java)

    }

    override fun getViewModel(): GiftCardEditViewModel {
        // The cast holds because onCreate stores a GiftCardEditViewModel before any view code
        // runs.
        return super.getViewModel() as GiftCardEditViewModel
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, which reads viewModel.giftCard.
        setViewModel(createViewModel())
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        dataBinding = EditGiftBinding.inflate(inflater, container, false)
        return dataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The inputs are filled before setupListeners attaches the amount listener, so loading the
        // stored price does not set `changed`.
        requireView().findViewById<TextInputEditText>(ViewIds.edit_gift_name).setText(viewModel.giftCard.name)

        val editAmount = requireView().findViewById<VariableCurrencyEditText>(ViewIds.edit_gift_value)

        editAmount.amount = viewModel.giftCard.price

        val divCategory = requireView().findViewById<View>(ViewIds.edit_gift_category)
        divCategory.findViewById<TextView>(ViewIds.title_description_title_text_view).setText(getString(R.string.Category))
        divCategory.setBackgroundColor(talnorioLightHighlight)

        val divColor = requireView().findViewById<View>(ViewIds.edit_gift_color)
        divColor.findViewById<TextView>(ViewIds.title_description_title_text_view).setText(getString(R.string.Color))
        divColor.setBackgroundColor(talnorioLightHighlight)

        // Both rows reuse the same child id, so each lookup is scoped to its own row. These
        // lateinit fields must be set before bindColorAndCategory reads them.
        textViewCategory = divCategory.findViewById(ViewIds.title_description_description_text_view)
        textViewColor = divColor.findViewById(ViewIds.title_description_description_text_view)


        setupNavHeader()

        bindColorAndCategory()

        setupListeners()
    }


    private fun setupNavHeader() {
        val navHeader = requireView().findViewById<NavHeader>(ViewIds.edit_gift_nav_header)
        navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent)
        // A new card gets a fixed title, and an existing card shows its saved name.
        navHeader.setCenterTitleText(if (viewModel.isNew()) getString(R.string.EP_NewGiftCard) else viewModel.giftCard.name)
        navHeader.addLeftCancelButton(object : View.OnClickListener {
            override fun onClick(v: View?) {
                handleClose()
            }
        })

        navHeader.addRightSaveButton(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes this fragment, which supplies the submit and edit callbacks of
                // MenuItemDialogContract.
                showDialog(this@EditGiftCardFragment)
            }
        })
    }

    /**
     * With no edits it dismisses at once; otherwise the unsaved-changes dialog decides.
     */
    fun handleClose() {
        if(isDismissable()) {
            AlertDialogs.showUnsavedChangesDialog(this@EditGiftCardFragment)
        } else {
            dismiss()
        }
    }

    private fun setupListeners() {
        requireView().findViewById<VariableCurrencyEditText>(ViewIds.edit_gift_value)
                .setOnAmountChangedListener(object : AmountChangeListener {
                    override fun onAmountChanged(amount: BigDecimal) {
                        // The card is updated on every amount change, not only when the dialog is
                        // saved.
                        viewModel.giftCard.price = amount
                        // A zero amount marks the card as variable: 0.00 gives 1, 25.00 gives
                        // 0.
                        viewModel.giftCard.setIsVariable(if (amount.isZero()) 1 else 0)
                        changed = true
                    }
                })

        // Each row opens its own selector; see pendingSelection.
        requireView().findViewById<View>(ViewIds.edit_gift_category).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showCategorySelector()
            }
        })

        requireView().findViewById<View>(ViewIds.edit_gift_color).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showColorSelector()
            }
        })

    }

    lateinit private var textViewColor: TextView
    lateinit private var textViewCategory: TextView

    private fun bindColorAndCategory() {

        // Lowercased so the stored color can be matched against MenuColor constant names. valueOf
        // throws IllegalArgumentException if no constant has exactly that name.
        val color = viewModel.giftCard.getColor().toLowerCase()

        var menuColor = MenuColor.valueOf(color)
        textViewColor.setText(menuColor.name)
        textViewColor.setTextColor(menuColor.colorInt)

        textViewCategory.setText(viewModel.getCategoryType())
    }


    /**
     * Copies the current name text into the item. The cast throws ClassCastException for any item
     * that is not a GiftCard.
     */
    override fun onItemEdited(item: com.talnorio.androidclient.model.menu.MenuItem) {
        (item as GiftCard).name =  (requireView().findViewById<TextInputEditText>(ViewIds.edit_gift_name)).textS()
    }

    override fun onBackPressed(activity: AppCompatActivity) {
        handleClose()
    }

    @OnClick(ViewIds.edit_gift_button_delete)
    @JvmName("tappedDelete\$app_imsNaRelease")
    internal fun tappedDelete() {
        // Deletion goes through the default confirmation dialog; nothing is removed here.
        AlertDialogs.showDefaultDeleteDialog(this@EditGiftCardFragment)
    }


    @OnTextChanged(ViewIds.edit_gift_name)
    @JvmName("afterEditTextInput\$app_imsNaRelease")
    internal fun afterEditTextInput(editable: Editable) {
        // Marks the form dirty only; the typed text stays in the field until onItemEdited.
        changed = true
    }

    /**
     * Finds the card's current category among the menu's sorted categories and opens a
     * single-choice selector with it preselected. If hostFragment is null, nothing is shown, but
     * pendingSelection is still set. If no category id matches, it throws NoSuchElementException.
     */
    private fun showCategorySelector() {
        val categories = talnorio.getInstance().menuRegistry.getMenu().sortedCategories
        val title = getString(R.string.Categories)
        val layoutId = SelectableCategoryViewHolder.getLayoutId()
        for (category in categories) {
            if (category.categoryId.equals(viewModel.giftCard.categoryId)) {
                val fragment = SelectorFragment.newSingleInstance(title, layoutId,
                        SelectableCategoryViewHolder::class.java, categories, category, this)
                (hostFragment)?.showFragment(fragment)
                pendingSelection = CATEGORY_MODE
                return
            }
        }
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    private fun showColorSelector() {
        // Holds every MenuColor constant in declaration order, and the card's lowercased color is
        // matched by name to preselect one.
        val colors = ArrayList(MenuColor.values().toList())
        val title = getString(R.string.Colors)
        val layoutId = SelectableMenuColorViewHolder.getLayoutId()
        for (color in colors) {
            if (color.name.equals(viewModel.giftCard.getColor().toLowerCase())) {
                val fragment = SelectorFragment.newSingleInstance(title, layoutId,
                        SelectableMenuColorViewHolder::class.java, colors, color, this)
                (hostFragment)?.showFragment(fragment)
                pendingSelection = COLOR_MODE
                return
            }
        }
        // Reached only when the stored color names no MenuColor constant.
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    /**
     * Deselection and the end of a selection leave the card untouched; only optionSelected applies
     * a choice.
     */
    override fun onItemDeselected(o: Any?, i: Int) {
    }

    override fun onSelectionFinished(choices: ArrayList<*>?, extras: ArrayList<*>?) {
    }

    /**
     * Dispatches on the last selector opened. For example, after showColorSelector, picking a
     * MenuColor stores its name as the card's color and sets `changed`. While pendingSelection is
     * still empty, a call does nothing. The mode is never cleared, so later calls apply to the
     * last selector opened.
     */
    override fun optionSelected(item: Any?, i: Int) {
        if (pendingSelection == COLOR_MODE) {
            viewModel.giftCard.setColor((item as MenuColor).name)
        } else if (pendingSelection == CATEGORY_MODE) {
            viewModel.giftCard.setCategoryId((item as MenuCategory).categoryId)
        }
        if (pendingSelection.isNotEmpty()) {
            changed = true
        }
    }

}
