/*
 * Shows the general settings screen as a list of sections and turns taps and edits on its rows
 * into navigation or saved settings. onCreate fetches the shared merchant data and builds a
 * MerchantSettingsLoader over it, and createItems asks that loader for five sections and keeps
 * only the non-empty ones. handleItemClicked maps a row id to a GeneralSettingKey and opens a
 * detail screen, a sub-screen or the device-name dialog. handleItemChanged reads a switch or
 * amount row, writes the new value into merchant data and queues an AppSetting edit under a
 * category. When onDeviceNameChanged is called, the sections are rebuilt and handed to the
 * adapter.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.dataview.CustomEditTextDataView;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Implements EditDeviceNameUpdater, and its onDeviceNameChanged rebuilds the list; the device-name
 * dialog is given this fragment as its target.
 */
public class GeneralSettingsFragment extends BaseSettingsFragment implements EditDeviceNameUpdater {

    /**
     * Fetched once in onCreate; every save in handleItemChanged writes into this same object, and
     * the loader below is built over the same instance.
     */
    private MerchantData merchantData;
    /**
     * Builds the sections for createItems; it is set in onCreate, so createItems must not run
     * before onCreate.
     */
    private SettingsSectionBuilder settingsPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
        settingsPresenter = new MerchantSettingsLoader(getContext(), merchantData);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(titleLayout != null) {
            titleLayout.getTitleTextView().setText(getString(R.string.GeneralSettings));
            // The back button is visible only in portrait; in landscape it is INVISIBLE, so it
            // still keeps its space in the layout.
            titleLayout.getBackImageButton().setVisibility(DeviceInfo.isPortrait(getContext()) ? View.VISIBLE : View.INVISIBLE);
        }

        if(actionButtonsLayout != null) {
            // Action buttons are hidden on this screen, while the online orders and preferences
            // screens make theirs visible.
            actionButtonsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ArrayList<SettingsSection> createItems() {

        // A list that drops sections with no items: add returns false and skips them, so a payment
        // section with 0 items, for example, never reaches the adapter. Only the single-argument
        // add is filtered; other insert methods behave as in ArrayList.
        ArrayList<SettingsSection> groups = new ArrayList<SettingsSection>() {

            @Override
            public boolean add(SettingsSection settingsGroup) {
                return addIfNotEmpty(settingsGroup);
            }

            private boolean addIfNotEmpty(SettingsSection settingsGroup) {
                // Short-circuits, so super.add runs only when the section has at least one item.
                return settingsGroup.getItems().size() > 0 && super.add(settingsGroup);
            }
        };

        // Sections go in this display order, and an empty one leaves no gap.
        groups.add(settingsPresenter.buildGeneralSection());
        groups.add(settingsPresenter.buildOrdersSection());
        groups.add(settingsPresenter.buildPaymentSection());
        groups.add(settingsPresenter.buildSignatureAndTipsSection());
        groups.add(settingsPresenter.buildReceiptSection());

        return groups;
    }

    @Override
    public void handleItemClicked(DataItemHolder itemHolder) {

        // An id at or past the enum count has no GeneralSettingKey, so the tap is ignored and the
        // values() lookup below cannot run past the end.
        if (itemHolder.getDataItem().getId() >= GeneralSettingKey.values().length) {
            return;
        }

        GeneralSettingKey key = GeneralSettingKey.values()[itemHolder.getDataItem().getId()];
        SettingsHost delegate = getSettingsDelegate();

        switch (key) {

            case Barcode:
            case TerminalId:
            case TimeoutInSeconds:
            case CardReader:
            case DefaultView:
            case DefaultPaymentType:
            case PreAuthorization:
            case SkipSignature:
            case SuggestedTips:
            case ReceiptOptionsDisplay:
            case CustomerSignature:
            case MenuFontSize:

                // On the device types DeviceInfo checks here, tapping the card reader row does
                // nothing.
                if (key == GeneralSettingKey.CardReader && (DeviceInfo.isCarbonRom() || DeviceInfo.isPoyntDevice() || DeviceInfo.isMobyDevice())) {
                    return;
                }

                // One detail screen serves every key in this group, and setSettingType tells it
                // which setting to show.
                SettingDetailFragment fragment = new SettingDetailFragment();
                fragment.setSettingType(key);
                delegate.showFragment(fragment, true);

                break;

            case Coursing:

                CoursingSettingsFragment coursingSettingsFragment = new CoursingSettingsFragment();
                delegate.showFragment(coursingSettingsFragment, true);

                break;

            case BundleAndAssembly:

                BundleSettingsFragment bundleSettingsFragment = new BundleSettingsFragment();
                delegate.showFragment(bundleSettingsFragment, true);

                break;

            case Modifiers:

                ModifiersSettingsFragment modifiersSettingsFragment = new ModifiersSettingsFragment();
                delegate.showFragment(modifiersSettingsFragment, true);

                break;

            case HouseAccount:

                HouseAccountSettingsFragment houseAccountSettingsFragment = new HouseAccountSettingsFragment();
                delegate.showFragment(houseAccountSettingsFragment, true);

                break;

            case DeviceName:

                // Opens a dialog on top of this screen instead of pushing a new fragment.
                showDeviceNameDialog();

                break;

            // Switch and amount rows fall through to here and do nothing on click. Their values
            // are saved in handleItemChanged.
            default:
                break;
        }
    }

    /**
     * Adds the dialog through a fragment transaction tagged with its simple class name, seeded
     * with the current device name. If getFragmentManager returns null, as it does when the
     * fragment is not attached, nothing is shown.
     */
    private void showDeviceNameDialog() {

        String dialogTag = EditDeviceNameDialogFragment.class.getSimpleName();
        EditDeviceNameDialogFragment editDeviceNameDialogFragment = EditDeviceNameDialogFragment.Companion.newInstance(merchantData.getDeviceName());
        // Registers this fragment as target with request code 0, which gives the dialog a
        // reference back to an EditDeviceNameUpdater.
        editDeviceNameDialogFragment.setTargetFragment(this, 0);
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager != null) {
            fragmentManager.beginTransaction()
                .add(editDeviceNameDialogFragment, dialogTag)
                .commit();
        }
    }

