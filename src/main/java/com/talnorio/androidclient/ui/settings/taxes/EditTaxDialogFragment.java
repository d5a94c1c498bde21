/*
 * A dialog that creates or edits one tax, covering its name, rate, pricing type and where it
 * applies (dine-in and to-go categories, and keypad items). onCreate looks up the tax from the
 * "tax" argument and builds a TaxViewModel through a factory scoped to the parent fragment. The
 * views read from that model, and rate and type edits go into it at once, while the name is copied
 * in only on save. Cancel, Done and the unsaved-changes prompt all decide whether to close, ask or
 * validate by comparing the form with the model's tax and its dirty flag. Category rows push
 * EditTaxCategoriesFragment onto the host.
 */
package com.talnorio.androidclient.ui.settings.taxes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.dataview.TitleDescriptionDataView;
import com.talnorio.androidclient.ui.keyboard.CurrencyPercentWrapper;

import java.math.BigDecimal;
import java.util.Objects;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import unnamed.AppData;
import unnamed.DialogButton;
import unnamed.Logger;
import unnamed.NavDialogFragment;
import unnamed.SizedDialogFragment;
import unnamed.TaxViewModel;
import unnamed.TaxViewModelFactory;
import unnamed.TitleDescriptionData;
import unnamed.UiEnums;

public class EditTaxDialogFragment extends SizedDialogFragment {

  @BindView(R.id.edit_tax_nav_header) NavHeader navHeader;
  @BindView(R.id.edit_tax_tax_name) TextInputEditText taxNameEdit;
  @BindView(R.id.edit_tax_tax_rate) CurrencyPercentWrapper currencyPercentWrapper;
  @BindView(R.id.edit_tax_tax_types_recycler_view) RecyclerView taxTypesRecyclerView;
  @BindView(R.id.edit_tax_applied_categories_recycler_view) RecyclerView appliedCategoriesRecyclerView;
  @BindView(R.id.edit_tax_delete_button) TextView deleteButton;

  public EditTaxDialogFragment() {
  }

  public TaxViewModel getViewModel() {
    return (TaxViewModel) super.getViewModel();
  }

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    // -1 means no id was supplied; with no arguments the tax stays null and the factory receives
    // null.
    long id = -1;
    if (getArguments() != null) {
      id = getArguments().getLong("tax");
    }

    Tax tax = null;
    if (id != -1) {
      tax = talnorio.getInstance().getMenuRegistry().findTaxById(id);
    }

