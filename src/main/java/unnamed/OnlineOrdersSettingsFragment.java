/*
 * Shows online ordering settings: two switches and an alert-choice row, all read from the merchant
 * store's OnlineOrderSettings. Switch changes call that object's switch methods. Tapping the alert
 * row opens a SelectionFragment, and onCashDrawerSelected turns the chosen string back into an
 * index, which is saved on both the settings object and merchant data.
 */
package unnamed;

import unnamed.UiEnums.ChevronStyle;
import unnamed.UiEnums.ThemeMode;
import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.setting.OnlineOrderSettings;
import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.common.selector.SelectableStringViewHolder;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;

import java.util.ArrayList;

public class OnlineOrdersSettingsFragment extends BaseSettingsFragment implements SelectionFragment.SelectionListener {

    private ArrayList<Tax> taxes;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout.getTitleTextView().setText(getString(R.string.OnlineOrders));
        // The back button is visible only in portrait and stays INVISIBLE in landscape.
        titleLayout.getBackImageButton().setVisibility(DeviceInfo.isPortrait(getContext()) ? View.VISIBLE : View.INVISIBLE);

        // Unlike the general settings screen, this screen keeps its action buttons visible.
        actionButtonsLayout.setVisibility(View.VISIBLE);

        taxes = talnorio.getInstance().getMenuRegistry().getMenu().getTaxes();
    }

    @Override
    public ArrayList<SettingsSection> createItems() {

        ArrayList<DataItem> items = new ArrayList<>();

        // All three rows read from this one OnlineOrderSettings object, and their ids are
        // OnlineOrdersSetting ordinals.
        OnlineOrderSettings onlineOrderSettings = talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings();

        items.add(new SwitchData(OnlineOrderSettings.OnlineOrdersSetting.Enable.ordinal(),
                getString(R.string.OnlineOrdering), onlineOrderSettings.isOnlineOrderEnabled(), ThemeMode.LightHighlight));

        items.add(new SwitchData(OnlineOrderSettings.OnlineOrdersSetting.AutoApproveOrders.ordinal(),
                getString(R.string.AutoApproveOrders), onlineOrderSettings.autoApproveOrders(), ThemeMode.LightHighlight));

        // The alert row shows the current choice's display string and opens a selector when
        // tapped.
        items.add(new TitleDescriptionData(OnlineOrderSettings.OnlineOrdersSetting.NewOrdersAlert.ordinal(),
                getString(R.string.NewOnlineOrdersAlert), onlineOrderSettings.getNewOrdersAlertDisplay(), ChevronStyle.Chevron, ThemeMode.LightHighlight));

        SettingsSection group = new SettingsSection();
        group.setItems(items);

        ArrayList<SettingsSection> groups = new ArrayList<>();
        groups.add(group);

        return groups;
    }

    private void showNewOrdersAlertSelector() {

        ArrayList<String> selections = new ArrayList<>();
        // Pre-selects the current alert string; the option list comes from getNewOrdersAlertList
        // on the same settings object.
        selections.add(talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings().getNewOrdersAlertDisplay());

        SelectionFragment selectionDialogFragment = SelectionFragment.newInstance(getString(R.string.NewOnlineOrdersAlert), SelectableStringViewHolder.getLayoutId(),
                SelectableStringViewHolder.class, talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings().getNewOrdersAlertList(), selections, this);

        getSettingsDelegate().showFragment(selectionDialogFragment, true);
    }

    @Override
    public void handleItemClicked(DataItemHolder itemHolder) {

        // Compares the holder's item index with the alert ordinal, so this check depends on each
        // row sitting at the position equal to its ordinal.
        if (itemHolder.getItemIndex() == OnlineOrderSettings.OnlineOrdersSetting.NewOrdersAlert.ordinal()) {
            showNewOrdersAlertSelector();
        }
    }

    @Override
    public void handleItemChanged(DataItemHolder itemHolder) {

        int index = itemHolder.getItemIndex();
        // every entry except the last one is a switch row
        if (index < OnlineOrderSettings.OnlineOrdersSetting.values().length - 1) {

            boolean isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();

            // The Enable switch turns online ordering on or off; any other switch index below the
            // limit is treated as auto-approve.
            if (index == OnlineOrderSettings.OnlineOrdersSetting.Enable.ordinal()) {

                talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings().switchOnlineOrdering(isOn);
            } else {

                talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings().switchAutoApproveOrders(isOn);
            }
        }
    }

    @Override
    public void onCashDrawerSelected(Object item) {

        String selectedOption = (String) item;
        OnlineOrderSettings onlineOrderSettings = talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings();
        // getIndexOfNewOrdersAlert turns the chosen display string into its index, and that same
        // index is written to both stores below.
        int index = onlineOrderSettings.getIndexOfNewOrdersAlert(selectedOption);
        onlineOrderSettings.saveOnlineOrdersSettingNewOrdersAlert(index);
        talnorio.getInstance().getAppComponent().getMerchantData().setNewOrdersAlert(index);
    }

    @Override
    public void onSelectionChanged(ArrayList items, ArrayList selectedItems) {
    }
}
