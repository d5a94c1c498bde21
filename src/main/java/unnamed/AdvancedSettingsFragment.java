/*
 * Builds a two-section settings screen: receipt switches saved as merchant app settings, and a
 * list of printers whose exclusion flag can be toggled. createItems adds the receipt section first
 * and the printer section second, and the click and change handlers tell them apart by comparing
 * the section index with AdvancedSection ordinals. A switch change updates the shared merchant
 * data first and then queues the setting under "receipts". A printer tap flips the printer's flag
 * at once, remembers the printer in pendingExclusionPrinter and sends it to the server; the
 * callback then either keeps the change and reloads or flips it back.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;

import java.util.ArrayList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdvancedSettingsFragment extends BaseSettingsFragment implements SelectionFragment.SelectionListener {
    /**
     * Ordinals must match the order createItems adds sections: receipts at 0, printers at 1.
     * Reordering either side sends taps to the wrong handler branch.
     */
    enum AdvancedSection {
        AdvancedSettings,
        Exclusions
    }

    /**
     * Each switch uses its ordinal as item id, and handleItemChanged maps the id back with
     * values(), so reordering the constants changes which option a stored id means.
     */
    enum ReceiptOption {
        SendOrderTicketsByCategory,
        CommunicationHub,
        GroupItemsOnReceipt,
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout.getTitleTextView().setText(getString(R.string.AdvancedPrinterSettings));
        // INVISIBLE hides the action buttons but keeps their layout space, unlike GONE.
        actionButtonsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public ArrayList<SettingsSection> createItems() {
        ArrayList<SettingsSection> sections = new ArrayList<>();

        sections.add(buildReceiptSection());
        sections.add(buildPrinterSection());

        return sections;
    }

    private SettingsSection buildReceiptSection() {
        ArrayList<DataItem> items = new ArrayList<>();
        boolean isRest = talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant();
        // hasFeature can only be true for restaurants, so the ticket-by-category switch appears
        // only for restaurants with the premium feature flag.
        boolean hasFeature = isRest && talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isFeatureEnabled("RESTAURANT_PREMIUM");

        if (isRest && hasFeature) {
            items.add(new SwitchData(ReceiptOption.SendOrderTicketsByCategory.ordinal(), getString(R.string.SendOrderTicketsByCategory), talnorio.getInstance().getAppComponent().getMerchantData().isSendOrderTicketsByCategory(), UiEnums.ThemeMode.LightHighlight));
        }

        items.add(new SwitchData(ReceiptOption.GroupItemsOnReceipt.ordinal(), getString(R.string.GroupItemsOnReceipt), talnorio.getInstance().getAppComponent().getMerchantData().isGroupItemsOnReceipt(), UiEnums.ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, "", UiEnums.ThemeMode.LightAccent));
        section.setItems(items);

        return section;
    }


    private SettingsSection buildPrinterSection() {
        ArrayList<DataItem> items = new ArrayList<>();

        for (PrinterInfo printerInfo : talnorio.getInstance().getPrinterManager().getAllPrinters()) {
            PrinterSettingItem item;
            // The id is the printer's position in getAllPrinters, so the third printer gets 2.
            // handleItemClicked reads the printer back by that index, so the list order must not
            // change between building and clicking. Excluded printers show a checkmark.
            item = new PrinterSettingItem(items.size(), printerInfo.getPrinterName(), "", "", printerInfo.getExcluded() ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None, UiEnums.ThemeMode.LightHighlight);
            items.add(item);
        }

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.PrinterExcludeListHeaderText), UiEnums.ThemeMode.LightAccent));
        section.setItems(items);

        return section;
    }

    @Override
    public void handleItemClicked(DataItemHolder item) {

        if (item.getSectionIndex() == AdvancedSection.Exclusions.ordinal()) {
            PrinterInfo printerInfo = talnorio.getInstance().getPrinterManager().getAllPrinters().get(item.getDataItem().getId());
            // The flag is flipped before the server answers so the change shows at once;
            // revertPendingExclusion flips it again if saving fails.
            printerInfo.setExcluded(!printerInfo.getExcluded());

            ArrayList<PrinterInfo> printerInfos = new ArrayList<>();
            printerInfos.add(printerInfo);
            // Only one printer is held here; a second tap before the callback arrives replaces the
            // first.
            pendingExclusionPrinter = printerInfo;
            setLoading(true);

            PrinterApi.excludeOrderPrinters(printerInfos, exclusionSaveCallback);
        } else {
            ReceiptOption option = ReceiptOption.values()[item.getDataItem().getId()];
        }
    }

    @Override
    public void handleItemChanged(DataItemHolder item) {
        if (item.getSectionIndex() == AdvancedSection.Exclusions.ordinal()) {
            return;
        }
        // For example, id 2 gives GroupItemsOnReceipt. CommunicationHub has no case below, so it
        // leaves setting null and nothing is saved.
        ReceiptOption option = ReceiptOption.values()[item.getDataItem().getId()];
        AppSetting setting = null;

        switch (option) {
            case SendOrderTicketsByCategory: {
                // The holder passed in is the switch view itself, and the cast relies on receipt
                // rows being built as SwitchData.
                SwitchDataView dataView = (SwitchDataView) item;
                setting = new AppSetting("orderTicketsByCategory", dataView.getSwitchView().isChecked());
                talnorio.getInstance().getAppComponent().getMerchantData().setSendOrderTicketsByCategory(dataView.getSwitchView().isChecked());
                break;
            }
            case GroupItemsOnReceipt: {
                SwitchDataView dataView = (SwitchDataView) item;
                setting = new AppSetting("groupItemsOnReceipt", dataView.getSwitchView().isChecked());
                talnorio.getInstance().getAppComponent().getMerchantData().setGroupItemsOnReceipt(dataView.getSwitchView().isChecked());
                break;
            }
        }

        // Local merchant data is already updated at this point, so the screen reflects the change
        // before the queued edit reaches the server.
        if (setting != null) {
            talnorio.getInstance().getAppComponent().getMerchantData().updateSetting(setting);
            AppSettingApi.queueEditSetting("receipts", setting);
        }
    }

    private PrinterInfo pendingExclusionPrinter;

    /**
     * Flips the flag back instead of restoring a stored value, so the result is right only while
     * nothing else has changed that printer's flag since the tap. Clearing the field stops a later
     * call from flipping it a second time.
     */
    private void revertPendingExclusion() {
        if (pendingExclusionPrinter != null) {
            pendingExclusionPrinter.setExcluded(!pendingExclusionPrinter.getExcluded());
        }
        pendingExclusionPrinter = null;
    }

    /**
     * On success the list is rebuilt from the store. On failure the flipped flag is restored and
     * the loading state is cleared.
     */
    private final Callback<PrinterListResponse> exclusionSaveCallback = new Callback<PrinterListResponse>() {
        @Override
        public void onResponse(Call<PrinterListResponse> call, Response<PrinterListResponse> response) {
            setLoading(false);
            // The lambda runs when checkResponseOk reports an error and reverts the flag before
            // the field is cleared below.
            ClockInHelperKt.checkResponseOk(response, error -> {
                revertPendingExclusion();
                return null;
            });
            pendingExclusionPrinter = null;
            // Reloads the rows so the checkmarks match the printer store, whether the change was
            // kept or reverted.
            loadData();
        }

        @Override
        public void onFailure(Call<PrinterListResponse> call, Throwable t) {
            setLoading(false);
            revertPendingExclusion();
        }
    };

    @Override
    public void onCashDrawerSelected(Object selected) {
        // Falls back to ManuallyPrint when the selection is not a ChoiceItem, including null.
        MerchantData.PrintOrderTickets value = MerchantData.PrintOrderTickets.ManuallyPrint;
        if (selected instanceof ChoiceItem) {
            value = (MerchantData.PrintOrderTickets) ((ChoiceItem) selected).data;
        }
        // The value is the enum ordinal as text, so an ordinal of 2 is sent as "2"; reordering
        // PrintOrderTickets changes what a stored value means.
        AppSetting setting = new AppSetting("printOrderTickets", value.ordinal() + "");
        talnorio.getInstance().getAppComponent().getMerchantData().setPrintOrderTickets(value);
        talnorio.getInstance().getAppComponent().getMerchantData().updateSetting(setting);
        AppSettingApi.queueEditSetting("receipts", setting);
    }


    /**
     * Multi-selection changes are ignored; only the single-choice callback above saves a value.
     */
    @Override
    public void onSelectionChanged(ArrayList items, ArrayList deselected) {
    }

}
