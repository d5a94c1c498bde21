/*
 * Edits one service charge in a sized dialog, holding the charge in a view model that the host
 * fragment keeps. onViewCreated fills the header, name field and delete button, then updateView
 * rebuilds a single settings section from the charge's current state. Row clicks open selector
 * fragments and record selectionTarget, so the later selector callbacks know which field to write.
 * Row edits and name typing write straight into the view model's ServiceCharge and set dirty. Save
 * validates and then calls the view model's save, while cancel either dismisses or asks about
 * unsaved changes, whose dialog callbacks revert or save.
 */
package com.talnorio.androidclient.ui.settings.servicecharges;

import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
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
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.model.tax.TaxSetting;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.common.dataview.CustomEditTextDataView;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.common.selector.SelectableOrderTypeViewHolder;
import com.talnorio.androidclient.ui.common.selector.SelectableStringViewHolder;
import com.talnorio.androidclient.ui.common.selector.SelectableTagViewHolder;
import com.talnorio.androidclient.ui.common.selector.SelectableTaxViewHolder;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

import unnamed.AlertDialogs;
import unnamed.AmountType;
import unnamed.CurrencyFormatter;
import unnamed.CustomEditTextViewData;
import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.ServiceChargeViewModel;
import unnamed.ServiceChargeViewModelFactory;
import unnamed.SelectorFragment;
import unnamed.SettingsAdapter;
import unnamed.SettingsSection;
import unnamed.SizedDialogFragment;
import unnamed.SwitchData;
import unnamed.TitleDescriptionData;
import unnamed.UiEnums;

