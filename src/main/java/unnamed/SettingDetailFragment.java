/*
 * Builds and runs a detail screen for one setting, chosen through setSettingType. createItems
 * calls one build method per setting. Each builder turns the current values in the shared
 * MerchantData into sections of rows, and each row's id is an enum ordinal, a number of seconds, a
 * list index or a ReaderSettingKey ordinal. Taps come back through handleItemClicked, and switch
 * or amount edits through handleItemChanged. Both decode those same ids, write the new value onto
 * merchantData, and queue an AppSetting under a group such as general, hardware, payment or
 * receipts. A card reader change sets a flag that onStop consumes to rebuild the payment gateway.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.merchant.TerminalId;
import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.payment.gateway.transaction.ProcessPaymentTransactionTask;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.TimePickerLayout;
import com.talnorio.androidclient.ui.common.dataview.CustomEditTextDataView;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.Result;
import kotlin.Unit;

/**
 * Detail screen for one setting, chosen by setSettingType. It builds the rows for that setting and
 * maps clicks back onto merchantData, and queues every change through AppSettingApi.
 */
public class SettingDetailFragment extends BaseSettingsFragment {

    /**
     * Shared merchant state that every builder reads and every handler writes. It is assigned in
     * onCreate and is null before that.
     */
    private MerchantData merchantData;
    /**
     * Chooses which rows are built and how taps and edits are decoded. It must be set through
     * setSettingType before createItems or either handler runs, because a switch on a null enum
     * throws NullPointerException.
     */
    private GeneralSettingKey settingType;

    /**
     * Set when a new card reader is stored, either directly in handleCardReaderClick or after the
     * unintegrated warning is confirmed. onStop consumes and clears it, so several reader changes
     * on one visit lead to a single gateway reset.
     */
    private boolean gatewayReset = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every builder and handler dereferences this field, so this assignment has to happen
        // before any of them run.
        merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base layout may lack the buttons. Every handler here saves its change as soon as it
        // is made, so the buttons are hidden.
        if (actionButtonsLayout != null) {
            actionButtonsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The flag is cleared before the reset, so a later stop with no new reader selection
        // leaves the gateway alone.
        if (gatewayReset) {
            gatewayReset = false;
            // the card reader changed, so recreate the payment gateway
            resetPaymentGateway();
        }
    }

    /**
     * The current gateway is cleared before PaymentGateway.getInstance() is called again, so the next call
     * does not see the old one.
     */
    private void resetPaymentGateway() {
        PaymentGateway.clearGateway();
        PaymentGateway.getInstance();
    }

    @Override
    @Nullable
    public ArrayList<SettingsSection> createItems() {
        // Both stay null for a key with no case below. The title then reads MISSING followed by
        // the key name, and null is returned, as the Nullable annotation allows.
        String title = null;
        ArrayList<SettingsSection> sections = null;

        switch (settingType) {
            case DefaultView:
                title = getString(R.string.DefaultView);
                sections = buildAppViewItems();
                break;
            case TimeoutInSeconds:
                title = getString(R.string.Timeout);
                sections = buildTimeoutItems();
                break;
            case Barcode:
                title = getString(R.string.Barcode);
                sections = buildBarcodeItems();
                break;
            case CardReader:
                title = getString(R.string.CardReader);
                sections = buildCardReaderItems();
                break;
            case DefaultPaymentType:
                title = getString(R.string.DefaultPaymentType);
                sections = buildTenderTypeItems();
                break;
            case DefaultOrderType:
                title = getString(R.string.DefaultOrderType);
                sections = buildOrderTypeItems();
                break;
            case PreAuthorization:
                title = getString(R.string.PreAuthorization);
                sections = buildPreAuthItems();
                break;
            case MenuFontSize:
                title = getString(R.string.MenuFontSize);
                sections = buildFontSizeItems();
                break;
            case CustomerSignature:
                title = getString(R.string.CustomerSignature);
                sections = buildSignatureItems();
                break;
            case SkipSignature:
                title = getString(R.string.SkipSignature);
                sections = buildSkipSignatureItems();
                break;
            case TerminalId:
                title = getString(R.string.TerminalId);
                sections = buildTerminalIdItems();
                break;
            case SuggestedTips:
                title = getString(R.string.SuggestedTipAmounts);
                sections = buildSuggestedTipItems();
                break;
            case ReceiptOptionsDisplay:
                title = getString(R.string.ReceiptOptionsDisplay);
                sections = buildReceiptOptionItems();
                break;
            default:
                title = "MISSING: " + settingType;
                break;
        }

        // titleLayout may be null. The sections are returned either way.
        if (titleLayout != null) {
            titleLayout.getTitleTextView().setText(title);
            titleLayout.getBackImageButton().setVisibility(View.VISIBLE);
        }
        return sections;
    }