    TaxViewModelFactory view_model_factory = new TaxViewModelFactory(talnorio.getInstance(), tax);
    // Scoped to the parent fragment, so other fragments under the same parent can fetch this
    // instance and it outlives this dialog's own instance.
    setViewModel(new ViewModelProvider(getParentFragment(), view_model_factory).get(TaxViewModel.class));
  }

  // -----------

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    return inflater.inflate(R.layout.edit_tax_dialog_fragment, container, false);
  }

  /**
   * Overridden with an empty body, so the base class's focus handling is skipped for this dialog.
   */
  @Override
  public void setupFocusListeners( View view ) {
  }

  @Override
  public void onViewCreated( View view, Bundle savedInstanceState ) {
    super.onViewCreated( view, savedInstanceState );

    taxTypesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    taxTypesRecyclerView.setAdapter(new TaxTypeAdapter());

    appliedCategoriesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    appliedCategoriesRecyclerView.setAdapter(new EditTaxDialogFragment.AppliedOptionsAdapter());

    // Four decimal places for the rate, so a value such as 8.8750 can be entered.
    currencyPercentWrapper.getPercentEditText().setDecimalDigits(4);
    // Each rate change is written to the model right away; only the name waits for save.
    currencyPercentWrapper.setOnAmountChangedListener( amount -> onTaxRateChanged(amount));

    // Called after both adapters are attached, because updateView fills the header and fields from
    // the model.
    updateView();
  }

  private void onTaxRateChanged( BigDecimal amount ) {
    getViewModel().setTaxRate(amount);
  }

  private void updateView() {
    navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
    navHeader.addLeftAction(NavHeader.ActionType.Text, R.string.Cancel, v -> onCancelClicked(v));
    navHeader.addRightSaveButton( v -> onDoneClicked(v));


    // EU merchants get VAT wording and others get Tax wording; the same region check picks the
    // title and the rate hints.
    int stringid = AppData.getRegion() == AppData.Region.EU ? R.string.VATName : R.string.TaxName;
    taxNameEdit.setHint(getString(stringid));

    // A new tax starts with an empty name and no delete button; an existing tax shows its name as
    // the title and in the field.
    if (getViewModel().isNew()) {
      stringid = AppData.getRegion() == AppData.Region.EU ? R.string.NewVAT : R.string.NewTax;
      navHeader.setCenterTitleText(getString(stringid));

      taxNameEdit.setText("");
      deleteButton.setVisibility(View.GONE);
    } else {
      navHeader.setCenterTitleText(getViewModel().getTax().getTaxName());

      taxNameEdit.setText(getViewModel().getTax().getTaxName());
      deleteButton.setVisibility(View.VISIBLE);
    }

    updateRateFields();
  }

  private void onCancelClicked(View v) {
    handleCloseRequest();
  }

  private void onDoneClicked(View v) {
    save();
  }

  private void updateRateFields() {

    // The tax type is stored as an int and compared with the ordinal of Percent; any other value
    // is treated as a flat amount.
    boolean isPercent = (getViewModel().getTax().getTaxType() == Tax.TaxType.Percent.ordinal());
    int stringid;

    boolean eu = AppData.getRegion() == AppData.Region.EU;
    if (isPercent) {
      stringid = eu ? R.string.VATPercent : R.string.TaxPercent;
    } else {
      stringid = eu ? R.string.VATFlat : R.string.TaxFlat;
    }

    // Switches the field to currency input for flat taxes and to percent input otherwise.
    currencyPercentWrapper.setCurrency(!isPercent);
    currencyPercentWrapper.setHint(getString(stringid));
    // Reloads the amount from the model, which also runs after a type switch in
    // TaxTypeAdapter.onClick.
    currencyPercentWrapper.setAmount(getViewModel().getTax().getTaxRate());
  }

  // -----------

  @OnClick(R.id.edit_tax_delete_button)
  void deleteTaxTapped() {
	  // Only the Delete button has a handler; Cancel just closes the confirmation.
	  showDialogWithTwoButtons(getString(R.string.ConfirmDeleteTitle), getString(R.string.ConfirmDeleteMessage), new DialogButton(getString(R.string.Delete), ( dialog, which ) -> onDeleteConfirmed(dialog, which)), new DialogButton(getString(R.string.Cancel)));
  }

  private void onDeleteConfirmed( DialogInterface dialog, int which ) {
    EditTaxDialogFragment handler = this;

    // Deletion goes through the view model's updateTax, with this fragment passed as the handler.
    getViewModel().updateTax(handler);
  }

  // -----------

  private void handleCloseRequest() {
    // With nothing changed, Cancel closes at once without a prompt.
    if (!hasChanged()) {
      dismiss();
      return;
    }

    // Save takes the same path as Done, so validation can still fail and keep the dialog open;
    // Discard closes without writing the name; Cancel leaves the dialog as it is.
    showDialogWithThreeButtons(getString(R.string.Alert_Unsaved_Title), getString(R.string.Alert_Unsaved_Msg),
    	new DialogButton(getString(R.string.Save), ( dialog, which ) -> onSaveConfirmed(dialog, which)),
		new DialogButton(getString(R.string.Discard), ( dialog, which ) -> onDiscardConfirmed(dialog, which)),
		new DialogButton(getString(R.string.Cancel)));
  }

  private void onSaveConfirmed( DialogInterface dialog, int which ) {
    save();
  }

  private void onDiscardConfirmed( DialogInterface dialog, int which ) {
    dismiss();
  }

  // -----------

  private boolean hasTaxFieldsChanged() {

    Tax tax = getViewModel().getTax();

    // a tax without a name counts as changed
    if (tax.getTaxName() == null) {
      return true;
    }
    // The untrimmed field text is compared, so a trailing space counts as a change even though
    // save trims it.
    if (!Objects.equals(tax.getTaxName(), taxNameEdit.getText().toString())) {
      return true;
    }

    // compareTo ignores scale, so a rate of 8.5 and a field value of 8.50 count as equal.
    if (tax.getTaxRate().compareTo(currencyPercentWrapper.getAmount()) != 0) {
      return true;
    }

    return false;
  }

  private void save() {
    // Done with no changes just closes, without validating.
    if (!hasChanged()) {
      dismiss();
      return;
    }

    if (!validateInput()) {
      return;
    }

    // The name reaches the model only after validation passes, and it is trimmed first.
    getViewModel().getTax().setTaxName(taxNameEdit.getText().toString().trim());

    EditTaxDialogFragment handler = this;
    getViewModel().saveTax(handler);
  }

  private boolean hasChanged() {
    // The dirty flag covers edits that no form field shows, such as category toggles and the
    // keypad option.
    return hasTaxFieldsChanged() || getViewModel().isDirty();
  }

  private boolean validateInput() {
    if (TextUtils.isEmpty(taxNameEdit.getText().toString().trim())) {
      // The wording here depends on isInclusiveByDefault, not on the region check used for the
      // hints.
      int stringId = getViewModel().isInclusiveByDefault() ? R.string.VATNameRequired : R.string.TaxNameRequired;
      showMessageWithTitle("", getString(stringId));
      return false;
    }

    Predicate<Tax> isDuplicate = tax -> isDuplicateTax(tax);
    // Scans every tax in the menu for a clash; the tax being edited is excluded by id, so saving
    // it under its own name passes.
    if (IterableUtils.find(talnorio.getInstance().getMenuRegistry().getMenu().getTaxes(), isDuplicate) != null) {
      int stringId = getViewModel().isInclusiveByDefault() ? R.string.VATNameExists : R.string.TaxNameExists;
      showMessageWithTitle("", getString(stringId));
      return false;
    }

    Logger.debug("Can save");
    return true;
  }

  private boolean isDuplicateTax( Tax tax ) {
    // A case-sensitive match on the trimmed name with a different id; for example, editing tax id
    // 5 as "State" is blocked when tax id 7 is already named "State".
    return taxNameEdit.getText().toString().trim().equals(tax.getTaxName()) && !Objects.equals(tax.getId(), getViewModel().getTax().getId());
  }


  // -----------

  class TaxTypeAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private TaxTypeAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_description_data_view, parent, false);
      TitleDescriptionDataView viewHolder = new TitleDescriptionDataView(v);
      v.setOnClickListener(this);
      return viewHolder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
      TitleDescriptionDataView vh = (TitleDescriptionDataView) holder;

      UiEnums.ChevronStyle chevron = UiEnums.ChevronStyle.None;
      TitleDescriptionData data;
      int stringid = 0;

      // The row position is used as a TaxOption ordinal; the default branch covers AppliedFlat.
      switch (TaxViewModel.TaxOption.values()[position]) {
        case Applied:
          chevron = getViewModel().getTaxOption() == TaxViewModel.TaxOption.Applied ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None;
          stringid = getViewModel().isInclusiveByDefault() ? R.string.VATAppliedToPrice : R.string.TaxAppliedToPrice;
          break;
        case Inclusive:
          chevron = getViewModel().getTaxOption() == TaxViewModel.TaxOption.Inclusive ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None;
          stringid = getViewModel().isInclusiveByDefault() ? R.string.VATInclusivePricing : R.string.TaxInclusivePricing;
          break;
        default:
          chevron = getViewModel().getTaxOption() == TaxViewModel.TaxOption.AppliedFlat ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None;
          stringid = getViewModel().isInclusiveByDefault() ? R.string.VATFlatRate : R.string.TaxFlatRate;
          break;
      }

      // Every row gets id 0 here; rows are told apart only by their position tag.
      data = new TitleDescriptionData(0, getString(stringid), "", chevron, UiEnums.ThemeMode.LightHighlight);

      vh.setDataItem(data);
      holder.itemView.setTag(position);
    }

    @Override
    public void onClick( View v ) {
      int position = (Integer)v.getTag();
      // Tapping the option that is already chosen does nothing.
      if (getViewModel().getTaxOption().ordinal() == position) {
        return;
      }

      getViewModel().setTaxOption(TaxViewModel.TaxOption.values()[position]);
      // The new type can switch the rate field between percent and currency, so the field is
      // refreshed before the list is redrawn to move the checkmark.
      updateRateFields();

      taxTypesRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getItemCount( ) {
      return getViewModel().getTaxOptions().size();
    }
  }

  // ------------

  class AppliedOptionsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private AppliedOptionsAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_description_data_view, parent, false);
      TitleDescriptionDataView viewHolder = new TitleDescriptionDataView(v);
      v.setOnClickListener(this);
      return viewHolder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
      TitleDescriptionDataView vh = (TitleDescriptionDataView) holder;

      TitleDescriptionData data;

      // The row position is used as a TaxScope ordinal, and getItemCount returns one row per
      // constant.
      switch (TaxViewModel.TaxScope.values()[position]) {
        case DineIn:
          // The description shows the count from countUntaxedCategories for that scope: false for
          // dine-in, true for to-go.
          data = new TitleDescriptionData(position,
            getString(
              talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant() ?
                R.string.Categories_DineIn :
                R.string.Categories_InStore),
            "" + getViewModel().countUntaxedCategories(false),
            UiEnums.ChevronStyle.Chevron,
            UiEnums.ThemeMode.LightHighlight);
          break;
        case ToGo:
          data = new TitleDescriptionData(position,
            getString(
              talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant() ?
                R.string.Categories_ToGo :
                R.string.Categories_PickUp),
            "" + getViewModel().countUntaxedCategories(true),
            UiEnums.ChevronStyle.Chevron,
            UiEnums.ThemeMode.LightHighlight);
          break;
        case Keypad:
          boolean selected = getViewModel().isAppliedToKeypad();
          data = new TitleDescriptionData(position, getString(R.string.ApplyToKeypadItems), "",
            selected ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None,
            UiEnums.ThemeMode.LightHighlight);
          break;
        default:
          data = new TitleDescriptionData(position, getString(R.string.Error), "" + position,
            UiEnums.ChevronStyle.None,
            UiEnums.ThemeMode.LightHighlight);
          break;

      }

      vh.setDataItem(data);
      holder.itemView.setTag(position);
    }

    @Override
    public void onClick( View v ) {
      int position = (Integer)v.getTag();

      switch (TaxViewModel.TaxScope.values()[position]) {
        case DineIn:
        case ToGo:
          // Sets the to-go flag before the categories screen opens, since that screen reads it for
          // its title and its rows.
          getViewModel().setToGo(TaxViewModel.TaxScope.values()[position] == TaxViewModel.TaxScope.ToGo);
          EditTaxCategoriesFragment fragment = new EditTaxCategoriesFragment();
          NavDialogFragment host = getHostFragment();
          // With no host fragment, the tap does nothing.
          if (host != null) {
            host.showFragment(fragment);
          }
          break;
        case Keypad:
          // A tax with no id cannot change its keypad link, so the user is offered a save first;
          // after saving, the keypad option is not toggled automatically.
          if (getViewModel().getTax().getId() == null) {
	          showDialogWithTwoButtons(getString(R.string.Error), getString(R.string.SaveTaxBeforeModifyingAssociations), new DialogButton(getString(R.string.Save), ( dialog, which ) -> onConfirmSave(dialog, which)), new DialogButton(getString(R.string.Cancel)));
            return;
          }

          boolean selected = getViewModel().isAppliedToKeypad();
          getViewModel().setAppliedToKeypad(!selected);
          // Only the keypad row is redrawn, since no other row depends on this flag.
          appliedCategoriesRecyclerView.getAdapter().notifyItemChanged(position);
          break;
        default:
          break;
      }
    }

    private void onConfirmSave( DialogInterface dialog, int which ) {
      // Calls the outer save, so the same change check and validation as Done apply.
      EditTaxDialogFragment.this.save();
    }

    @Override
    public int getItemCount( ) {
      return TaxViewModel.TaxScope.values().length;
    }
  }

}
