/*
 * Dialog screen for creating or editing one order type: its name, color, tax type and required
 * order fields. onCreate takes the order type from the "orderType" argument, or makes a new one
 * when there are no arguments, and gets an OrderTypeViewModel from the host fragment.
 * onViewCreated fills the header, the name field and the list, and updateView rebuilds the list
 * sections from the view model's OrderType whenever a row changes. Row clicks, switch changes, the
 * color selector and typing in the name field all write straight into that shared OrderType and
 * set hasEdits. That flag decides whether Save and Cancel just dismiss, or go through validation,
 * the view model or an unsaved-changes prompt.
 */
package com.talnorio.androidclient.ui.settings.ordertypes;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.common.selector.SelectableMenuColorViewHolder;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import unnamed.AlertDialogs;
import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.MenuColor;
import unnamed.OrderTypeViewModel;
import unnamed.OrderTypeViewModelFactory;
import unnamed.SelectorFragment;
import unnamed.SettingsAdapter;
import unnamed.SettingsSection;
import unnamed.SizedDialogFragment;
import unnamed.SwitchData;
import unnamed.TextHeaderData;
import unnamed.TitleDescriptionData;
import unnamed.UiEnums.ChevronStyle;
import unnamed.UiEnums.ThemeMode;

/**
 * Implements the confirmation-dialog, settings-list and selector callbacks, so it can pass itself
 * as the listener to each of them.
 */
public class EditOrderTypeFragment extends SizedDialogFragment implements AlertDialogs.ConfirmationListener, SettingsAdapter.SettingsAdapterListener, SelectorFragment.SelectorListener {

    //region Row ids
    enum RowId {
        /**
         * The ordinals of these values are used as the ids of the list rows, and onItemClicked and
         * onItemChanged turn them back into RowId, so reordering the values changes which row maps
         * to which action.
         */
        Color,
        DineIn,
        ToGo,
        RequireCustomer,
        RequireTableName,
        RequireGuestCount
    }
    //endregion

    //region View references

    @BindView(R.id.edit_order_type_header)
    NavHeader navHeader;
    @BindView(R.id.edit_order_type_name)
    TextInputEditText editName;
    @BindView(R.id.edit_order_type_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.edit_order_type_delete_button)
    TextViewButton btnDelete;

    //endregion