    /**
     * Reads the row's new value by casting the holder to its view type: SwitchDataView for
     * switches and CustomEditTextDataView for amounts. Each handled key updates the matching
     * merchantData field and builds an AppSetting with its setting key. Keys that build none leave
     * setting null and end without saving.
     */
    @Override
    public void handleItemChanged(DataItemHolder itemHolder) {
        GeneralSettingKey key = GeneralSettingKey.values()[itemHolder.getDataItem().getId()];
        boolean isOn;
        AppSetting setting = null;
        // Defaults to "general"; receipt-related keys change it to "receipts" before the edit is
        // queued.
        String category = "general";

        switch (key) {

            case LogoutAfterTransactionComplete:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                setting = new AppSetting("logoutAfterTransComplete", isOn);
                merchantData.setLogoutAfterTransactionComplete(isOn);

                break;

            // PreAuthorization and the keys grouped below are edited on screens opened from
            // handleItemClicked, so here they leave setting null.
            case PreAuthorization:

                break;

            case Coursing:
            case Modifiers:
            case BundleAndAssembly:
            case DefaultView:
            case CardReader:

                break;

            case WarnLowQuantity:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                setting = new AppSetting("warnOnZeroQuantity", isOn);
                merchantData.setWarnOnZeroQuantity(isOn);

                break;

            case ClockOutOpenOrderCheck:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                setting = new AppSetting("clockOutOpenOrderCheck", isOn);
                merchantData.setClockOutOpenOrderCheck(isOn);

                break;

            case ShowCustomItem:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                setting = new AppSetting("showCustomItem", isOn);
                merchantData.setShowCustomItemInMenu(isOn);

                break;

            case ShowItemDetailsOnReceipts:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                setting = new AppSetting("showItemDetailsOnReceipts", isOn);
                merchantData.setShowItemDetailsOnReceipts(isOn);
                category = "receipts";

                break;

            case ShowSuggestedTips:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                // The flag is set before generateTipData is called, so the tipData value is built
                // after the change; the stored setting is that generated value, not the boolean.
                merchantData.setShowSignOnDeviceTips(isOn);
                setting = new AppSetting("tipData", merchantData.generateTipData());
                category = "receipts";

                break;

            case PrintSuggestedTips:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                merchantData.setPrintSuggestedTips(isOn);
                setting = new AppSetting("printTipAmountsOnReceipt", isOn);
                category = "receipts";

                break;

            case DeclareTipsOnClockOut:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                merchantData.setDeclareTipsOnClockOut(isOn);
                setting = new AppSetting("declareTips", isOn);

                break;

            case CashRounding:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                merchantData.setCashRounding(isOn);
                setting = new AppSetting("cashRounding", isOn);

                break;

            case VoidOnPrintedItems:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                merchantData.setVoidOnPrintedItems(isOn);
                setting = new AppSetting("voidOnPrintedItems", isOn);

                break;

            case TipsWithheld:

                // The amount is sent as its BigDecimal string, so 2.50 goes out as "2.50".
                BigDecimal tipsWithheldAmount = ((CustomEditTextDataView) itemHolder).getAmount();
                merchantData.setTipsWithheld(tipsWithheldAmount);
                setting = new AppSetting("tipsWithheld", tipsWithheldAmount.toString());

                break;

            case TotalDiscountLimitPerOrder:

                // intValue drops the fraction, so 12.75 is stored and sent as 12; values outside
                // the int range do not survive intact.
                Integer amount = ((CustomEditTextDataView) itemHolder).getAmount().intValue();
                merchantData.setTotalDiscountLimitPerOrder(amount);
                setting = new AppSetting("totalDiscountLimitPerOrder", amount.toString());

                break;

            case AddSequentialOrderNumber:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                merchantData.setAddSequentialOrderNumber(isOn);
                setting = new AppSetting("addSequentialOrderNumber", isOn);

                break;

            case ZipRequiredManualEntry:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                merchantData.setZipRequiredForManualEntry(isOn);
                setting = new AppSetting("zipRequiredManualEntry", isOn);

                break;

            case ShowCustomerInfoOnReceipt:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                merchantData.setPrintCustomerInfoOnReceipt(isOn);
                setting = new AppSetting("printCustomerInfoOnReceipt", isOn);
                category = "receipts";

                break;

            case CollapseTaxesOnReceipt:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                merchantData.setCollapseTaxesOnReceipt(isOn);
                setting = new AppSetting("collapseTaxesOnReceipt", isOn);
                category = "receipts";

                break;

            case TipLineOnCreditCardReceipt:

                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                merchantData.setShowTipLineOnCreditCardReceipts(isOn);
                setting = new AppSetting("printTipLineOnCreditCardReceipt", isOn);
                category = "receipts";

                break;

            // These keys reach the default branch and leave setting null.
            case DeviceName:

            case CustomerSignature:

            case TerminalId:

            case HouseAccount:

            default:
                break;
        }

        // Nothing was built, so nothing is written or queued.
        if (null == setting) {
            return;
        }

        // The local store is updated first, then the same AppSetting is queued through
        // AppSettingApi under the chosen category.
        merchantData.updateSetting(setting);
        AppSettingApi.queueEditSetting(category, setting);
    }

    /**
     * Rebuilds every section from the current merchant data and replaces the adapter's data with
     * the result.
     */
    private void refreshSettings() {
        ArrayList<SettingsSection> itemGroups = createItems();
        settingsAdapter.setData(itemGroups);
    }

    @Override
    public void onDeviceNameChanged(String query) {
        // Hands the rebuild to ThreadUtil.runInBackground instead of running it inside this call.
        ThreadUtil.runInBackground(() -> refreshSettings());
    }
}
