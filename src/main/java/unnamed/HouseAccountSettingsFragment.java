/*
 * Shows house account settings as one section: two switches, a negative-balance choice, an
 * optional balance limit and two numeric fields, with each row id set to a HouseAccountSetting
 * ordinal. Switch and amount edits arrive in handleItemChanged, which updates merchant data and
 * queues the edit under the "houseAccount" category. The negative-balance row opens a
 * SelectionFragment. The chosen string comes back through onCashDrawerSelected, which stores its
 * array index and reloads the list so the balance-limit row appears or disappears.
 */
package unnamed;

import unnamed.UiEnums.ChevronStyle;
import unnamed.UiEnums.ThemeMode;
import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.dataview.CustomEditTextDataView;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.common.selector.SelectableStringViewHolder;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;

import java.math.BigDecimal;
import java.util.ArrayList;

import static unnamed.BigDecimalKt.isNotZero;
import static unnamed.BigDecimalKt.isZero;

/**
 * Implements SelectionFragment.SelectionListener so the negative-balance dialog can hand its
 * chosen option back to this fragment.
 */
public class HouseAccountSettingsFragment extends BaseSettingsFragment implements SelectionFragment.SelectionListener {

    /**
     * Row ids are these ordinals, and the handlers turn an id back into a constant with
     * values()[id], so reordering the constants changes which row maps to which setting.
     */
    enum HouseAccountSetting {
        EnableHouseAccount,
        AllowOnlinePayment,
        EnableNegativeBalance,
        MaxBalance,
        StatementDay,
        PaymentTerms,
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout.getTitleTextView().setText(getString(R.string.HouseAccount));
    }

    @Override
    public ArrayList<SettingsSection> createItems() {

        ArrayList<SettingsSection> groups = new ArrayList<>();

        SettingsSection group = buildHouseAccountGroup();
        groups.add(group);

        return groups;
    }

    /**
     * Reads each current value from the shared merchant data on every call, so a rebuild shows
     * values saved since the last one.
     */
    private SettingsSection buildHouseAccountGroup() {

        ArrayList<DataItem> items = new ArrayList<>();

        items.add(new SwitchData(HouseAccountSetting.EnableHouseAccount.ordinal(), getString(R.string.HouseAccount),
                talnorio.getInstance().getAppComponent().getMerchantData().isCustomerHouseAccountEnabled(), ThemeMode.LightHighlight));

        items.add(new SwitchData(HouseAccountSetting.AllowOnlinePayment.ordinal(), getString(R.string.AllowOnlinePayment),
                talnorio.getInstance().getAppComponent().getMerchantData().isHouseAccountOnlinePaymentEnabled(), ThemeMode.LightHighlight ));

        // The stored negative-balance value indexes straight into the option array, so it must be
        // a valid index for R.array.AllowNegativeBalance; onCashDrawerSelected only stores indexes
        // found by looping over that array.
        items.add(new TitleDescriptionData(HouseAccountSetting.EnableNegativeBalance.ordinal(), getString(R.string.AllowNegativeAccountBalance),
                getNegativeBalanceOptions()[talnorio.getInstance().getAppComponent().getMerchantData().getNegativeHouseAccountEnabled()], ChevronStyle.Chevron, ThemeMode.LightHighlight));

        // The balance limit row exists only while the negative-balance value is above 0.
        // onCashDrawerSelected calls loadData after that value changes.
        if (talnorio.getInstance().getAppComponent().getMerchantData().getNegativeHouseAccountEnabled() > 0) {
            // A currency amount with no bounds passed, unlike the two numeric rows below.
            CustomEditTextViewData maxBalance = new CustomEditTextViewData(AmountType.Currency,
                    HouseAccountSetting.MaxBalance.ordinal(), getString(R.string.AccountBalanceLimit),
                    talnorio.getInstance().getAppComponent().getMerchantData().getMaxHouseAccountBalance());

            items.add(maxBalance.toItem());
        }

        // Statement day is given the bounds 0 and 31, and payment terms 0 and 365. A zero in
        // either is never saved (see handleItemChanged).
        CustomEditTextViewData statementDay = new CustomEditTextViewData(AmountType.Numeric, HouseAccountSetting.StatementDay.ordinal(),
                getString(R.string.StoreCreditStatementDay),
                talnorio.getInstance().getAppComponent().getMerchantData().getHouseAccountStatementDay(),
                BigDecimal.ZERO, BigDecimal.valueOf(31));

        items.add(statementDay.toItem());

        CustomEditTextViewData paymentTerms = new CustomEditTextViewData(AmountType.Numeric, HouseAccountSetting.PaymentTerms.ordinal(), getString(R.string.PaymentTerms),
                talnorio.getInstance().getAppComponent().getMerchantData().getHouseAccountPaymentTerms(),
                BigDecimal.ZERO, BigDecimal.valueOf(365));

        items.add(paymentTerms.toItem());

        SettingsSection group = new SettingsSection();
        group.setItems(items);

        return group;
    }