    private boolean hasEdits = false;
    /**
     * Created in onViewCreated; updateView replaces its whole data set each time.
     */
    private SettingsAdapter adapter;


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No arguments means a new order type; an existing one arrives serialized under
        // "orderType".
        boolean isNew = getArguments() == null;
        OrderType orderType = isNew ? new OrderType() : (OrderType) getArguments().getSerializable("orderType");
        // An existing type starts marked as edited and a new one does not; handleBack and save
        // read this flag to choose between prompting or saving and simply dismissing.
        this.hasEdits = !isNew;
        OrderTypeViewModelFactory factory = new OrderTypeViewModelFactory(talnorio.getInstance(), orderType);
        // The view model comes from the host fragment's store, so it and its OrderType can outlive
        // this dialog; the factory hands it the starting order type.
        setViewModel(ViewModelProviders.of(getHostFragment(), factory).get(OrderTypeViewModel.class));
    }

    @Override
    public OrderTypeViewModel getViewModel() {
        // Narrows the base class's view model to the type set in onCreate.
        return (OrderTypeViewModel) super.getViewModel();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_order_type_fragment, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        OrderType orderType = getViewModel().getOrderType();
        navHeader.setColorScheme(ThemeMode.LightAccent);
        // A type without an id has not been saved yet, so the header shows the generic title
        // instead of a display name.
        navHeader.setCenterTitleText(getViewModel().getOrderType().getId() == null ? getString(R.string.OrderType) :
                getViewModel().getOrderType().getDisplayName());
        navHeader.addLeftAction(NavHeader.ActionType.Text, R.string.Cancel, this::onCancelClick);
        navHeader.addRightSaveButton(this::onSaveClick);
        
        // Setting the text fires the name watcher, which calls afterEditTextInput and sets
        // hasEdits; saving and restoring the flag keeps this fill-in from counting as a user edit.
        boolean hadEdits = hasEdits;
        editName.setText(getViewModel().getOrderType().getName());
        hasEdits = hadEdits;

        // We cannot change name for default types
        editName.setVisibility(orderType.isDefault() ? View.GONE : View.VISIBLE);

        // Default types and types with id 0 cannot be deleted
        btnDelete.setVisibility(orderType.isDefault() || orderType.getId() == null || orderType.getId() == 0 ? View.GONE : View.VISIBLE);

        adapter = new SettingsAdapter(this);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(adapter);

        // Builds the first set of sections, which is why the adapter has to be set on the list
        // before this call.
        updateView();
    }

    //region Callbacks

    private void onCancelClick(View view) {
        handleBack();
    }

    private void onSaveClick(View view) {
        save();
    }


    //endregion

    private void updateView() {
        // Rebuilt from scratch from the current OrderType each time, so the checkmarks and color
        // text follow the latest values. Default types get no tax type section.
        List<SettingsSection> sections = new ArrayList<>();
        sections.add(createColorSection());

        if (!getViewModel().getOrderType().isDefault()) {
            sections.add(createTaxTypeSection());
        }

        sections.add(createSettingsSection());
        adapter.setData(sections);
    }

    private SettingsSection createColorSection() {
        ArrayList<DataItem> items = new ArrayList<>();
        // The color name is shown as the row's description text, and the chevron marks the row as
        // opening the color selector.
        TitleDescriptionData colorData = new TitleDescriptionData(RowId.Color.ordinal(), getString(R.string.Color), getViewModel().getOrderType().getColor(), ChevronStyle.Chevron, ThemeMode.LightHighlight);
        items.add(colorData);

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, "", ThemeMode.LightAccent));
        section.setItems(items);

        return section;
    }

    private SettingsSection createTaxTypeSection() {
        ArrayList<DataItem> items = new ArrayList<>();

        // Tax type 0 is shown as the dine-in (or in-store) row and 1 as the to-go (or pick-up)
        // row; only the row matching the current value gets a checkmark.
        TitleDescriptionData dineInData = new TitleDescriptionData(RowId.DineIn.ordinal(),
                getString(talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant() ? R.string.DineIn : R.string.InStore),
                "",
                getViewModel().getOrderType().getTaxType() == 0 ? ChevronStyle.Checkmark : ChevronStyle.None,
                ThemeMode.LightHighlight);
        items.add(dineInData);

        TitleDescriptionData toGoData = new TitleDescriptionData(RowId.ToGo.ordinal(),
                getString(talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant() ? R.string.ToGo : R.string.PickUp),
                "",
                getViewModel().getOrderType().getTaxType() == 1 ? ChevronStyle.Checkmark : ChevronStyle.None,
                ThemeMode.LightHighlight);
        items.add(toGoData);

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.TaxType), ThemeMode.LightAccent));
        section.setItems(items);

        return section;
    }

    private SettingsSection createSettingsSection() {
        ArrayList<DataItem> items = new ArrayList<>();

        SwitchData orderCustomerData = new SwitchData(RowId.RequireCustomer.ordinal(), getString(R.string.RequireCustomer), getViewModel().getOrderType().isRequireCustomer(), ThemeMode.LightHighlight);
        items.add(orderCustomerData);

        // Table name and guest count switches appear only for restaurant merchants, so for other
        // merchants this section holds just the customer switch.
        if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()) {
            SwitchData requireTableNumber = new SwitchData(RowId.RequireTableName.ordinal(), getString(R.string.RequireTableName), getViewModel().getOrderType().isRequireTableName(), ThemeMode.LightHighlight);
            items.add(requireTableNumber);

            SwitchData requireGuestCount = new SwitchData(RowId.RequireGuestCount.ordinal(), getString(R.string.RequireGuestCount), getViewModel().getOrderType().isRequireGuestCount(), ThemeMode.LightHighlight);
            items.add(requireGuestCount);
        }

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.OrderSettings), ThemeMode.LightAccent));
        section.setItems(items);

        return section;
    }

    /**
     * Rejects an empty name and any name that matches another order type's name, ignoring case.
     * For example "Delivery" is refused when the order manager already has "delivery" under a
     * different id, but passes when that id equals this type's own, so a type can keep its own
     * name. Objects.equals lets a null id be compared.
     */
    private boolean validateName() {
        if (getViewModel().getOrderType().getName().length() == 0) {
            showMessage(getString(R.string.OrderTypeNameRequired));
            return false;
        }

        for (OrderType type : talnorio.getInstance().getOrderManager().getOrderTypes()) {
            if (getViewModel().getOrderType().getName().toLowerCase().equals(type.getName().toLowerCase()) && !Objects.equals(getViewModel().getOrderType().getId(), type.getId())) {
                showMessage(getString(R.string.OrderTypeNameExists));
                return false;
            }
        }
        return true;
    }

    //region SettingsAdapterListener methods

    @Override
    public void onItemSelected( DataItemHolder item) {

    }

    @Override
    public void onItemClicked( DataItemHolder item) {
        // Row ids are RowId ordinals, set in the create*Section methods.
        int index = item.getDataItem().getId();
        RowId rowId = RowId.values()[index];
        switch (rowId) {
            case Color:
                showColorPicker();
                // Color returns early without rebuilding; the rebuild happens in
                // onSelectionFinished, and hasEdits is set in showColorPicker.
                return;
            case ToGo:
                getViewModel().getOrderType().setTaxType(1L);
                break;
            case DineIn:
                getViewModel().getOrderType().setTaxType(0L);
                break;
        }

        // Any other row, including a switch row that is clicked, rebuilds the list and marks the
        // screen as edited.
        updateView();
        hasEdits = true;
    }

    @Override
    public void onItemChanged( DataItemHolder item) {
        int index = item.getDataItem().getId();
        RowId rowId = RowId.values()[index];
        switch (rowId) {
            case RequireCustomer:
                // The holder for these rows is cast to SwitchDataView, so these ids must only be
                // used on switch rows. The new state is read from the switch itself, and no
                // rebuild follows because the switch already shows that state.
                getViewModel().getOrderType().setRequireCustomer(((SwitchDataView)item).getSwitchView().isChecked());
                break;
            case RequireTableName:
                getViewModel().getOrderType().setRequireTableName(((SwitchDataView)item).getSwitchView().isChecked());
                break;
            case RequireGuestCount:
                getViewModel().getOrderType().setRequireGuestCount(((SwitchDataView)item).getSwitchView().isChecked());
                break;
        }

        hasEdits = true;
    }

    //endregion

    //region SelectorListener methods

    private void showColorPicker() {
        List<MenuColor> values = Arrays.asList(MenuColor.values());
        ArrayList<MenuColor> menuColors = new ArrayList<>(values);
        // The stored color name is lowercased before the lookup, which finds the MenuColor to
        // preselect in the single-choice selector.
        String colorName = getViewModel().getOrderType().getColor().toLowerCase();
        MenuColor menuColor = MenuColor.Companion.getColorByName(colorName);
        SelectorFragment selectorFragment =  SelectorFragment.newSingleInstance(getString(R.string.Tags), SelectableMenuColorViewHolder.getLayoutId(), SelectableMenuColorViewHolder.class, menuColors, menuColor, this);

        getHostFragment().showFragment(selectorFragment);

        // Opening the picker counts as an edit even if the user then cancels or keeps the same
        // color.
        hasEdits = true;
    }

    @Override
    public void optionSelected( Object item, int position) {
        // Stores the enum constant's name, which showColorPicker lowercases when it looks the
        // color up again.
        getViewModel().getOrderType().setColor(((MenuColor) item).name());
    }

    @Override
    public void onItemDeselected( Object item, int position) {

    }

    @Override
    public void onSelectionFinished( ArrayList selectedItems,  ArrayList deselectedItems) {
        // Refreshes the color row after the selector closes.
        updateView();
    }

    @Override
    public void onCancelRequested() {
    }

    //endregion

    //region UI events

    private void handleBack() {
        // With edits, the unsaved-changes dialog answers through onSaveRequested or
        // onDiscardRequested.
        if (this.hasEdits) {
            AlertDialogs.showUnsavedChangesDialog(this);
        } else {
            dismiss();
        }
    }

    private void save() {
        // Without edits, Save just closes. With edits, a failed name check leaves the dialog open
        // with its message shown; on success the view model saves and is given this fragment as
        // its listener.
        if (this.hasEdits) {
            if (validateName()) {
                getViewModel().save(this);
            }
        } else {
            dismiss();
        }
    }

    //endregion

    //region Butterknife

    @OnTextChanged(value = R.id.edit_order_type_name, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterEditTextInput(Editable s) {
        // Reads the field rather than the passed Editable and stores the trimmed text, so leading
        // or trailing spaces never reach validateName.
        getViewModel().getOrderType().setName(editName.getText().toString().trim());
        hasEdits = true;
    }

    @OnClick(R.id.edit_order_type_delete_button)
    void deleteTapped() {
        // The confirmation comes back through onDeleteRequested.
        AlertDialogs.showDefaultDeleteDialog(this);
    }

    //endregion

    //region Alert Dialog Listener Methods

    @Override
    public void onDeleteRequested() {
        getViewModel().delete(this);
    }

    @Override
    public void onDeleteCancelRequested() {

    }

    @Override
    public void onSaveRequested() {
        save();
    }

    @Override
    public void onDiscardRequested() {
        // The edits were written straight into the view model's OrderType, and that view model
        // belongs to the host fragment, so it is asked to restore the order type before the dialog
        // closes.
        getViewModel().restoreOrderType();
        dismiss();
    }

    //endregion
}
