/*
 * Edits, creates or deletes one printer inside a dialog that sits in another fragment. The printer
 * arrives as a serialized argument. A null identifier marks it as new; otherwise a backup copy is
 * taken so a discard can restore it. The view shows name, IP and model fields above a settings
 * list whose row ids are SettingItem ordinals. Tapping a row opens a picker or an advanced screen,
 * and picker results return through the SelectorListener callbacks, read according to
 * selectedSetting. Save sends the printer to PrinterApi, as an add or an edit depending on
 * isNewPrinter; on success the returned printer replaces the local one, the delegate is notified
 * and the dialog closes.
 */
package com.talnorio.androidclient.ui.settings.printers;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.selector.SelectableCategoryAssignmentViewHolder;
import com.talnorio.androidclient.ui.common.selector.SelectableStringViewHolder;
import com.talnorio.androidclient.ui.common.selector.SelectableTagViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import unnamed.AlertDialogs;
import unnamed.AppException;
import unnamed.BaseResponse;
import unnamed.CategoryAssignment;
import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.DialogParams;
import org.greenrobot.eventbus.EventBus;
import unnamed.Logger;
import unnamed.PrinterAdvancedSettingsFragment;
import unnamed.PrinterApi;
import unnamed.PrinterInfo;
import unnamed.PrinterListResponse;
import unnamed.PrinterModifierSettingsFragment;
import unnamed.ReceiptPrinter;
import unnamed.SelectorFragment;
import unnamed.SettingsAdapter;
import unnamed.SettingsSection;
import unnamed.SizedDialogFragment;
import unnamed.TagApi;
import unnamed.TextHeaderData;
import unnamed.ThreadUtil;
import unnamed.TitleDescriptionData;
import unnamed.UiEnums.ChevronStyle;
import unnamed.UiEnums.ThemeMode;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPrinterDialogFragment extends SizedDialogFragment implements AlertDialogs.ConfirmationListener,
    SettingsAdapter.SettingsAdapterListener, SelectorFragment.SelectorListener {

  /**
   * Bundle key that createArguments writes and readArguments reads back.
   */
  private static final String ARG_PRINTER = "ARG_PRINTER";

  /**
   * Each settings row's DataItem id is a constant's ordinal, and onItemClicked indexes values()
   * with that id, so rows and clicks stay matched only while both go through this enum.
   */
  enum SettingItem {
    FontSize,
    Categories,
    Tags,
    AdvancedOrderTicket,
    AdvancedCustomerReceipt
  }

  /**
   * Model names for the model popup; onModelSelected uses the clicked list position as an index
   * into this same array.
   */
  private static final String printerModels[] = new String[]{
      "SP700",
      "TSP100",
      "TSP650",
      "SMT300",
      "TM-T88V",
      "TM-T88V-i",
      "TM-T20II",
      "TM-m30",
      "TM-L90",
      "TM-U220"
  };

  /**
   * Stores the printer as a Serializable argument; a printer whose identifier is null opens the
   * dialog in new-printer mode.
   */
  public static Bundle createArguments(PrinterInfo printerInfo) {

    Bundle bundle = new Bundle();
    bundle.putSerializable(ARG_PRINTER, printerInfo);

    return bundle;
  }

  /**
   * Implemented by the fragment two levels above this dialog; onPrinterChanged is called after a
   * save or delete succeeds.
   */
  public interface EditPrinterDelegate extends Serializable {
    void onPrinterChanged();
  }

  @BindView(R.id.edit_printer_dialog_header) NavHeader navHeader;
  @BindView(R.id.edit_printer_edit_text_name) TextInputEditText editName;
  @BindView(R.id.edit_printer_edit_text_ip) TextInputEditText editIPAddress;
  @BindView(R.id.edit_printer_button_delete) Button buttonDelete;
  @BindView(R.id.edit_printer_model_text) TextView textModelName;

  private PrinterInfo printer;
  /**
   * Snapshot of an existing printer, restored into printer by onDiscardRequested; it stays null
   * for a new printer, so every use is guarded by isNewPrinter.
   */
  private PrinterInfo printerBackup;
  private boolean isNewPrinter;
  private EditPrinterDelegate delegate;
  private SettingsAdapter optionAdapter;
  /**
   * Set by any name or IP edit and forced true for a new printer; it decides whether going back
   * asks about unsaved changes.
   */
  private boolean hasChanges;
  /**
   * Last picker opened, so optionSelected and onSelectionFinished know how to read the items they
   * receive.
   */
  private SettingItem selectedSetting;
  /**
   * Tags as last confirmed with the server; onSelectionFinished removes these from the added list
   * so only new tags are sent.
   */
  private ArrayList<Tag> selectedTags;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Arguments are read here so printer and isNewPrinter are set before onViewCreated uses them.
    readArguments();
    resolveDelegate();
  }

  private void resolveDelegate() {

    // The delegate is the parent fragment's own parent
    Fragment target = getParentFragment();
    // With no parent fragment the delegate stays null; a grandparent that does not implement
    // EditPrinterDelegate throws instead.
    if (target == null) return;

    Fragment fragment = target.getParentFragment();
    if (!(fragment instanceof EditPrinterDelegate)) {
      throw new IllegalStateException("Must implement EditPrinterDelegate");
    } else {
      delegate = (EditPrinterDelegate) fragment;
    }
  }

  private void readArguments() {

    Bundle bundle = getArguments();
    if (bundle == null) return;

    Serializable data = bundle.getSerializable(ARG_PRINTER);
    // printer is only set when the argument really is a PrinterInfo.
    if (data instanceof PrinterInfo) {
      setPrinter((PrinterInfo) data);
    }
  }

  private void setPrinter(PrinterInfo printer) {

    this.printer = printer;
    // A null identifier means the server has not stored this printer yet, so no backup is made for
    // it.
    isNewPrinter = printer.getIdentifier() == null;

    if (!isNewPrinter) {
      printerBackup = new PrinterInfo();
      printer.copyTo(printerBackup);
    }

    // A separate list, so later changes to the printer's tag list do not change this baseline.
    selectedTags = new ArrayList<>(printer.getTags());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.edit_printer_dialog, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    optionAdapter = new SettingsAdapter(this);

    RecyclerView settingsList = view.findViewById(R.id.edit_printer_sub_options);
    settingsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
    settingsList.setAdapter(optionAdapter);

    updateHeader();
    updateView();

    // Set after updateView because its setText calls fire the text watchers, which would otherwise
    // leave hasChanges true for an unedited existing printer.
    hasChanges = isNewPrinter;
  }

  private void updateHeader() {

    navHeader.setColorScheme(ThemeMode.LightAccent);
    // A new printer has no name yet, so the header shows a fixed string instead.
    String title = isNewPrinter ? getString(R.string.NewPrinter) : printer.getPrinterName();

    navHeader.setCenterTitleText(title);
    navHeader.addLeftBackButton(this::onBackTapped);
    navHeader.addRightSaveButton(this::onSaveTapped);
  }

  private void onBackTapped(View view) {
    confirmDismiss();
  }

  private void onSaveTapped(View view) {
    onSave();
  }

  // region Methods that update view

  private void updateView() {

    editIPAddress.setText(printer.getIpAddress());

    if (!isNewPrinter) {
      editName.setText(printer.getPrinterName());

      boolean isIpHidden = printer.isBluetooth() || printer.isStationPrinter();
      editIPAddress.setVisibility(isIpHidden ? View.GONE : View.VISIBLE);
      textModelName.setText(printer.getModelName());
      buttonDelete.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the button's space in the layout.
      buttonDelete.setVisibility(View.INVISIBLE);
    }

    updateSections();
  }

  private void updateSections() {

    ArrayList<SettingsSection> sections = new ArrayList<>();

    // Font settings first, the order ticket section only for restaurant merchants, then receipt
    // settings; the adapter's data is replaced as a whole each time.
    sections.add(buildFontSection());

    if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()) {
      sections.add(buildOrderTicketSection());
    }

    sections.add(buildReceiptSection());

    optionAdapter.setData(sections);
  }

  private String getFontSizeLabel() {

    // Falls back to an empty string when the size matches none of the three cases, and then the
    // font picker has no preselected label.
    switch (printer.getTextSize()) {

      case Small:
        return getString(R.string.Small);

      case Medium:
        return getString(R.string.Medium);

      case Large:
        return getString(R.string.Large);
    }

    return "";
  }

  private SettingsSection buildFontSection() {

    ArrayList<DataItem> settings = new ArrayList<>();
    settings.add(new TitleDescriptionData(SettingItem.FontSize.ordinal(), getString(R.string.FontSize),
        getFontSizeLabel(), ChevronStyle.Chevron, ThemeMode.LightHighlight));

    SettingsSection section = new SettingsSection();
    // The first section has header id 0 and empty header text.
    section.setHeader(new TextHeaderData(0, "", ThemeMode.LightAccent));
    section.setItems(settings);

    return section;
  }

  private SettingsSection buildOrderTicketSection() {

    ArrayList<DataItem> settings = new ArrayList<>();

    // Counts assigned categories for the row's description, e.g. three of five assigned shows "3";
    // the all-categories flag shows its own label instead of the count.
    int count = 0;
    for (CategoryAssignment category : printer.getCategoryAssignments()) {
      if (category.getAssigned()) count++;
    }

    TitleDescriptionData item = new TitleDescriptionData(SettingItem.Categories.ordinal(),
        getString(R.string.Categories), printer.isAllCategory()
        ? getString(R.string.AllCategories) : String.valueOf(count),
        ChevronStyle.Chevron, ThemeMode.LightHighlight);

    settings.add(item);

    // Shows how many tags the printer currently has.
    item = new TitleDescriptionData(SettingItem.Tags.ordinal(),
        getString(R.string.Tags), String.valueOf(printer.getTags().size()),
        ChevronStyle.Chevron, ThemeMode.LightHighlight);

    settings.add(item);

    item = new TitleDescriptionData(SettingItem.AdvancedOrderTicket.ordinal(),
        getString(R.string.AdvancedSettings), "",
        ChevronStyle.Chevron, ThemeMode.LightHighlight);

    settings.add(item);

    SettingsSection section = new SettingsSection();
    section.setHeader(new TextHeaderData(0, getString(R.string.OrderTicketPrinting), ThemeMode.LightAccent));
    section.setItems(settings);

    return section;
  }

  private SettingsSection buildReceiptSection() {

    ArrayList<DataItem> settings = new ArrayList<>();
    settings.add(new TitleDescriptionData(SettingItem.AdvancedCustomerReceipt.ordinal(),
        getString(R.string.AdvancedSettings), "",
        ChevronStyle.Chevron, ThemeMode.LightHighlight));

    SettingsSection section = new SettingsSection();
    section.setHeader(new TextHeaderData(0, getString(R.string.ReceiptPrinting), ThemeMode.LightAccent));
    section.setItems(settings);

    return section;
  }
  //endregion

  //region --> callbacks

  @OnTextChanged({R.id.edit_printer_edit_text_name, R.id.edit_printer_edit_text_ip})
  void afterEditTextInput(final Editable editable) {hasChanges = true;}
  // endregion

  //region --> data persistence

  private void saveChanges() {

    if (!hasChanges) dismiss();

    Editable ip = editIPAddress.getText();
    // A null or empty IP posts a warning dialog through EventBus and sends nothing.
    if (ip == null || TextUtils.isEmpty(ip.toString())) {
      EventBus.getDefault().post(new DialogParams(getString(R.string.Warning),
          getString(R.string.IPAddressRequired)));
      return;
    }

    // Values are trimmed before they are copied into the printer; the model comes from the label
    // that the popup sets.
    printer.setPrinterName(editName.getText().toString().trim());
    printer.setIpAddress(ip.toString().trim());
    printer.setModelName(textModelName.getText().toString().trim());
    // The API takes a list, so the single printer is wrapped.
    ArrayList<PrinterInfo> printers = new ArrayList<>();
    printers.add(printer);

    if (isNewPrinter) {
      PrinterApi.addPrinters(printers, createCallback);
    } else {
      PrinterApi.editPrinters(printers, updateCallback);
    }
  }

  /**
   * Non-2xx responses are ignored here and transport failures are only logged; a successful body
   * is handled through ThreadUtil.runInBackground.
   */
  private final Callback<PrinterListResponse> createCallback = new Callback<PrinterListResponse>() {

    @Override
    public void onResponse(Call<PrinterListResponse> call, Response<PrinterListResponse> response) {

      if (!response.isSuccessful()) return;

      final PrinterListResponse upService = response.body();
      ThreadUtil.runInBackground(() -> handleCreateResult(upService));
    }

    private void handleCreateResult(final PrinterListResponse response) {

      // applyTags runs after applyResponse so it uses the identifier from the server's printer
      // rather than the null that a new printer starts with; its null callback means its result is
      // not handled.
      if (response.isResponseOK()) {
        applyResponse(response);
        TagApi.applyTags(selectedTags, "printerId", printer.getIdentifier(), null);
        printer.setTags(selectedTags);
        dismiss();
      } else {
        // A failed body status shows the server's alert and leaves the dialog open.
        response.showAlert();
      }
    }

    @Override
    public void onFailure(Call<PrinterListResponse> call, Throwable throwable) {
      Logger.warnThrowable(throwable);
    }
  };

  private final Callback<PrinterListResponse> updateCallback = new Callback<PrinterListResponse>() {

    @Override
    public void onResponse(Call<PrinterListResponse> call, Response<PrinterListResponse> response) {

      // Non-2xx responses are ignored and the dialog stays open.
      if (!response.isSuccessful()) return;

      final PrinterListResponse upService = response.body();
      // A failed body status only shows an alert; the result is not applied.
      if (!upService.isResponseOK()) {
        upService.showAlert();
        return;
      }
      ThreadUtil.runInBackground(() -> handleUpdateResult(upService));
    }

    private void handleUpdateResult(final PrinterListResponse response) {

      applyResponse(response);
      // Runs after applyResponse, so the manager receives the printer returned by the server.
      talnorio.getInstance().getPrinterManager().replacePrinter(printer);
      dismiss();
    }

    @Override
    public void onFailure(Call<PrinterListResponse> call, Throwable throwable) {
      Logger.warnThrowable(throwable);
    }
  };

  /**
   * Requires at least one printer in the response and a non-null delegate. The first printer
   * replaces the local one but keeps the local isAvailable value, its category assignments are
   * copied to the equal entry in the shared printer list, and then the delegate is told.
   */
  private void applyResponse(PrinterListResponse response) {

    // Cleared so that a later back press closes without the unsaved-changes prompt.
    hasChanges = false;
    boolean isAvailable = printer.isAvailable();

    printer = response.getPrinters().get(0);
    printer.setAvailable(isAvailable);

    // Copy the category assignments to the stored printer object
    for (PrinterInfo p : talnorio.getInstance().getPrinterManager().getAllPrinters()) {

      // Matching uses PrinterInfo's equals, and only the first match is updated.
      if (Objects.equals(p, printer)) {
        p.setCategoryAssignments(printer.getCategoryAssignments());
        break;
      }
    }

    delegate.onPrinterChanged();
  }
  // endregion

  // region --> delete dialog

  private void deletePrinter() {

    ArrayList<Long> printerIds = new ArrayList<>();
    // The delete API takes a list of ids, so the single identifier is wrapped.
    printerIds.add(printer.getIdentifier());
    PrinterApi.deletePrinters(printerIds, deleteCallback);
  }

  private final Callback<PrinterListResponse> deleteCallback = new Callback<PrinterListResponse>() {

    @Override
    public void onResponse(Call<PrinterListResponse> call, Response<PrinterListResponse> response) {

      // Non-2xx responses go through onFailure with an AppException so the dialog still closes.
      if (!response.isSuccessful()) {
        onFailure(call, new AppException());
        return;
      }

      final PrinterListResponse upService = response.body();
      // A failed body status shows an alert and keeps both the dialog and the local list
      // unchanged.
      if (!upService.isResponseOK()) {
        upService.showAlert();
        return;
      }

      // Remove the deleted printer from the stored in app printer list
      talnorio.getInstance().getPrinterManager().getAllPrinters().remove(printer);
      ThreadUtil.runInBackground(() -> handleDeleteResult());
    }

    private void handleDeleteResult() {
      delegate.onPrinterChanged();
      dismiss();
    }

    @Override
    public void onFailure(Call<PrinterListResponse> call, Throwable throwable) {
      // Failures are logged and the dialog closes without the delegate being notified.
      Logger.warnThrowable(throwable);
      ThreadUtil.runInBackground(() -> handleDeleteFailure());
    }

    private void handleDeleteFailure() {
      dismiss();
    }
  };
  // endregion

  //region --> option pickers
  private void showFontSizePicker() {

    // The options are ordered Small, Medium, Large; optionSelected stores the picked position 0 to
    // 2 as the font size, so this order must match the font sizes.
    ArrayList<String> options = new ArrayList<>();
    options.add(getString(R.string.Small));
    options.add(getString(R.string.Medium));
    options.add(getString(R.string.Large));

    SelectorFragment picker = SelectorFragment.newSingleInstance(getString(R.string.Type),
        SelectableStringViewHolder.getLayoutId(), SelectableStringViewHolder.class,
        options, getFontSizeLabel(), this);

    getHostFragment().showFragment(picker);
    // Recorded so that optionSelected knows the returned position is a font size.
    selectedSetting = SettingItem.FontSize;
  }

  private void showCategoryPicker() {

    // Builds the preselection: all menu categories when the all flag is set, otherwise those with
    // an assigned matching entry; e.g. menu A, B, C with B assigned and C unassigned gives [B].
    ArrayList<CategoryAssignment> assignments = talnorio.getInstance().getMenuRegistry().getMenu().getCategorySelections();
    ArrayList<CategoryAssignment> selected = new ArrayList<>();

    for (int i = 0; i < assignments.size(); ++i) {

      CategoryAssignment assignment = assignments.get(i);

      if (printer.isAllCategory()) {
        selected.add(assignment);
      } else {

        for (CategoryAssignment currentAssignment : printer.getCategoryAssignments()) {
          if (currentAssignment.getCategoryId().equals(assignment.getCategoryId()) && currentAssignment.getAssigned()) {
            selected.add(assignment);
            break;
          }
        }
      }
    }

    SelectorFragment picker = SelectorFragment.newMultiInstance(getString(R.string.Categories),
        SelectableCategoryAssignmentViewHolder.getLayoutId(), SelectableCategoryAssignmentViewHolder.class,
        assignments, selected, true, this);

    getHostFragment().showFragment(picker);
    selectedSetting = SettingItem.Categories;
  }

  private void showTagPicker() {

    SelectorFragment picker = SelectorFragment.newMultiInstance(getString(R.string.Tags),
        SelectableTagViewHolder.getLayoutId(), SelectableTagViewHolder.class,
        talnorio.getInstance().getMenuRegistry().getMenu().getTags(), printer.getTags(), false, this);

    getHostFragment().showFragment(picker);
    selectedSetting = SettingItem.Tags;
  }

  private void showAdvancedOrderTicket() {

    PrinterAdvancedSettingsFragment advancedSettings = new PrinterAdvancedSettingsFragment();
    // Opens the advanced screen for this printer; selectedSetting is left unchanged.
    advancedSettings.setPrinterSettings(printer);
    getHostFragment().showFragment(advancedSettings);
  }

  private void showAdvancedCustomerReceipt() {

    PrinterModifierSettingsFragment printerModifierSettings = new PrinterModifierSettingsFragment();
    printerModifierSettings.setPrinterSettings(printer);
    getHostFragment().showFragment(printerModifierSettings);

  }
  // endregion

  //region --> button handlers

  private void confirmDismiss() {
    // With pending changes the confirmation dialog answers through onSaveRequested or
    // onDiscardRequested.
    if (hasChanges) {
      AlertDialogs.showUnsavedChangesDialog(this);
    } else {
      dismiss();
    }
  }

  private void onSave() {
    saveChanges();
  }

  @OnClick(R.id.edit_printer_button_delete)
  void onClickDelete() {
    AlertDialogs.showDefaultDeleteDialog(this);
  }

  @OnClick(R.id.edit_printer_button_test)
  void onClickTestPrint() {

    // Loading shows until two seconds after printTestReceipt returns on the worker thread.
    setLoading(true);
    ThreadUtil.runOnSingleThread(this::runTestPrint);
  }

  private void runTestPrint() {

    // Runs on the worker thread; requireContext throws if the fragment is no longer attached by
    // then.
    Context context = requireContext();
    ReceiptPrinter receiptPrinter = new ReceiptPrinter(context, printer);
    receiptPrinter.printTestReceipt(context);

    ThreadUtil.runDelayed(this::onTestPrintDone, 2, TimeUnit.SECONDS);
  }

  private void onTestPrintDone() {
    setLoading(false);
  }

  // endregion

  @OnClick(R.id.edit_printer_model_layout)
  void onClickPrinterModel() {

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View customView = inflater.inflate(R.layout.popup_listview_with_border, null);
    ListView list = customView.findViewById(R.id.popup_listview_with_border_listview);
    // PopupWindow sizes are in pixels, so the list is 300 pixels wide and as tall as its content.
    int popWidth = 300;

    ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_light_dropdown_item, printerModels);
    list.setAdapter(typeAdapter);

    final PopupWindow popupWindow = new PopupWindow(customView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    // The popup is focusable and has a background drawable, so a touch outside it closes it.
    popupWindow.setBackgroundDrawable(new PaintDrawable());
    popupWindow.showAsDropDown(textModelName);

    list.setOnItemClickListener((parent, view, position, id) -> onModelSelected(popupWindow, parent, view, position, id));
  }

  private void onModelSelected(PopupWindow popupWindow, AdapterView<?> parent, View view, int position, long id) {
    // Only the label changes here; saveChanges copies it into the printer.
    textModelName.setText(printerModels[position]);
    popupWindow.dismiss();
  }

  // region --> callbacks

  @Override
  public void onItemClicked(DataItemHolder itemHolder) {

    DataItem item = itemHolder.getDataItem();
    // The id is used as an enum ordinal; an id outside 0 to 4 would throw.
    SettingItem settingItem = SettingItem.values()[item.getId()];

    switch (settingItem) {

      case Tags:
        showTagPicker();
        break;

      case Categories:
        showCategoryPicker();
        break;

      case FontSize:
        showFontSizePicker();
        break;

      case AdvancedOrderTicket:
        showAdvancedOrderTicket();
        break;

      case AdvancedCustomerReceipt:
        showAdvancedCustomerReceipt();
        break;
    }
  }

  @Override
  public void onItemSelected(DataItemHolder item) {}

  @Override
  public void onItemDeselected(Object data, int position) {}

  @Override
  public void onItemChanged(DataItemHolder item) {}

  @Override
  public void optionSelected(Object data, int position) {

    // Only the font size picker gives a single position; other pickers finish through
    // onSelectionFinished.
    if (selectedSetting == SettingItem.FontSize) {
      printer.getMetaData().setFontSize(position);
    }
  }

  /**
   * Updates the printer's entry that has the same category id, or, if none exists, appends the
   * selector's object with the given flag; e.g. checking category 7 when the printer has no entry
   * for it adds that entry as assigned.
   */
  private void setCategoryChecked(CategoryAssignment category, boolean assign) {

    boolean found = false;

    for (CategoryAssignment printerCategory : printer.getCategoryAssignments()) {

      if (Objects.equals(printerCategory.getCategoryId(), category.getCategoryId())) {
        printerCategory.setAssigned(assign);
        found = true;
        break;
      }
    }

    if (!found) {
      category.setAssigned(assign);
      printer.getCategoryAssignments().add(category);
    }
  }

  @Override
  public void onSelectionFinished(@NonNull ArrayList addedItems, @NonNull ArrayList removedItems) {

    switch (selectedSetting) {

      case Tags:
        // Only tags not already in selectedTags are applied, and each server call is skipped when
        // its list is empty.
        ArrayList<Tag> added = new ArrayList<>(addedItems);

        if (selectedTags != null) {
          added.removeAll(selectedTags);
        }

        if (added.size() > 0) {
          TagApi.applyTags(added, "printerId", printer.getIdentifier(), tagAddCallback);
        }

        if (removedItems.size() > 0) {
          TagApi.removeTags(removedItems, "printerId", printer.getIdentifier(), tagRemoveCallback);
        }

        break;

      // The all flag is cleared and set again only if id -1 is among the added items; the loop
      // stops there, so any added categories after it are not assigned.
      case Categories:

        printer.setAllCategory(false);

        for (CategoryAssignment category : (ArrayList<CategoryAssignment>) addedItems) {

          if (category.getCategoryId() == -1L) {
            printer.setAllCategory(true);
            break;
          } else {
            setCategoryChecked(category, true);
          }
        }

        for (CategoryAssignment category : (ArrayList<CategoryAssignment>) removedItems) {

          // Removing the -1 entry does nothing beyond the flag already being cleared above.
          if (category.getCategoryId().intValue() != -1) {
            setCategoryChecked(category, false);
          }
        }

        break;
    }
  }

  private final Callback<BaseResponse> tagAddCallback = new Callback<BaseResponse>() {

    @Override
    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

      // The backup takes the current tags because they are already saved on the server, so a later
      // discard does not roll them back. A new printer has no backup.
      selectedTags = printer.getTags();
      if (!isNewPrinter) printerBackup.setTags(printer.getTags());
    }

    @Override
    public void onFailure(Call<BaseResponse> call, Throwable throwable) {
      Logger.errorThrowable(throwable);
    }
  };

  private final Callback<BaseResponse> tagRemoveCallback = new Callback<BaseResponse>() {

    @Override
    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

      // Non-2xx responses are ignored; a failed body status shows an alert and leaves the backup
      // as it was.
      if (!response.isSuccessful()) return;

      BaseResponse decodedResponse = response.body();

      if (decodedResponse.isResponseOK()) {
        if (!isNewPrinter) printerBackup.setTags(printer.getTags());
      } else {
        decodedResponse.showAlert();
      }
    }

    @Override
    public void onFailure(Call<BaseResponse> call, Throwable throwable) {
      Logger.errorThrowable(throwable);
    }
  };

  @Override
  public void onSaveRequested() {
    saveChanges();
  }

  @Override
  public void onDiscardRequested() {

    if (!isNewPrinter) {
      // Existing printers get their backup copied back; a new printer has nothing to restore.
      printerBackup.copyTo(printer);
    }

    dismiss();
  }

  @Override
  public void onDeleteCancelRequested() {}

  @Override
  public void onDeleteRequested() {
    deletePrinter();
  }

  @Override
  public void onCancelRequested() {}

  @Override
  public void dismiss() {

    // The fields are null-checked because unbind sets them to null.
    super.dismiss();

    if (editName != null) {
      editName.setCursorVisible(false);
    }

    if (editIPAddress != null) {
      editIPAddress.setCursorVisible(false);
    }
  }

  @Override
  public void onOrderUpdated(OrderDetails details) {}
  //endregion
}