    @Override
    public void handleItemChanged(DataItemHolder itemHolder) {

        // Maps the row id back to its constant; the ids are the ordinals set in
        // buildHouseAccountGroup.
        HouseAccountSetting key = HouseAccountSetting.values()[itemHolder.getDataItem().getId()];

        AppSetting setting = null;

        switch (key) {
            case EnableHouseAccount:
                boolean isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                setting = new AppSetting("customerStoreCreditEnabled", isOn);
                talnorio.getInstance().getAppComponent().getMerchantData().setCustomerHouseAccountEnabled(isOn);

                break;
            case AllowOnlinePayment:
                isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();
                setting = new AppSetting("HA_ALLOW_ONLINE_PAYMENT", isOn);
                talnorio.getInstance().getAppComponent().getMerchantData().setHouseAccountOnlinePaymentEnabled(isOn);
                break;
            // Negative-balance changes come from the selection dialog through onCashDrawerSelected, not
            // from here.
            case EnableNegativeBalance:
                break;
            case MaxBalance:

                // Unlike statement day and payment terms, a zero limit is saved as it stands.
                BigDecimal maxAllowedAmount = ((CustomEditTextDataView) itemHolder).getAmount();
                setting = new AppSetting("storeCreditMaxBalance", maxAllowedAmount.toString());
                talnorio.getInstance().getAppComponent().getMerchantData().setMaxHouseAccountBalance(maxAllowedAmount);

                break;

            case StatementDay:

                BigDecimal statementDayAmount = ((CustomEditTextDataView) itemHolder).getAmount();

                // A zero statement day builds no setting, so the stored value stays and nothing is
                // queued: entering 15 saves "15", while entering 0 saves nothing.
                if (isNotZero(statementDayAmount)) {
                    setting = new AppSetting("SC_NOTIFY_DAY_MONTH", statementDayAmount.toString());
                    talnorio.getInstance().getAppComponent().getMerchantData().setHouseAccountStatementDay(statementDayAmount);
                }

                break;

            case PaymentTerms:

                BigDecimal maxTermDays = ((CustomEditTextDataView) itemHolder).getAmount();

                // Same rule as statement day: 30 is saved as "30", while 0 leaves the previous
                // terms in place.
                if (isNotZero(maxTermDays)) {
                    setting = new AppSetting("HA_PAYMENT_TERMS", maxTermDays.toString());
                    talnorio.getInstance().getAppComponent().getMerchantData().setHouseAccountPaymentTerms(maxTermDays);
                }

            default:
                break;
        }

        if (null == setting) {
            return;
        }

        // The local store is updated first, then the edit is queued under the house account
        // category.
        talnorio.getInstance().getAppComponent().getMerchantData().updateSetting(setting);
        AppSettingApi.queueEditSetting("houseAccount", setting);
    }

    @Override
    public void handleItemClicked(DataItemHolder itemHolder) {

        HouseAccountSetting key = HouseAccountSetting.values()[itemHolder.getDataItem().getId()];

        switch (key) {
            case EnableNegativeBalance:

                showNegativeBalanceSelector();

                break;
            case EnableHouseAccount:
            case AllowOnlinePayment:
            case MaxBalance:
            case StatementDay:
            case PaymentTerms:
            default:
                break;
        }
    }