public class EditServiceChargeFragment extends SizedDialogFragment
        implements AlertDialogs.ConfirmationListener, SettingsAdapter.SettingsAdapterListener, SelectorFragment.SelectorListener {

    @BindView(R.id.edit_service_charge_header)
    NavHeader navHeader;
    @BindView(R.id.edit_service_charge_name)
    TextInputEditText editName;
    @BindView(R.id.edit_service_charge_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.edit_service_charge_delete_button)
    TextViewButton btnDelete;

    /**
     * Each constant's ordinal is used as the row's item id in updateView. onItemClicked and
     * onItemChanged turn the id back into a constant with values()[id], so the ids and the
     * constant order must stay in step.
     */
    enum ServiceChargeSetting {
        ChannelType, Type, Value, Taxes, ApplyToEmployee, AdminApproval, Automatic,
        Auto_GuestCount, Auto_OrderType, Auto_Tags, Auto_SubTotal_Greater, Auto_SubTotal_LessThan
    }

    /**
     * Records which selector is open, so that optionSelected, onItemDeselected and
     * onSelectionFinished write the result to the right field.
     */
    enum SelectionTarget {
        Channel, Type, Taxes, OrderTypes, Tags
    }

    private SettingsAdapter adapter;

    /**
     * Set by any row click, any row change and any name edit. cancelEdit reads it to decide
     * whether to ask about unsaved changes, and saveChanges reads it to decide whether an existing
     * charge needs saving.
     */
    private boolean dirty = false;

    /**
     * Null until the first selector opens, and every selector callback does nothing while it is
     * null.
     */
    private SelectionTarget selectionTarget;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // With no arguments the factory gets a null charge.
        ServiceCharge serviceCharge = null;
        if (getArguments() != null) {
            serviceCharge = (ServiceCharge) getArguments().getSerializable("serviceCharge");
        }
        ServiceChargeViewModelFactory viewModelFactory = new ServiceChargeViewModelFactory(talnorio.getInstance(), serviceCharge);
        // The view model is owned by the host fragment, so ViewModelProviders returns the existing
        // instance when one is already stored there. The factory, and with it the charge argument,
        // is only used when no instance exists yet.
        setViewModel(ViewModelProviders.of(getHostFragment(), viewModelFactory).get(ServiceChargeViewModel.class));
    }

    /**
     * Narrows the superclass's view model, which onCreate sets, to the service-charge type.
     */
    public ServiceChargeViewModel getViewModel() {
        return (ServiceChargeViewModel) super.getViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.edit_service_charge_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
        // A charge with a null id is new and gets the generic title; an existing charge shows its
        // own name.
        navHeader.setCenterTitleText(getViewModel().getServiceCharge().getId() == null ? getString(R.string.ServiceCharge) : getViewModel().getServiceCharge().getName());
        navHeader.addLeftAction(NavHeader.ActionType.Text, R.string.Cancel, this::onCancelTapped);
        navHeader.addRightSaveButton(this::onSaveTapped);

        // setText fires the text watcher, which stores the trimmed name and sets dirty. Saving and
        // restoring dirty keeps the mere display of the name from counting as an edit.
        boolean wasDirty = dirty;
        editName.setText(getViewModel().getServiceCharge().getName());
        dirty = wasDirty;

        adapter = new SettingsAdapter(this);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(adapter);

        // Delete is offered only for a charge that already has an id.
        btnDelete.setVisibility(getViewModel().getServiceCharge().getId() != null ? View.VISIBLE : View.GONE);

        updateView();
    }

    private void onCancelTapped(View v) {
        cancelEdit();
    }

    private void onSaveTapped(View v) {
        saveChanges();
    }

    /**
     * Returns the same view model as getViewModel, typed as Object.
     */
    @Override
    public Object getViewModel15() {
        return getViewModel();
    }

    /**
     * Rebuilds the whole list from the charge each time it is called, so rows appear or vanish to
     * match the current type, flags and merchant kind.
     */
    private void updateView() {
        ArrayList<SettingsSection> sections = new ArrayList<>();
        ArrayList<DataItem> sectionItems = new ArrayList<>();

        if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()) {
            // The description is looked up by resource name, so channel type 1 shows the string
            // named SCh_ChannelType_1.
            sectionItems.add(new TitleDescriptionData(ServiceChargeSetting.ChannelType.ordinal(), getString(R.string.SCh_ChannelType),
                    getString("SCh_ChannelType_" + getViewModel().getServiceCharge().getChannelType()), UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight));
        }
        Integer type = getViewModel().getServiceCharge().getServiceChargeType();
        sectionItems.add(new TitleDescriptionData(ServiceChargeSetting.Type.ordinal(), getString(R.string.Type),
                getString("SCh_Type_" + type), UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight));
        // A variable charge gets no Value row and no Automatic switch. A percent charge takes a
        // percent, any other type a currency amount.
        if (type != ServiceCharge.SERVICE_CHARGE_TYPE_VARIABLE) {
            AmountType amountType = type == ServiceCharge.SERVICE_CHARGE_TYPE_PERCENT ? AmountType.Percent : AmountType.Currency;
            sectionItems.add(new CustomEditTextViewData(amountType, ServiceChargeSetting.Value.ordinal(), getString(R.string.Value),
                    getViewModel().getServiceCharge().getRate()).toItem());
        }
        // The Taxes row shows no summary; the selected taxes are visible only in its selector.
        sectionItems.add(new TitleDescriptionData(ServiceChargeSetting.Taxes.ordinal(), getString(R.string.Taxes), "", UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight));
        // Don't show for retail.
        if (!talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
            // The switch is on when the reporting type is 0. onItemChanged writes back 0 for on
            // and 1 for off.
            sectionItems.add(new SwitchData(ServiceChargeSetting.ApplyToEmployee.ordinal(), getString(R.string.SCh_AppliedToEmployee),
                    getViewModel().getServiceCharge().getReportingType() == 0, UiEnums.ThemeMode.LightHighlight));
        }
        sectionItems.add(new SwitchData(ServiceChargeSetting.AdminApproval.ordinal(), getString(R.string.SCh_AdminApproval),
                getViewModel().getServiceCharge().getSettingsMeta().requireAdminApproval(), UiEnums.ThemeMode.LightHighlight));
        if (type != ServiceCharge.SERVICE_CHARGE_TYPE_VARIABLE) {
            sectionItems.add(new SwitchData(ServiceChargeSetting.Automatic.ordinal(), getString(R.string.SCh_Automatic), getViewModel().getServiceCharge().isAutomatic(), UiEnums.ThemeMode.LightHighlight));
        }
        // Keyed on the stored flag, not the type. optionSelected clears the flag when the variable
        // type is picked.
        if (getViewModel().getServiceCharge().isAutomatic()) {
            if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()) {
                // The minimum guest count is shown as a numeric amount. onItemChanged stores its
                // longValue, so a typed 2.7 is kept as 2.
                sectionItems.add(new CustomEditTextViewData(AmountType.Numeric, ServiceChargeSetting.Auto_GuestCount.ordinal(), getString(R.string.SCh_GuestCount),
                        new BigDecimal(getViewModel().getServiceCharge().getMinGuests().longValue())).toItem());
                sectionItems.add(new TitleDescriptionData(ServiceChargeSetting.Auto_OrderType.ordinal(), getString(R.string.SCh_OrderType),
                        getViewModel().getServiceCharge().getOrderTypesString(), UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight));
            }
            // Shows only how many tags are attached, for example "3".
            sectionItems.add(new TitleDescriptionData(ServiceChargeSetting.Auto_Tags.ordinal(), getString(R.string.SCh_Tags),
                    "" + getViewModel().getServiceCharge().getTags().size(), UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight));
            sectionItems.add(new CustomEditTextViewData(AmountType.Currency, ServiceChargeSetting.Auto_SubTotal_Greater.ordinal(), getString(R.string.SCh_SubtotalGreater),
                    getViewModel().getServiceCharge().getSettingsMeta().getSubtotalGreaterThan()).toItem());
            sectionItems.add(new CustomEditTextViewData(AmountType.Currency, ServiceChargeSetting.Auto_SubTotal_LessThan.ordinal(), getString(R.string.SCh_SubtotalLesser),
                    getViewModel().getServiceCharge().getSettingsMeta().getSubtotalLessThan()).toItem());
        }

        SettingsSection section = new SettingsSection();
        section.setItems(sectionItems);
        sections.add(section);

        adapter.setData(sections);

        // Allows 60 dp per row plus one extra row, so 8 rows give (8 + 1) * 60 = 540 dp.
        int height = (sectionItems.size() + 1) * 60;
        setListHeight(height);
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false.
     */
    private boolean validate() {
        // Typed names are stored trimmed, so a name of only spaces counts as empty here.
        if (getViewModel().getServiceCharge().getName().length() == 0) {
            showMessage(getString(R.string.ServiceChargeNameRequired));
            return false;
        }

        // Names are compared case-insensitively with every charge in the menu. A menu charge whose
        // id equals the edited charge's id is skipped, so an existing charge does not clash with
        // its own saved name.
        for (ServiceCharge serviceCharge : talnorio.getInstance().getMenuRegistry().getMenu().getServiceCharges()) {
            if (getViewModel().getServiceCharge().getName().toLowerCase().equals(serviceCharge.getName().toLowerCase())
                    && !Objects.equals(getViewModel().getServiceCharge().getId(), serviceCharge.getId())) {
                showMessage(getString(R.string.ServiceChargeNameExists));
                return false;
            }
        }

        // An automatic charge at a restaurant must have at least one order type.
        if (getViewModel().getServiceCharge().isAutomatic() && talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()
                && getViewModel().getServiceCharge().getSettingsMeta().getOrderTypeIds().isEmpty()) {
            showMessage(getString(R.string.NoOrderTypes));
            return false;
        }

        return true;
    }

    @Override
    public void onItemClicked(DataItemHolder dataItemHolder) {
        // Maps the row id back to its setting, for example id 3 gives Taxes.
        ServiceChargeSetting setting = ServiceChargeSetting.values()[dataItemHolder.getDataItem().getId()];
        switch (setting) {
            case ChannelType:
                showChannelTypeSelector();
                break;
            case Type:
                showTypeSelector();
                break;
            case Taxes:
                showTaxSelector();
                break;
            case Auto_OrderType:
                showOrderTypeSelector();
                break;
            case Auto_Tags:
                showTagSelector();
                break;
        }
        // dirty is set for every clicked row, including those with no case above.
        dirty = true;
    }

    @Override
    public void onItemSelected(DataItemHolder dataItemHolder) {

    }

    /**
     * Copies the row's new value into the charge. Only Automatic rebuilds the list, since it adds
     * or removes the automatic rows.
     */
    @Override
    public void onItemChanged(DataItemHolder dataItemHolder) {

        ServiceChargeSetting setting = ServiceChargeSetting.values()[dataItemHolder.getDataItem().getId()];
        switch (setting) {
            case Value:
                CustomEditTextDataView editTextDataView = (CustomEditTextDataView) dataItemHolder;
                BigDecimal amount = editTextDataView.getAmount();
                getViewModel().getServiceCharge().setRate(amount);
                break;
            case ApplyToEmployee:
                SwitchDataView switchDataView = (SwitchDataView) dataItemHolder;
                // The reverse of the mapping used when the switch is built: on is 0, off is 1.
                getViewModel().getServiceCharge().setReportingType(switchDataView.getSwitchView().isChecked() ? 0 : 1);
                break;
            case AdminApproval:
                switchDataView = (SwitchDataView) dataItemHolder;
                boolean bool = switchDataView.getSwitchView().isChecked();
                getViewModel().getServiceCharge().getSettingsMeta().setRequireAdminApproval(bool);
                break;
            case Automatic:
                switchDataView = (SwitchDataView) dataItemHolder;
                getViewModel().getServiceCharge().setAutomatic(switchDataView.getSwitchView().isChecked());
                updateView();
                break;
            case Auto_GuestCount:
                editTextDataView = (CustomEditTextDataView) dataItemHolder;
                getViewModel().getServiceCharge().setMinGuests(editTextDataView.getAmount().longValue());
                break;
            case Auto_SubTotal_Greater:
                editTextDataView = (CustomEditTextDataView) dataItemHolder;
                getViewModel().getServiceCharge().getSettingsMeta().setSubtotalGreaterThan(editTextDataView.getAmount());
                break;
            case Auto_SubTotal_LessThan:
                editTextDataView = (CustomEditTextDataView) dataItemHolder;
                getViewModel().getServiceCharge().getSettingsMeta().setSubtotalLessThan(editTextDataView.getAmount());
                break;
        }
        dirty = true;
    }

    private void setListHeight(int heightInDps) {
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Converts dp to pixels with the display density, so 540 dp at a density of 2.0 gives 1080
        // px.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDps, getResources().getDisplayMetrics());
        recyclerView.setLayoutParams(params);
    }

    /**
     * The options are listed in index order 0 to 2, so the index that optionSelected receives is
     * stored directly as the channel type.
     */
    private void showChannelTypeSelector() {
        ArrayList<String> optionStrings = new ArrayList<>();
        optionStrings.add(getString(R.string.SCh_ChannelType_0));
        optionStrings.add(getString(R.string.SCh_ChannelType_1));
        optionStrings.add(getString(R.string.SCh_ChannelType_2));
        // The current value is resolved the same way as the row text, so it matches one of the
        // option strings.
        String selectedValue = getString("SCh_ChannelType_" + getViewModel().getServiceCharge().getChannelType());
        SelectorFragment selectorFragment = SelectorFragment.newSingleInstance(getString(R.string.SCh_ChannelType), SelectableStringViewHolder.getLayoutId(), SelectableStringViewHolder.class, optionStrings, selectedValue, this);
        getHostFragment().showFragment(selectorFragment);
        selectionTarget = SelectionTarget.Channel;
    }

    /**
     * As with channels, the option position is the service charge type that optionSelected stores.
     */
    private void showTypeSelector() {
        ArrayList<String> optionStrings = new ArrayList<>();
        optionStrings.add(getString(R.string.SCh_Type_0));
        // This option is formatted with the currency symbol.
        optionStrings.add(getString(R.string.SCh_Type_1, CurrencyFormatter.getCurrencySymbol()));
        optionStrings.add(getString(R.string.SCh_Type_2));
        String selectedValue = getString("SCh_Type_" + getViewModel().getServiceCharge().getServiceChargeType());
        SelectorFragment selectorFragment = SelectorFragment.newSingleInstance(getString(R.string.Type), SelectableStringViewHolder.getLayoutId(), SelectableStringViewHolder.class, optionStrings, selectedValue, this);
        getHostFragment().showFragment(selectorFragment);
        selectionTarget = SelectionTarget.Type;
    }

    /**
     * Preselects the taxes whose settings are enabled and not deleted, matched to menu taxes by
     * id. A setting whose tax id is not in the menu is left out.
     */
    private void showTaxSelector() {
        ArrayList<Tax> activeTaxes = new ArrayList<>();
        for (TaxSetting setting : getViewModel().getServiceCharge().getTaxSettings()) {
            if (setting.isEnabled() && !setting.isDeleted()) {
                for (Tax tax : talnorio.getInstance().getMenuRegistry().getMenu().getTaxes()) {
                    if (tax.getId().equals(setting.getTaxId())) {
                        activeTaxes.add(tax);
                        break;
                    }
                }
            }
        }
        // Multi-select over all menu taxes. Each toggle arrives separately through optionSelected
        // or onItemDeselected, not through onSelectionFinished.
        SelectorFragment selectorFragment = SelectorFragment.newMultiInstance(getString(R.string.Taxes), SelectableTaxViewHolder.getLayoutId(),
                SelectableTaxViewHolder.class, talnorio.getInstance().getMenuRegistry().getMenu().getTaxes(), activeTaxes, false, this);
        getHostFragment().showFragment(selectorFragment);
        selectionTarget = SelectionTarget.Taxes;
    }

    /**
     * Preselects the charge's current order types. The full chosen list comes back in
     * onSelectionFinished.
     */
    private void showOrderTypeSelector() {

        SelectorFragment selectorFragment = SelectorFragment.newMultiInstance(getString(R.string.OrderTypes), SelectableOrderTypeViewHolder.getLayoutId(), SelectableOrderTypeViewHolder.class,
                talnorio.getInstance().getMenuRegistry().getMenu().getOrderTypes(), getViewModel().getServiceCharge().getOrderTypes(), false, this);
        getHostFragment().showFragment(selectorFragment);
        selectionTarget = SelectionTarget.OrderTypes;
    }

    /**
     * Preselects the charge's current tags. The full chosen list comes back in
     * onSelectionFinished.
     */
    private void showTagSelector() {
        SelectorFragment selectorFragment = SelectorFragment.newMultiInstance(getString(R.string.Tags), SelectableTagViewHolder.getLayoutId(), SelectableTagViewHolder.class,
                talnorio.getInstance().getMenuRegistry().getMenu().getTags(), getViewModel().getServiceCharge().getTags(), false, this);
        getHostFragment().showFragment(selectorFragment);
        selectionTarget = SelectionTarget.Tags;
    }

    private void cancelEdit() {
        // The unsaved-changes dialog answers through onSaveRequested, onDiscardRequested or
        // onCancelRequested.
        if (dirty) {
            AlertDialogs.showUnsavedChangesDialog(this);
        } else {
            dismiss();
        }
    }

    private void saveChanges() {
        // An existing, unedited charge just closes without validating or saving. A new charge is
        // always validated and saved, even if untouched.
        if (!dirty && getViewModel().getServiceCharge().getId() != null) {
            dismiss();
        } else {
            if (validate()) {
                getViewModel().save(this);
            }
        }
    }

    @OnTextChanged(R.id.edit_service_charge_name)
    void afterEditTextInput(Editable editable) {
        getViewModel().getServiceCharge().setName(editName.getText().toString().trim());
        dirty = true;
    }

    @OnClick(R.id.edit_service_charge_delete_button)
    void deleteTapped() {
        // A confirmed delete arrives in onDeleteRequested.
        AlertDialogs.showDefaultDeleteDialog(this);
    }

    @Override
    public void onCancelRequested() {

    }

    /**
     * Goes through saveChanges, so choosing save in the unsaved-changes dialog is still validated.
     */
    @Override
    public void onSaveRequested() {
        saveChanges();
    }

    @Override
    public void onDiscardRequested() {
        // Reverts the view model's changes before closing, because the view model outlives this
        // dialog in the host fragment.
        getViewModel().revertChanges();
        dismiss();
    }

    @Override
    public void onDeleteRequested() {
        getViewModel().delete(this);
    }

    @Override
    public void onDeleteCancelRequested() {

    }

    /**
     * How index is read depends on selectionTarget: for Channel and Type it is the option position
     * in the string lists built by the show methods, while for Taxes only the tax object o is
     * used.
     */
    @Override
    public void optionSelected(Object o, int index) {
        if (selectionTarget == SelectionTarget.Channel) {
            getViewModel().getServiceCharge().setChannelType(index);
        }
        if (selectionTarget == SelectionTarget.Type) {
            getViewModel().getServiceCharge().setServiceChargeType(index);
            // A variable charge cannot be automatic, so the flag is cleared here.
            if (index == ServiceCharge.SERVICE_CHARGE_TYPE_VARIABLE) {
                getViewModel().getServiceCharge().setAutomatic(false);
            }
        }
        if (selectionTarget == SelectionTarget.Taxes) {
            Tax tax = (Tax) o;
            setTaxEnabled(tax, true);
        }
    }

    @Override
    public void onItemDeselected(Object o, int index) {
        if (selectionTarget == SelectionTarget.Taxes) {
            Tax tax = (Tax) o;
            setTaxEnabled(tax, false);
        }
    }

    /**
     * Only order types and tags are handled here; taxes are applied one toggle at a time.
     */
    @Override
    public void onSelectionFinished(ArrayList selectedItems, ArrayList deselectedItems) {
        if (selectionTarget == SelectionTarget.OrderTypes) {
            getViewModel().getServiceCharge().setOrderTypes(selectedItems);
        }
        if (selectionTarget == SelectionTarget.Tags) {
            getViewModel().getServiceCharge().setTags(selectedItems);
        }
    }

    /**
     * Looks up an existing setting with indexOf, using a probe that carries only the tax id. If
     * none is found, the probe itself is appended and becomes the stored setting. Enabled and
     * deleted are always set as opposites, so deselecting a tax keeps its entry but marks it
     * deleted.
     */
    private void setTaxEnabled(Tax tax, boolean enabled) {
        TaxSetting taxSetting = new TaxSetting();
        taxSetting.setTaxId(tax.getId());
        int index = getViewModel().getServiceCharge().getTaxSettings().indexOf(taxSetting);
        if (index == -1) {
            getViewModel().getServiceCharge().getTaxSettings().add(taxSetting);
        } else {
            taxSetting = getViewModel().getServiceCharge().getTaxSettings().get(index);
        }
        taxSetting.setIsEnabled(enabled);
        taxSetting.setIsDeleted(!enabled);
    }
}