    /**
     * A single switch row with id 0. Its toggles arrive in handleItemChanged under the Barcode
     * case, which reads the checked state from the SwitchData and ignores the id.
     */
    private ArrayList<SettingsSection> buildBarcodeItems() {
        ArrayList<DataItem> items = new ArrayList<>();
        items.add(new SwitchData(0,
                getString(R.string.barcode_setting_beep_when_scanned),
                merchantData.isShouldBeepWhenScanned(),
                UiEnums.ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);
        return sections;
    }

    /**
     * Must be called before the fragment builds its items. This setter does not reload the rows,
     * so a later change shows only on the next createItems.
     */
    public void setSettingType(GeneralSettingKey settingType) {
        this.settingType = settingType;
    }

    @Override
    public void handleItemClicked(DataItemHolder item) {
        // setting stays null on paths that save on their own (terminal id, suggested tips) and on
        // paths that decide not to save, such as an unchanged card reader. Only a non-null setting
        // is saved at the end, under settingGroup, which defaults to general unless a case
        // overrides it.
        AppSetting setting = null;
        String settingGroup = "general";

        switch (settingType) {
            case DefaultView:
                // Section 0 holds the app view rows and section 1 the register view rows, in the
                // order buildAppViewItems adds them. Row ids are enum ordinals, so values()[id]
                // recovers the choice even when feature checks left rows out. For example, the
                // Tags row carries Tags.ordinal() whether or not the Categories row was shown.
                switch (item.getSectionIndex()) {
                    case 0:
                        setting = new AppSetting("defaultAppView", "" + item.getDataItem().getId(), true);
                        MerchantData.AppViewSetting appViewSetting = MerchantData.AppViewSetting.values()[item.getDataItem().getId()];
                        merchantData.setDefaultAppView(appViewSetting);
                        break;
                    case 1:
                        setting = new AppSetting("defaultRegisterView", "" + item.getDataItem().getId(), true);
                        MerchantData.RegisterViewSetting registerSetting = MerchantData.RegisterViewSetting.values()[item.getDataItem().getId()];
                        merchantData.setDefaultRegisterView(registerSetting);
                        break;
                }
                break;
            case TimeoutInSeconds:
                setting = handleTimeoutClick(item);
                break;
            case CardReader:
                setting = handleCardReaderClick(item);
                // The group switches to hardware even when handleCardReaderClick returns null, but
                // in that case nothing is saved.
                settingGroup = "hardware";
                break;
            case DefaultPaymentType:
                setting = new AppSetting("defaultPaymentType", "" + item.getDataItem().getId(), true);
                // Ids are TenderType ordinals from buildTenderTypeItems.
                merchantData.setDefaultTenderType(OrderPaymentState.TenderType.values()[item.getDataItem().getId()]);
                settingGroup = "payment";
                break;
            case DefaultOrderType:
                // The row id is the position in getOrderTypes assigned by buildOrderTypeItems, not
                // the order type's own id. Both calls must therefore see the list in the same
                // order. The value saved is the id of the order type found at that position.
                OrderType orderType = talnorio.getInstance().getOrderManager().getOrderTypes().get(item.getDataItem().getId());
                setting = new AppSetting("defaultOrderTypeId", "" + orderType.getId(), true);
                merchantData.setDefaultOrderTypeId(orderType.getId());
                break;
            case MenuFontSize:
                setting = new AppSetting("menuFontSize", "" + item.getDataItem().getId());
                merchantData.setMenuFontSize(MerchantData.MenuFontSize.values()[item.getDataItem().getId()]);
                break;
            case CustomerSignature:
                setting = new AppSetting("signingMethod", "" + item.getDataItem().getId(), true);
                merchantData.setSignatureType(MerchantData.SignatureType.values()[item.getDataItem().getId()]);
                settingGroup = "receipts";
                break;
            case TerminalId:
                // TerminalId saves asynchronously and the rows reload in its callback, so no
                // AppSetting is queued here.
                saveTerminalId(item);
                break;
            case SuggestedTips:
                // applyTipSetting saves its own tipData setting under receipts and reloads.
                applyTipSetting(item);
                break;
            case ReceiptOptionsDisplay:
                setting = new AppSetting("receiptOptionsDisplay", "" + item.getDataItem().getId(), true);
                merchantData.setReceiptOptionsDisplay(MerchantData.ReceiptOptionsDisplay.values()[item.getDataItem().getId()]);
                break;
            default:
                // Taps on settings whose rows are switches or amount fields, such as Barcode,
                // PreAuthorization and SkipSignature, end up here. Their edits are handled in
                // handleItemChanged.
                Logger.debug("unhandled item click: " + settingType + " : " + item.getDataItem().getId());
                break;
        }

        // persistSetting also rebuilds the rows, so the checkmark moves to the new choice.
        if (setting != null) {
            persistSetting(settingGroup, setting);
        }
    }

    /**
     * Row id -1 is the Unassigned row from buildTerminalIdItems and is saved as an empty string.
     * Every other row carries the terminal id string as its title. The loading state stays on
     * until onTerminalIdSaved runs.
     */
    private void saveTerminalId(DataItemHolder item) {
        TitleDescriptionData choice = (TitleDescriptionData) item.getDataItem();
        String terminalId = choice.getId() >= 0 ? choice.getTitle() : "";
        setLoading(true);

        // The lambda adapts the Kotlin callback. It forwards the result and returns null as the
        // callback's value.
        TerminalId.INSTANCE.saveTerminalId(terminalId, (result) -> {
            onTerminalIdSaved(result);
            return null;
        });
    }

    /**
     * The result is not inspected. Success and failure both end the loading state and rebuild the
     * rows from whatever TerminalId then reports.
     */
    private Unit onTerminalIdSaved(Result result) {
        setLoading(false);
        loadData();
        return null;
    }

    /**
     * The order of steps matters. merchantData is updated before the edit is queued, and loadData
     * runs last so the rebuilt rows read the new value.
     */
    private void persistSetting(String settingGroup, AppSetting setting) {
        merchantData.updateSetting(setting);
        AppSettingApi.queueEditSetting(settingGroup, setting);

        // reset the data
        loadData();
    }

    /**
     * Preset rows carry their length in seconds as the id (60, 120, 300, 900, 1800), and the
     * custom row carries 0. A tap on 5 minutes gives id 300, which is stored and returned as the
     * string 300. Id 0 opens the picker and returns null, and the value is saved later in
     * onTimeoutPicked.
     */
    private AppSetting handleTimeoutClick(DataItemHolder item) {
        if (item.getDataItem().getId() > 0) {
            // the user has chosen one of the pre-defined values
            merchantData.setTimeoutInSeconds(item.getDataItem().getId());
            return new AppSetting("timeoutInSeconds", "" + item.getDataItem().getId(), true);
        }

        if (recyclerView == null) {
            Logger.warn("Couldn't find view holder " + settingType.name());
            return null;
        }
        // Adapter position 5 is the custom row, the sixth and last item added by
        // buildTimeoutItems, and the picker is anchored under it. The holder is null when that row
        // is not laid out.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(5);

        if (holder == null) {
            Logger.warn("Couldn't find view holder " + settingType.name());
            return null;
        }

        // If the row's view is not a ViewGroup, no picker is shown and the tap does nothing.
        if (holder.itemView instanceof ViewGroup) {
            showTimeoutPicker((ViewGroup) holder.itemView);
        }

        return null;
    }

    private void showTimeoutPicker(final ViewGroup view) {
        TimePickerLayout pickerLayout = new TimePickerLayout(getContext());
        final PopupWindow popupWindow = new PopupWindow(pickerLayout, 400, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        pickerLayout.setCurrentTime(-1, 0, 0);

        // The listener captures popupWindow so that onTimeoutPicked can dismiss it. It is
        // dismissed only after a valid value is saved, so after a rejected value the popup stays
        // open for another try.
        pickerLayout.setDoneListener((hour, minutes, seconds) -> onTimeoutPicked(popupWindow, hour, minutes, seconds));

        // The popup is shown through ThreadUtil rather than directly in this call.
        ThreadUtil.runInBackground(() -> showPopupBelow(popupWindow, view));
    }

    private void onTimeoutPicked(PopupWindow popupWindow, int hour, int minutes, int seconds) {
        // Only minutes and seconds go into the total; the hour value is not used. For 1 minute 30
        // seconds the total is 90. For 0 minutes 8 seconds it is 8, which is below the 10 second
        // floor, so a message is shown and nothing is saved.
        int timeoutInSeconds = minutes * 60 + seconds;
        if (timeoutInSeconds < 10) {
            showMessage(getString(R.string.TimeoutTooShort));
            return;
        }

        // Saved under the same key and group as the preset rows in handleItemClicked, so both
        // routes store the same form.
        merchantData.setTimeoutInSeconds(timeoutInSeconds);

        AppSetting setting = new AppSetting("timeoutInSeconds", "" + timeoutInSeconds, true);
        persistSetting("general", setting);

        popupWindow.dismiss();
    }

    /**
     * Static, so it holds no reference to the fragment. It places the popup under the custom row,
     * aligned to the row's end edge, with no offset.
     */
    private static void showPopupBelow(final PopupWindow popupWindow,
                                       ViewGroup view) {
        popupWindow.showAsDropDown(view, 0, 0, Gravity.END);
    }

    /**
     * Receives edits to switch and amount rows rather than taps. Settings with no case here ignore
     * edits.
     */
    @Override
    public void handleItemChanged(DataItemHolder item) {
        switch (settingType) {
            case SkipSignature:
                handleSkipSignatureChange(item);
                break;
            case PreAuthorization:
                handlePreAuthChange(item);
                break;
            case Barcode:
                // The checked state comes from the SwitchData item. Unlike persistSetting, this
                // path does not call loadData, so the rows are not rebuilt after a toggle.
                boolean isOn = ((SwitchData) item.getDataItem()).isChecked();
                merchantData.setShouldBeepWhenScanned(isOn);
                AppSetting setting = new AppSetting("shouldBeepWhenScanned", isOn, true);
                merchantData.updateSetting(setting);
                AppSettingApi.queueEditSetting("general", setting);
                break;
            case SuggestedTips:
                handleTipSwitch(item);
                break;
        }
    }

    /**
     * The id is a ReaderSettingKey ordinal. Keys not listed still persist tipData, only with unchanged
     * values.
     */
    private void applyTipSetting(DataItemHolder item) {
        // The id is decoded the same way buildSuggestedTipItems encodes it for the tip type and
        // default tip rows.
        ReaderSettingKey key = ReaderSettingKey.values()[item.getDataItem().getId()];

        switch (key) {
            case SuggestedTipTypeCash:
                merchantData.setTipType(MerchantData.TipType.Cash);
                break;
            case SuggestedTipTypePercent:
                merchantData.setTipType(MerchantData.TipType.Percent);
                break;
            case DefaultTipFirstTip:
                merchantData.setDefaultTip(MerchantData.DefaultTip.FirstTip);
                break;
            case DefaultTipNone:
                merchantData.setDefaultTip(MerchantData.DefaultTip.None);
                break;
            case DefaultTipNoTip:
                merchantData.setDefaultTip(MerchantData.DefaultTip.NoTip);
                break;
            case DefaultTipSecondTip:
                merchantData.setDefaultTip(MerchantData.DefaultTip.SecondTip);
                break;
            case DefaultTipThirdTip:
                merchantData.setDefaultTip(MerchantData.DefaultTip.ThirdTip);
                break;
            case DefaultTipCustomTip:
                merchantData.setDefaultTip(MerchantData.DefaultTip.CustomTip);
                break;
        }

        // The whole tip configuration is regenerated from merchantData as one tipData value.
        // persistSetting then reloads the rows, which moves the checkmark in the tip type or
        // default tip section.
        AppSetting setting = new AppSetting("tipData", merchantData.generateTipData());
        persistSetting("receipts", setting);
    }

    @Nullable
    private AppSetting handleCardReaderClick(DataItemHolder item) {
        // Ids are ReaderSettingKey ordinals from buildCardReaderItems. A key with no case in the
        // switch below, including CardReaderUnintegrated, keeps the default value of Unintegrated.
        ReaderSettingKey key = ReaderSettingKey.values()[item.getDataItem().getId()];
        String newCardReader = "Unintegrated";

        // The login button sits in the same list but triggers an action rather than choosing a
        // reader, so it returns before the reader comparison.
        if (key == ReaderSettingKey.AccountLogin) {
            handleAccountLogin();
            return null;
        }

        switch (key) {
            case CardReaderiDynamo:
                newCardReader = "iDynamo";
                break;
            case CardReaderiPP:
                newCardReader = "iPP";
                break;
            case CardReaderiCMP:
                newCardReader = "iCMP";
                break;
            case CardReaderiCMPNonEMV:
                newCardReader = "iCMPNonEMV";
                break;
            case CardReaderuDynamo:
                newCardReader = "uDynamo";
                break;
            case CardReaderMiura:
                newCardReader = "Miura";
                break;
            case CardReaderDatecs:
                newCardReader = "Datecs";
                break;
            case CardReaderPoynt:
                newCardReader = "Poynt";
                break;
            case CardReaderPosMate:
                newCardReader = "PosMate";
                break;
            case CardReaderIngenicoSemi:
                newCardReader = "ingenicoSemi";
                break;
            case CardReaderSumUp:
                newCardReader = "SumUp";
                break;
            case CardReaderCarbon:
                newCardReader = "Carbon";
                break;
            case CardReaderMobi:
                newCardReader = "Moby";
                break;
            case CardReaderPayPal:
                // For PayPal the list adapter is replaced first, and then the usual comparison and
                // save steps run.
                showCardReaderList();
                newCardReader = "PayPal";
                break;
        }

        if (newCardReader.equals(merchantData.getCardReader())) {
            // didn't change anything
            return null;
        }

        // A switch to Unintegrated is not saved here. A confirmation dialog is shown instead, and
        // only its OK path stores the change, through switchToUnintegrated.
        if (Objects.equals(newCardReader, "Unintegrated")) {
            showUnintegratedWarning();
            return null;
        }

        // Readers are stored as plain name strings. The flag makes onStop rebuild the gateway for
        // the new reader, and the caller saves the returned setting under hardware.
        gatewayReset = true;
        merchantData.setCardReader(newCardReader);
        return new AppSetting("cardReader", newCardReader, true);
    }

    private void showCardReaderList() {
        // A new adapter bound to this fragment replaces the current one on recyclerView.
        settingsAdapter = new SettingsAdapter(this);
        recyclerView.setAdapter(settingsAdapter);
    }

    private void showUnintegratedWarning() {
        // getContext returns null once the fragment is detached. The cast assumes the host is a
        // BaseActivity.
        BaseActivity activity = (BaseActivity) getContext();
        if (activity == null) {
            // the activity is not valid
            return;
        }

        // OK stores the Unintegrated choice. Cancel only closes the dialog and leaves the stored
        // reader unchanged.
        activity.showAlertWithTwoButtons(getString(R.string.ExternalPaymentWarningTitle),
                getString(R.string.ExternalPaymentWarningMessage),
                new DialogButton(getString(R.string.OK),
                        (dialogInterface, i) -> onUnintegratedConfirmed(dialogInterface, i)),
                new DialogButton(getString(R.string.Cancel),
                        (dialogInterface, i) -> onUnintegratedCancelled(dialogInterface, i)));
    }

    /**
     * The dialog arguments are unused; confirming goes straight to the switch.
     */
    private void onUnintegratedConfirmed(DialogInterface dialogInterface, int i) {
        switchToUnintegrated();
    }

    /**
     * Static because it needs only the dialog it closes.
     */
    private static void onUnintegratedCancelled(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Repeats the steps of a normal reader change for the Unintegrated value and saves directly,
     * because handleCardReaderClick returned null for this case instead of a setting.
     */
    private void switchToUnintegrated() {
        showCardReaderList();

        gatewayReset = true;
        merchantData.setCardReader("Unintegrated");
        AppSetting setting = new AppSetting("cardReader", "Unintegrated", true);
        persistSetting("hardware", setting);
    }

    /**
     * Only the owner account may change payment credentials. With no account name, the gateway is
     * treated as logged out and is handed a ProcessPaymentTransactionTask built from nulls through
     * canProcessTask. Otherwise a confirmation dialog guards the logout.
     */
    private void handleAccountLogin() {
        // check with owner account
        if (!talnorio.getInstance().getAppComponent().getCurrentEmployee().isOwner()) {
            showMessageWithTitle(talnorio.getInstance().getString(R.string.PermissionDenied),
                    "Payment credentials can only be alered by the owner account.");
            return;
        }

        // A null or empty account name means no account is signed in. buildCardReaderItems uses
        // the same test to choose the button label.
        if (TextUtils.isEmpty(PaymentGateway.getInstance().getAccountName())) {
            PaymentGateway.getInstance().canProcessTask(new ProcessPaymentTransactionTask(null, null));
            return;
        }

        showDialogWithTwoButtons("Switch Payment Accounts", "Are you sure you want to log into a different payment account?",
                new DialogButton("Switch Accounts", (dialogInterface, i) -> onSwitchAccountsConfirmed(dialogInterface, i)),
                new DialogButton(getString(R.string.Cancel)));
    }

    /**
     * After logout the rows are rebuilt, so the account row and the button text are recomputed
     * from getAccountName in buildCardReaderItems.
     */
    private void onSwitchAccountsConfirmed(DialogInterface dialogInterface, int i) {
        Logger.debug("switch accounts");
        PaymentGateway.getInstance().logout();
        loadData();
    }

    /**
     * The switch rows set load because the flag they change decides, in buildSuggestedTipItems,
     * whether the tip type, amount and default tip sections exist. Amount edits update the stored
     * list but do not rebuild the rows.
     */
    private void handleTipSwitch(DataItemHolder item) {
        ReaderSettingKey key = ReaderSettingKey.values()[item.getDataItem().getId()];

        boolean load = false;
        switch (key) {
            case ShowSuggestedTips: {
                // The checked state is read from the switch view on the holder.
                SwitchDataView switchView = (SwitchDataView) item;
                boolean isChecked = switchView.getSwitchView().isChecked();
                merchantData.setShowSignOnDeviceTips(isChecked);

                load = true;
                break;
            }
            case PrintSuggestedTips: {
                SwitchDataView switchView = (SwitchDataView) item;
                boolean isChecked = switchView.getSwitchView().isChecked();
                merchantData.setPrintSuggestedTips(isChecked);

                load = true;
                break;
            }
            case FirstSuggestedTipAmount:
            case SecondSuggestedTipAmount:
            case ThirdSuggestedTipAmount:
                updateSuggestedTipAmount(item, key);
                break;
        }

        // The print switch is saved under its own key, printTipAmountsOnReceipt. Every other key,
        // amount edits included, saves the full tipData generated from merchantData again. Both go
        // to the receipts group.
        AppSetting setting;
        if (key == ReaderSettingKey.PrintSuggestedTips) {
            setting = new AppSetting("printTipAmountsOnReceipt", merchantData.isPrintSuggestedTips());
        } else {
            setting = new AppSetting("tipData", merchantData.generateTipData());
        }
        merchantData.updateSetting(setting);
        AppSettingApi.queueEditSetting("receipts", setting);

        if (load) {
            loadData();
        }
    }

    /**
     * The key picks the slot: First maps to 0 by default, Second to 1 and Third to 2, matching
     * tipAmounts.get(0), get(1) and get(2) in buildSuggestedTipItems. The edited row's amount
     * overwrites that slot in the list that getTipAmounts returns.
     */
    private void updateSuggestedTipAmount(DataItemHolder item,
                                          ReaderSettingKey key) {
        ArrayList<BigDecimal> tipAmounts = merchantData.getTipAmounts();
        BigDecimal value = ((CustomEditTextDataView) item).getAmount();

        int index = 0;
        switch (key) {
            case SecondSuggestedTipAmount:
                index = 1;
                break;
            case ThirdSuggestedTipAmount:
                index = 2;
                break;
        }
        tipAmounts.set(index, value);
    }

    /**
     * Only the switch triggers a reload, because the amount row exists only while skipping is on.
     * The amount is saved in its BigDecimal toString form, so 25.00 is stored as 25.00.
     */
    private void handleSkipSignatureChange(DataItemHolder item) {
        ReaderSettingKey key = ReaderSettingKey.values()[item.getDataItem().getId()];
        AppSetting setting = null;

        boolean reload = false;

        switch (key) {
            case SkipSignature:
                SwitchDataView switchView = (SwitchDataView) item;
                merchantData.setSkipSignatureOnSmallOrders(switchView.getSwitchView().isChecked());
                setting = new AppSetting("skipSignatureOnSmallOrders", switchView.getSwitchView().isChecked());
                reload = true;
                break;
            case SkipSignatureAmount:
                CustomEditTextDataView customView = (CustomEditTextDataView) item;
                merchantData.setSkipSignatureAmount(customView.getAmount());
                setting = new AppSetting("skipSignatureAmount", customView.getAmount().toString());
                break;
        }

        if (setting != null) {
            merchantData.updateSetting(setting);
            AppSettingApi.queueEditSetting("general", setting);
        }

        if (reload) {
            loadData();
        }
    }

    /**
     * Both switches reload because they decide which rows buildPreAuthItems shows. Enabling
     * pre-auth adds the validate and amount rows, and turning on validation adds the amount row.
     * Each saved value is read back from merchantData after it is set.
     */
    private void handlePreAuthChange(DataItemHolder item) {
        ReaderSettingKey key = ReaderSettingKey.values()[item.getDataItem().getId()];
        AppSetting setting = null;

        boolean reload = false;

        switch (key) {
            case PreAuthEnabled:
                SwitchDataView switchView = (SwitchDataView) item;
                merchantData.setPreAuthEnabled(switchView.getSwitchView().isChecked());
                setting = new AppSetting("preAuthEnabled", merchantData.isPreAuthEnabled());
                reload = true;
                break;
            case PreAuthValidateCard:
                SwitchDataView switchView2 = (SwitchDataView) item;
                merchantData.setPreAuthValidateCard(switchView2.getSwitchView().isChecked());
                setting = new AppSetting("preAuthValidateCard", merchantData.isPreAuthValidateCard());
                reload = true;
                break;
            case PreAuthDefaultAmount:
                CustomEditTextDataView customView = (CustomEditTextDataView) item;
                merchantData.setPreAuthDefaultAmount(customView.getAmount());
                // The string comes from merchantData after the set, so it matches what the setter
                // stored.
                setting = new AppSetting("preAuthDefaultAmount", merchantData.getPreAuthDefaultAmount().toString());
                break;
        }

        // The reload sits inside the same null check as the save, so it happens only for a
        // recognised key.
        if (setting != null) {
            merchantData.updateSetting(setting);
            AppSettingApi.queueEditSetting("general", setting);

            if (reload) {
                loadData();
            }
        }
    }

    /**
     * Two sections, whose order fixes the section index that handleItemClicked reads: 0 for the
     * app view and 1 for the register view. Optional rows depend on feature flags and device
     * checks. Each row's id is its enum ordinal, so leaving a row out shifts positions but not
     * ids.
     */
    private ArrayList<SettingsSection> buildAppViewItems() {
        ArrayList<DataItem> appViewItems = new ArrayList<>();
        appViewItems.add(new TitleDescriptionData(MerchantData.AppViewSetting.Dashboard.ordinal(), getString(R.string.Dashboard),
                checkmarkFor(merchantData.getDefaultAppView() == MerchantData.AppViewSetting.Dashboard), UiEnums.ThemeMode.LightHighlight));
        appViewItems.add(new TitleDescriptionData(MerchantData.AppViewSetting.Register.ordinal(), getString(R.string.Register),
                checkmarkFor(merchantData.getDefaultAppView() == MerchantData.AppViewSetting.Register), UiEnums.ThemeMode.LightHighlight));
        if (merchantData.isFeatureEnabled("RESTAURANT_PREMIUM")) {
            appViewItems.add(new TitleDescriptionData(MerchantData.AppViewSetting.TableLayout.ordinal(), getString(R.string.TableLayout),
                    checkmarkFor(merchantData.getDefaultAppView() == MerchantData.AppViewSetting.TableLayout), UiEnums.ThemeMode.LightHighlight));
        }
        appViewItems.add(new TitleDescriptionData(MerchantData.AppViewSetting.Orders.ordinal(), getString(R.string.Orders),
                checkmarkFor(merchantData.getDefaultAppView() == MerchantData.AppViewSetting.Orders), UiEnums.ThemeMode.LightHighlight));

        SettingsSection appViewSection = new SettingsSection();
        appViewSection.setHeader(new TextHeaderData(appViewSection.getItems().size(), getString(R.string.DefaultAppView), UiEnums.ThemeMode.LightAccent));
        appViewSection.setItems(appViewItems);

        ArrayList<DataItem> registerItems = new ArrayList<>();
        registerItems.add(new TitleDescriptionData(MerchantData.RegisterViewSetting.Products.ordinal(), getString(R.string.Products),
                checkmarkFor(merchantData.getDefaultRegisterView() == MerchantData.RegisterViewSetting.Products), UiEnums.ThemeMode.LightHighlight));
        if (DeviceInfo.isPoyntDevice() || DeviceInfo.isVanillaRom()) {
            registerItems.add(new TitleDescriptionData(MerchantData.RegisterViewSetting.Categories.ordinal(), getString(R.string.Categories),
                    checkmarkFor(merchantData.getDefaultRegisterView() == MerchantData.RegisterViewSetting.Categories), UiEnums.ThemeMode.LightHighlight));
        }
        if (merchantData.isFeatureEnabled("BASIC_PRODUCTS")) {
            registerItems.add(new TitleDescriptionData(MerchantData.RegisterViewSetting.Tags.ordinal(), getString(R.string.Tags),
                    checkmarkFor(merchantData.getDefaultRegisterView() == MerchantData.RegisterViewSetting.Tags), UiEnums.ThemeMode.LightHighlight));
        }

        // Both conditions are checked each time the rows are built, so whether Keypad appears
        // depends on the orientation at that moment.
        if (DeviceInfo.isPoyntDevice() && DeviceInfo.isPortrait(getContext())) {
            registerItems.add(new TitleDescriptionData(MerchantData.RegisterViewSetting.Keypad.ordinal(), getString(R.string.Keypad),
                    checkmarkFor(merchantData.getDefaultRegisterView() == MerchantData.RegisterViewSetting.Keypad), UiEnums.ThemeMode.LightHighlight));
        }

        SettingsSection registerSection = new SettingsSection();
        registerSection.setHeader(new TextHeaderData(appViewSection.getItems().size(), getString(R.string.DefaultRegisterView), UiEnums.ThemeMode.LightAccent));
        registerSection.setItems(registerItems);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(appViewSection);
        sections.add(registerSection);
        return sections;
    }

    /**
     * Splits the stored timeout into whole minutes and leftover seconds to decide which row gets
     * the checkmark. For 90 seconds, minutes is 1 and seconds is 30, so the custom row is checked
     * and shows getTimeoutDisplay. For 300, minutes is 5 and seconds is 0, so the 5 minutes row is
     * checked and the custom description is empty.
     */
    private ArrayList<SettingsSection> buildTimeoutItems() {
        ArrayList<DataItem> items = new ArrayList<>();

        long timeoutInSeconds = merchantData.getTimeoutInSeconds();
        int minutes = ((Double) (timeoutInSeconds / (60.0))).intValue();
        int seconds = (int) (timeoutInSeconds % 60);

        // Custom covers any leftover seconds and any minute count other than 1, 2, 5, 15 or 30. So
        // for any non-negative value exactly one row is checked; 0 seconds, for example, checks
        // the custom row.
        boolean custom = (seconds != 0 || (minutes != 1 && minutes != 2 && minutes != 5 && minutes != 15 && minutes != 30));

        items.add(new TitleDescriptionData(60, getString(R.string.OneMinute), "",
                checkmarkFor(minutes == 1 && seconds == 0), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(120, getString(R.string.XMinutes, 2), "",
                checkmarkFor(minutes == 2 && seconds == 0), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(300, getString(R.string.XMinutes, 5), "",
                checkmarkFor(minutes == 5 && seconds == 0), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(900, getString(R.string.XMinutes, 15), "",
                checkmarkFor(minutes == 15 && seconds == 0), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(1800, getString(R.string.XMinutes, 30), "",
                checkmarkFor(minutes == 30 && seconds == 0), UiEnums.ThemeMode.LightHighlight));
        // Id 0 marks the custom row. handleTimeoutClick opens the picker for it and expects it at
        // adapter position 5, so it must stay last.
        items.add(new TitleDescriptionData(0, getString(R.string.CustomTimeout), (custom ? merchantData.getTimeoutDisplay() : ""),
                checkmarkFor(custom), UiEnums.ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);
        return sections;
    }

    /**
     * The reader rows depend on the device. A Poynt device or a Carbon ROM shows a single row that
     * always carries a checkmark. An HP device offers PayPal or Unintegrated. Any other device
     * lists four external readers. A second section of status and account rows is added only if it
     * ends up non-empty.
     */
    private ArrayList<SettingsSection> buildCardReaderItems() {
        ArrayList<DataItem> items = new ArrayList<>();
        ArrayList<DataItem> warningItems = new ArrayList<>();

        boolean external = merchantData.isCardReaderUnintegrated();

        if (DeviceInfo.isPoyntDevice()) {
            items.add(new TitleDescriptionData(ReaderSettingKey.CardReaderPoynt.ordinal(), "Poynt", "",
                    UiEnums.ChevronStyle.Checkmark, UiEnums.ThemeMode.LightHighlight));
        } else if (DeviceInfo.isCarbonRom()) {
            items.add(new TitleDescriptionData(ReaderSettingKey.CardReaderCarbon.ordinal(), "Carbon", "",
                    UiEnums.ChevronStyle.Checkmark, UiEnums.ThemeMode.LightHighlight));
        } else if (DeviceInfo.isHpDevice()) {
            items.add(new TitleDescriptionData(ReaderSettingKey.CardReaderPayPal.ordinal(), "PayPal", "",
                    checkmarkFor(!external), UiEnums.ThemeMode.LightHighlight));
            items.add(new TitleDescriptionData(ReaderSettingKey.CardReaderUnintegrated.ordinal(), getString(R.string.Unintegrated), "",
                    checkmarkFor(external), UiEnums.ThemeMode.LightHighlight));
        } else {
            items.add(new TitleDescriptionData(ReaderSettingKey.CardReaderiDynamo.ordinal(), "iDynamo", "",
                    checkmarkFor(merchantData.isCardReaderiDynamo()), UiEnums.ThemeMode.LightHighlight));
            items.add(new TitleDescriptionData(ReaderSettingKey.CardReaderMobi.ordinal(), "Moby", "",
                    checkmarkFor(merchantData.isCardReaderMoby()), UiEnums.ThemeMode.LightHighlight));
            items.add(new TitleDescriptionData(ReaderSettingKey.CardReaderiCMP.ordinal(), "iCMP", "",
                    checkmarkFor(merchantData.isCardReaderICMP()), UiEnums.ThemeMode.LightHighlight));
            items.add(new TitleDescriptionData(ReaderSettingKey.CardReaderiPP.ordinal(), "iPP", "",
                    checkmarkFor(merchantData.isCardReaderIPP()), UiEnums.ThemeMode.LightHighlight));
        }

        // The IP address row depends on the stored reader, not on the device checks above.
        if (talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderPoynt()) {
            warningItems.add(new TitleDescriptionData(ReaderSettingKey.DeviceIPAddress.ordinal(), "Device IP Address",
                    DeviceInfo.getLocalIpAddress(), UiEnums.ChevronStyle.None, UiEnums.ThemeMode.LightHighlight));
        }

        // Account rows appear only when the gateway supports account login and the reader is not
        // unintegrated; the unintegrated case shows a warning note instead. An empty account name
        // counts as logged out and labels the button for logging in.
        if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.AccountLogin)
                && !external) {
            String accountName;
            String buttonTitle;
            if (TextUtils.isEmpty(PaymentGateway.getInstance().getAccountName())) {
                accountName = getString(R.string.LoggedOut);
                buttonTitle = getString(R.string.LogIn);
            } else {
                accountName = PaymentGateway.getInstance().getAccountName();
                buttonTitle = getString(R.string.SwitchAccounts);
            }

            warningItems.add(new TitleDescriptionData(ReaderSettingKey.AccountName.ordinal(), getString(R.string.PaymentAccount),
                    accountName, UiEnums.ChevronStyle.None, UiEnums.ThemeMode.LightHighlight));

            // Its id makes handleCardReaderClick route taps on this button to handleAccountLogin.
            warningItems.add(new BigButtonItem(ReaderSettingKey.AccountLogin.ordinal(),
                    buttonTitle, UiEnums.ThemeMode.LightHighlight));
        } else if (external) {
            warningItems.add(new NoteDataItem(ReaderSettingKey.UnintegratedWarning.ordinal(), getString(R.string.ExternalPaymentWarningMessage), UiEnums.ThemeMode.LightHighlight));
        }

        ArrayList<SettingsSection> sections = new ArrayList<>();
        SettingsSection section = new SettingsSection();
        section.setItems(items);
        sections.add(section);

        if (!warningItems.isEmpty()) {
            SettingsSection warningSection = new SettingsSection();
            warningSection.setItems(warningItems);
            sections.add(warningSection);
        }
        return sections;
    }

    /**
     * Used by the builders to mark the current choice: true gives a checkmark and false gives no
     * chevron.
     */
    private UiEnums.ChevronStyle checkmarkFor(boolean isSet) {
        return isSet ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None;
    }

    /**
     * Ids are TenderType ordinals, decoded with values()[id] in handleItemClicked and saved under
     * payment. The gift card row appears only when minimumTierLevel(Starter) is true.
     */
    private ArrayList<SettingsSection> buildTenderTypeItems() {
        ArrayList<DataItem> items = new ArrayList<>();
        OrderPaymentState.TenderType paymentType = merchantData.getDefaultTenderType();
        items.add(new TitleDescriptionData(OrderPaymentState.TenderType.Credit.ordinal(), getString(R.string.CreditDebit),
                "", checkmarkFor(paymentType == OrderPaymentState.TenderType.Credit), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(OrderPaymentState.TenderType.Cash.ordinal(), getString(R.string.Cash),
                "", checkmarkFor(paymentType == OrderPaymentState.TenderType.Cash), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(OrderPaymentState.TenderType.Check.ordinal(), getString(R.string.Check),
                "", checkmarkFor(paymentType == OrderPaymentState.TenderType.Check), UiEnums.ThemeMode.LightHighlight));
        if (merchantData.minimumTierLevel(MerchantData.TierType.Starter)) {
            items.add(new TitleDescriptionData(OrderPaymentState.TenderType.GiftCard.ordinal(), getString(R.string.GiftCard),
                    "", checkmarkFor(paymentType == OrderPaymentState.TenderType.GiftCard), UiEnums.ThemeMode.LightHighlight));
        }
        items.add(new TitleDescriptionData(OrderPaymentState.TenderType.Other.ordinal(), getString(R.string.Other),
                "", checkmarkFor(paymentType == OrderPaymentState.TenderType.Other), UiEnums.ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);
        return sections;
    }

    /**
     * Each row's id is its position in getOrderTypes, counted by counter. The checkmark goes to
     * the type whose id equals the stored default. With three types the ids are 0, 1 and 2,
     * whatever the types' own ids are.
     */
    private ArrayList<SettingsSection> buildOrderTypeItems() {
        ArrayList<DataItem> items = new ArrayList<>();

        int counter = 0;
        for (OrderType orderType : talnorio.getInstance().getOrderManager().getOrderTypes()) {
            items.add(new TitleDescriptionData(counter, orderType.getDisplayName(), "",
                    orderType.getId().equals(merchantData.getDefaultOrderTypeId()) ? UiEnums.ChevronStyle.Checkmark :
                            UiEnums.ChevronStyle.None, UiEnums.ThemeMode.LightHighlight));
            counter++;
        }

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);
        return sections;
    }

    /**
     * The rows nest. The validate switch needs pre-auth on and a gateway that either lacks EMV or
     * supports MagStripeReader. The amount row needs pre-auth on and validation stored as on, even
     * when the validate switch itself is hidden.
     */
    private ArrayList<SettingsSection> buildPreAuthItems() {
        ArrayList<DataItem> items = new ArrayList<>();

        items.add(new SwitchData(ReaderSettingKey.PreAuthEnabled.ordinal(),
                getString(R.string.PreAuthorization),
                merchantData.isPreAuthEnabled(), UiEnums.ThemeMode.LightHighlight));

        if (merchantData.isPreAuthEnabled()) {
            if (!PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.EMV) ||
                    PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.MagStripeReader)) {
                items.add(new SwitchData(ReaderSettingKey.PreAuthValidateCard.ordinal(),
                        getString(R.string.ValidateCard), merchantData.isPreAuthValidateCard(), UiEnums.ThemeMode.LightHighlight));
            }
            if (merchantData.isPreAuthValidateCard()) {
                items.add(new CustomEditTextViewData(AmountType.Currency, ReaderSettingKey.PreAuthDefaultAmount.ordinal(),
                        getString(R.string.DefaultPreAuthorizationAmount), merchantData.getPreAuthDefaultAmount())
                        .toItem());
            }
        }

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);
        return sections;
    }

    /**
     * Ids are MenuFontSize ordinals, which handleItemClicked maps back with values()[id].
     */
    private ArrayList<SettingsSection> buildFontSizeItems() {
        ArrayList<DataItem> items = new ArrayList<>();

        MerchantData.MenuFontSize fontSize = merchantData.getMenuFontSize();

        items.add(new TitleDescriptionData(MerchantData.MenuFontSize.Small.ordinal(), getString(R.string.Small), "",
                checkmarkFor(fontSize == MerchantData.MenuFontSize.Small), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(MerchantData.MenuFontSize.Medium.ordinal(), getString(R.string.Medium), "",
                checkmarkFor(fontSize == MerchantData.MenuFontSize.Medium), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(MerchantData.MenuFontSize.Large.ordinal(), getString(R.string.Large), "",
                checkmarkFor(fontSize == MerchantData.MenuFontSize.Large), UiEnums.ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);
        return sections;
    }

    /**
     * Ids are SignatureType ordinals, saved as signingMethod under receipts. The stored choice
     * also steers buildSuggestedTipItems when the gateway's tip type is neither PreProcess nor
     * OnReader.
     */
    private ArrayList<SettingsSection> buildSignatureItems() {
        ArrayList<DataItem> items = new ArrayList<>();

        MerchantData.SignatureType signatureType = merchantData.getSignatureType();

        items.add(new TitleDescriptionData(MerchantData.SignatureType.SignOnDevice.ordinal(),
                getString(R.string.SignOnDevice), "",
                checkmarkFor(signatureType == MerchantData.SignatureType.SignOnDevice), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(MerchantData.SignatureType.SignOnPaperPrintOneCopy.ordinal(),
                getString(R.string.SignOnPaperPrintOneCopy), "",
                checkmarkFor(signatureType == MerchantData.SignatureType.SignOnPaperPrintOneCopy), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(MerchantData.SignatureType.SignOnPaperPrintTwoCopies.ordinal(),
                getString(R.string.SignOnPaperPrintTwoCopies), "",
                checkmarkFor(signatureType == MerchantData.SignatureType.SignOnPaperPrintTwoCopies), UiEnums.ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);
        return sections;
    }

    /**
     * The amount row exists only while skipping is on, which is why handleSkipSignatureChange
     * reloads after the switch changes.
     */
    private ArrayList<SettingsSection> buildSkipSignatureItems() {
        ArrayList<DataItem> items = new ArrayList<>();

        items.add(new SwitchData(ReaderSettingKey.SkipSignature.ordinal(),
                getString(R.string.SkipSignatureForOrders),
                merchantData.skipSignatureOnSmallOrders(), UiEnums.ThemeMode.LightHighlight));

        if (merchantData.skipSignatureOnSmallOrders()) {
            items.add(new CustomEditTextViewData(AmountType.Currency,
                    ReaderSettingKey.SkipSignatureAmount.ordinal(),
                    getString(R.string.Amount), merchantData.getSkipSignatureAmount())
                    .toItem());
        }

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);
        return sections;
    }

    /**
     * The Unassigned row has id -1 and is checked when no terminal id is set. Each listed terminal
     * uses its index as id and its id string as title, with the device name or Unassigned as
     * description. saveTerminalId relies on the title holding the terminal id.
     */
    private ArrayList<SettingsSection> buildTerminalIdItems() {
        ArrayList<DataItem> items = new ArrayList<>();

        items.add(new TitleDescriptionData(-1, getString(R.string.Unassigned), "",
                TextUtils.isEmpty(TerminalId.INSTANCE.getTerminalId()) ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None,
                UiEnums.ThemeMode.Light));

        for (int i = 0; i < TerminalId.INSTANCE.terminalIds().size(); i++) {
            String terminalId = TerminalId.INSTANCE.terminalIds().get(i);
            String deviceName = TerminalId.INSTANCE.terminalIdDeviceName(terminalId);
            deviceName = (deviceName == null ? getString(R.string.Unassigned) : deviceName);
            boolean isActive = terminalId.equals(TerminalId.INSTANCE.getTerminalId());
            items.add(new TitleDescriptionData(i, terminalId, deviceName, isActive ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None, UiEnums.ThemeMode.Light));
        }

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);
        return sections;
    }

    /**
     * The first section always holds one switch. For PreProcess or OnReader gateways it toggles
     * on-device tips. For other gateways it toggles on-device tips when signing on device, and
     * printed suggestions when not. tipsOnDevice holds whichever value that switch shows. When it
     * is true, three more sections follow: tip type, three amounts, and default tip.
     */
    private ArrayList<SettingsSection> buildSuggestedTipItems() {

        ArrayList<SettingsSection> sections = new ArrayList<>();
        ArrayList<DataItem> items = new ArrayList<>();

        boolean tipsOnDevice = false;
        switch (PaymentGateway.getInstance().gatewayTipType()) {
            case PreProcess:
            case OnReader:
                tipsOnDevice = merchantData.isShowSignOnDeviceTips();
                items.add(new SwitchData(ReaderSettingKey.ShowSuggestedTips.ordinal(),
                        getString(R.string.ShowSuggestedTips),
                        tipsOnDevice, UiEnums.ThemeMode.LightHighlight));
                break;
            default:
                if (merchantData.isSignatureTypeSignOnDevice()) {
                    // allow user add on device tips
                    tipsOnDevice = merchantData.isShowSignOnDeviceTips();
                    items.add(new SwitchData(ReaderSettingKey.ShowSuggestedTips.ordinal(),
                            getString(R.string.ShowSuggestedTips),
                            tipsOnDevice, UiEnums.ThemeMode.LightHighlight));
                } else {
                    // allow user to print tip suggestions
                    tipsOnDevice = merchantData.isPrintSuggestedTips();
                    items.add(new SwitchData(ReaderSettingKey.PrintSuggestedTips.ordinal(),
                            getString(R.string.PrintSuggestedTips),
                            tipsOnDevice, UiEnums.ThemeMode.LightHighlight));
                }

                break;
        }

        // add the suggested tips toggle section
        SettingsSection tipSection = new SettingsSection();
        // Each header id equals the section count before the section is added, so the up to four
        // sections get 0, 1, 2 and 3 in order.
        tipSection.setHeader(new TextHeaderData(sections.size(), getString(R.string.SuggestedTipAmounts),
                UiEnums.ThemeMode.LightAccent));
        tipSection.setItems(items);
        sections.add(tipSection);

        if (tipsOnDevice) {
            // show all the other options
            ArrayList<DataItem> tipTypeItems = new ArrayList<>();
            tipTypeItems.add(new TitleDescriptionData(ReaderSettingKey.SuggestedTipTypePercent.ordinal(),
                    getString(R.string.Percentage), "",
                    checkmarkFor(merchantData.getTipType() == MerchantData.TipType.Percent),
                    UiEnums.ThemeMode.LightHighlight));
            tipTypeItems.add(new TitleDescriptionData(ReaderSettingKey.SuggestedTipTypeCash.ordinal(),
                    CurrencyFormatter.getCurrencyName(), "",
                    checkmarkFor(merchantData.getTipType() == MerchantData.TipType.Cash),
                    UiEnums.ThemeMode.LightHighlight));

            // add the tip type section
            SettingsSection tipTypeSection = new SettingsSection();
            tipTypeSection.setHeader(new TextHeaderData(sections.size(), getString(R.string.TipType),
                    UiEnums.ThemeMode.LightAccent));
            tipTypeSection.setItems(tipTypeItems);
            sections.add(tipTypeSection);


            ArrayList<DataItem> suggestedTipItems = new ArrayList<>();
            // Reads indexes 0, 1 and 2, so the stored list needs at least three entries.
            ArrayList<BigDecimal> tipAmounts = merchantData.getTipAmounts();

            // Amount rows follow the tip type: Cash gives currency inputs, and any other type
            // gives percent inputs capped at 100.
            AmountType amountType = (merchantData.getTipType() == MerchantData.TipType.Cash)
                    ? AmountType.Currency : AmountType.Percent;
            BigDecimal min = BigDecimal.ZERO;
            // Percent tips range from 0 to 100. Cash tips range from 0 up to the value of
            // BigDecimalKt.million().
            BigDecimal max = amountType == AmountType.Percent ? new BigDecimal(100)
                    : BigDecimalKt.million();
            CustomEditTextViewData tip1Item = new CustomEditTextViewData(amountType,
                    ReaderSettingKey.FirstSuggestedTipAmount.ordinal(),
                    getString(R.string.FirstAmount), tipAmounts.get(0), min, max, "",
                    UiEnums.ThemeMode.LightHighlight);
            CustomEditTextViewData tip2Item = new CustomEditTextViewData(amountType,
                    ReaderSettingKey.SecondSuggestedTipAmount.ordinal(),
                    getString(R.string.SecondAmount), tipAmounts.get(1), min, max, "",
                    UiEnums.ThemeMode.LightHighlight);
            CustomEditTextViewData tip3Item = new CustomEditTextViewData(amountType,
                    ReaderSettingKey.ThirdSuggestedTipAmount.ordinal(),
                    getString(R.string.ThirdAmount), tipAmounts.get(2), min, max, "",
                    UiEnums.ThemeMode.LightHighlight);

            suggestedTipItems.add(CustomEditTextItem.Companion.fromData(tip1Item));
            suggestedTipItems.add(CustomEditTextItem.Companion.fromData(tip2Item));
            suggestedTipItems.add(CustomEditTextItem.Companion.fromData(tip3Item));

            // add the tip input section
            SettingsSection suggestedTipSection = new SettingsSection();
            suggestedTipSection.setHeader(new TextHeaderData(sections.size(), getString(R.string.SuggestedTipOptions),
                    UiEnums.ThemeMode.LightAccent));
            suggestedTipSection.setItems(suggestedTipItems);
            sections.add(suggestedTipSection);

            ArrayList<DataItem> tipSelectionItems = new ArrayList<>();
            MerchantData.DefaultTip defaultTip = merchantData.getDefaultTip();
            tipSelectionItems.add(new TitleDescriptionData(ReaderSettingKey.DefaultTipNone.ordinal(),
                    getString(R.string.NoDefaultSelection), "",
                    checkmarkFor(defaultTip == MerchantData.DefaultTip.None),
                    UiEnums.ThemeMode.LightHighlight));
            tipSelectionItems.add(new TitleDescriptionData(ReaderSettingKey.DefaultTipNoTip.ordinal(),
                    getString(R.string.NoTip), "",
                    checkmarkFor(defaultTip == MerchantData.DefaultTip.NoTip),
                    UiEnums.ThemeMode.LightHighlight));
            // These labels show the stored amounts in the current tip type, for example the first
            // amount as a percent when the type is Percent.
            tipSelectionItems.add(new TitleDescriptionData(ReaderSettingKey.DefaultTipFirstTip.ordinal(),
                    tipAmountLabel(0), "",
                    checkmarkFor(defaultTip == MerchantData.DefaultTip.FirstTip),
                    UiEnums.ThemeMode.LightHighlight));
            tipSelectionItems.add(new TitleDescriptionData(ReaderSettingKey.DefaultTipSecondTip.ordinal(),
                    tipAmountLabel(1), "",
                    checkmarkFor(defaultTip == MerchantData.DefaultTip.SecondTip),
                    UiEnums.ThemeMode.LightHighlight));
            tipSelectionItems.add(new TitleDescriptionData(ReaderSettingKey.DefaultTipThirdTip.ordinal(),
                    tipAmountLabel(2), "",
                    checkmarkFor(defaultTip == MerchantData.DefaultTip.ThirdTip),
                    UiEnums.ThemeMode.LightHighlight));
            tipSelectionItems.add(new TitleDescriptionData(ReaderSettingKey.DefaultTipCustomTip.ordinal(),
                    talnorio.getInstance().getString(R.string.CustomTip), "",
                    checkmarkFor(defaultTip == MerchantData.DefaultTip.CustomTip),
                    UiEnums.ThemeMode.LightHighlight));

            // add the default tip section
            SettingsSection tipSelectionSection = new SettingsSection();
            tipSelectionSection.setHeader(new TextHeaderData(sections.size(), getString(R.string.DefaultTipSelection),
                    UiEnums.ThemeMode.LightAccent));
            tipSelectionSection.setItems(tipSelectionItems);
            sections.add(tipSelectionSection);
        }

        return sections;
    }

    /**
     * Ids are ReceiptOptionsDisplay ordinals, decoded in handleItemClicked and saved under the
     * general group.
     */
    private ArrayList<SettingsSection> buildReceiptOptionItems() {
        MerchantData.ReceiptOptionsDisplay receiptOptionsDisplay = merchantData.getReceiptOptionsDisplay();
        ArrayList<DataItem> items = new ArrayList<>();

        items.add(new TitleDescriptionData(MerchantData.ReceiptOptionsDisplay.Prompt.ordinal(),
                getString(R.string.PromptForOptions), "",
                checkmarkFor(receiptOptionsDisplay == MerchantData.ReceiptOptionsDisplay.Prompt), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(MerchantData.ReceiptOptionsDisplay.AlwaysPrint.ordinal(),
                getString(R.string.AlwaysPrint), "",
                checkmarkFor(receiptOptionsDisplay == MerchantData.ReceiptOptionsDisplay.AlwaysPrint), UiEnums.ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(MerchantData.ReceiptOptionsDisplay.NeverPrint.ordinal(),
                getString(R.string.NeverPrint), "",
                checkmarkFor(receiptOptionsDisplay == MerchantData.ReceiptOptionsDisplay.NeverPrint), UiEnums.ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);
        return sections;
    }

    /**
     * The Percent type formats with NumberFormatter, and any other type falls through to the
     * currency formatter. index must be 0, 1 or 2, as in buildSuggestedTipItems.
     */
    private String tipAmountLabel(int index) {
        BigDecimal val = merchantData.getTipAmounts().get(index);
        switch (merchantData.getTipType()) {
            case Percent:
                return NumberFormatter.formatPercent(val);
            default:
                return CurrencyFormatter.formatCurrency(val);
        }
    }
}