    /**
     * Reads the option strings from resources on each call; a string's position in this array is
     * the value stored for the negative-balance setting.
     */
    public static String[] getNegativeBalanceOptions() {

        return talnorio.getInstance().getResources().getStringArray(R.array.AllowNegativeBalance);
    }

    private void showNegativeBalanceSelector() {

        ArrayList<String> options = new ArrayList<>();
        // The dialog lists the options in the order 1, 2, 0, so a display position is not the
        // stored value. onCashDrawerSelected maps back by matching the string.
        options.add(getNegativeBalanceOptions()[1]);
        options.add(getNegativeBalanceOptions()[2]);
        options.add(getNegativeBalanceOptions()[0]);

        ArrayList<String> selections = new ArrayList<>();
        // Pre-selects the option whose array index equals the stored value.
        selections.add(getNegativeBalanceOptions()[talnorio.getInstance().getAppComponent().getMerchantData().getNegativeHouseAccountEnabled()]);

        SelectionFragment selectionDialogFragment = SelectionFragment.newInstance(getString(R.string.AllowNegativeAccountBalance), SelectableStringViewHolder.getLayoutId(),
                SelectableStringViewHolder.class, options, selections, this);

        // The dialog is shown as a pushed fragment, with this fragment passed as the listener for
        // its result.
        getSettingsDelegate().showFragment(selectionDialogFragment, true);
    }

    @Override
    public void onItemSelected(DataItemHolder itemHolder) {

        // Ids outside the enum range are logged and ignored instead of being used to index
        // values().
        int id = itemHolder.getDataItem().getId();
        if (id < 0 || id >= HouseAccountSetting.values().length) {
            Logger.debug("Invalid enum value ");
            return;
        }

        HouseAccountSetting key = HouseAccountSetting.values()[id];

        switch (key) {

            case StatementDay:

                // For the statement day row, resetInvalidAmount turns an entered 0 into 1.
                resetInvalidAmount(itemHolder);

                break;

            case MaxBalance:


                break;

            case EnableHouseAccount:
            case AllowOnlinePayment:
            case EnableNegativeBalance:
            case PaymentTerms:

            default:

                break;
        }
    }

    /**
     * Acts only on amount rows; any other holder type is logged and left alone. A zero amount
     * becomes 1, so the statement day field cannot stay at 0.
     */
    private void resetInvalidAmount(DataItemHolder itemHolder) {

        if (!(itemHolder instanceof CustomEditTextDataView)) {
            Logger.debug("Invalid view  " + itemHolder.getClass());
            return;
        }

        CustomEditTextDataView customEditTextDataView = (CustomEditTextDataView) itemHolder;

        if (isZero(customEditTextDataView.getAmount())) {
            customEditTextDataView.setAmount(BigDecimal.ONE);
        }
    }

    /**
     * Maps the chosen string back to its array index by a linear search. With the display order 1,
     * 2, 0, picking the first listed option finds i = 1, stores 1, queues "1" and reloads, which
     * adds the balance limit row because 1 > 0. If two array entries were equal, the first match
     * would win, and a string not in the array changes nothing.
     */
    @Override
    public void onCashDrawerSelected(Object item) {

        String selectedOption = (String) item;
        for (int i = 0; i < getNegativeBalanceOptions().length; i++) {

            String negativeBalanceOption = getNegativeBalanceOptions()[i];
            if (negativeBalanceOption.equals(selectedOption)) {
                talnorio.getInstance().getAppComponent().getMerchantData().setNegativeHouseAccountEnabled(i);

                AppSetting setting = new AppSetting("negativeStoreCreditEnabled", String.valueOf(i));
                talnorio.getInstance().getAppComponent().getMerchantData().updateSetting(setting);
                AppSettingApi.queueEditSetting("houseAccount", setting);

                loadData();

                // Stops at the first match, so only one value is saved per selection.
                return;
            }
        }
    }

    /**
     * Left empty; this screen acts only on onCashDrawerSelected.
     */
    @Override
    public void onSelectionChanged(ArrayList selectedItems, ArrayList unselectedItems) {

    }
}
