/*
 * Builds a settings screen of bundle-related on/off switches from the current merchant data and
 * writes each toggle back. createItems returns three sections in a fixed order: Register, Receipt,
 * then Order tickets. Each switch starts from the matching MerchantData getter. When a switch
 * changes, handleItemChanged decodes its id to a BundleSetting, calls the matching MerchantData
 * setter, applies the resulting AppSetting to the merchant data and queues it through
 * AppSettingApi under "general". Because ids are enum ordinals, the order of the BundleSetting
 * constants is part of how switches are matched to settings.
 */
package unnamed;

import unnamed.UiEnums.ThemeMode;
import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;

import java.util.ArrayList;

/**
 * Bundle settings grouped under Register, Receipt and Order tickets. Each switch uses a
 * BundleSetting ordinal as its id, and handleItemChanged maps it back.
 */
public class BundleSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the screen title on the inherited title layout after the base class has set up the
        // view.
        titleLayout.getTitleTextView().setText(getString(R.string.BundleAndAssembly));
    }

    @Override
    public ArrayList<SettingsSection> createItems() {
        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(buildRegisterGroup());
        sections.add(buildReceiptGroup());
        sections.add(buildOrderTicketGroup());

        return sections;
    }

    /**
     * Register section: one switch for showing bundle items and one for showing bundle savings,
     * both in the highlight theme under an accent-themed header.
     */
    private SettingsSection buildRegisterGroup()
    {
        ArrayList<DataItem> registerItems = new ArrayList<>();
        ThemeMode themeMode = ThemeMode.LightHighlight;

        // The id is the enum position; DisplayIndividualProductsRegister is 1, so
        // handleItemChanged reads values()[1] back to this constant.
        registerItems.add(new SwitchData(BundleSetting.DisplayIndividualProductsRegister.ordinal(),
                getString(R.string.DisplayIndividualProducts),
                talnorio.getInstance().getAppComponent().getMerchantData().isRegisterShowBundleItems(),
                themeMode)
        );

        registerItems.add(new SwitchData(BundleSetting.DisplaySavingsRegister.ordinal(),
                getString(R.string.DisplaySavings),
                talnorio.getInstance().getAppComponent().getMerchantData().isRegisterShowBundleSavings(),
                themeMode)
        );

        SettingsSection section = new SettingsSection();
        // The header gets id 0 and the accent theme, while its items use the highlight theme.
        section.setHeader(new TextHeaderData(0, getString(R.string.Register), ThemeMode.LightAccent));
        section.setItems(registerItems);

        return section;
    }

    /**
     * Receipt section: same two labels as the register group, but bound to the receipt print flags
     * instead of the register display flags.
     */
    private SettingsSection buildReceiptGroup()
    {
        ArrayList<DataItem> receiptItems = new ArrayList<>();
        ThemeMode themeMode = ThemeMode.LightHighlight;

        receiptItems.add(new SwitchData(BundleSetting.DisplayIndividualProductsReceipt.ordinal(),
                getString(R.string.DisplayIndividualProducts),
                talnorio.getInstance().getAppComponent().getMerchantData().isReceiptPrintBundleItems(),
                themeMode)
        );

        receiptItems.add(new SwitchData(BundleSetting.DisplaySavingsReceipt.ordinal(),
                getString(R.string.DisplaySavings),
                talnorio.getInstance().getAppComponent().getMerchantData().isReceiptPrintBundleSavings(),
                themeMode)
        );

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.Receipt), ThemeMode.LightAccent));
        section.setItems(receiptItems);

        return section;
    }

    /**
     * Order tickets section holds a single switch for sending tickets for sub-items.
     */
    private SettingsSection buildOrderTicketGroup()
    {
        ArrayList<DataItem> orderTicketItems = new ArrayList<>();
        ThemeMode themeMode = ThemeMode.LightHighlight;

        orderTicketItems.add(new SwitchData(BundleSetting.SendOrderTicketForSubItems.ordinal(),
                getString(R.string.SendTicketsForIndividual),
                talnorio.getInstance().getAppComponent().getMerchantData().isSendOrderTicketsForSubItems(),
                themeMode)
        );

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.OrderTickets), ThemeMode.LightAccent));
        section.setItems(orderTicketItems);

        return section;
    }

    @Override
    public void handleItemChanged(DataItemHolder dataItemHolder) {
        // Indexes values() by the item id; any id outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException. Example: toggling the receipt savings switch gives id 4,
        // which decodes to DisplaySavingsReceipt.
        BundleSetting item = BundleSetting.values()[dataItemHolder.getDataItem().getId()];
        // The cast relies on every item built by this fragment being a switch; the new checked
        // state becomes the setting value.
        boolean value = ((SwitchDataView)dataItemHolder).getSwitchView().isChecked();
        AppSetting setting = null;
        // Each of the six constants has a case, so setting is non-null after the switch for any
        // decoded item; every case first updates the matching MerchantData flag.
        switch(item)
        {
            case AutomaticBundling:
            {
                setting = new AppSetting("automaticBundling", value);
                talnorio.getInstance().getAppComponent().getMerchantData().setAutomaticBundling(value);
                break;
            }
            case DisplayIndividualProductsRegister:
            {
                setting = new AppSetting("registerShowBundleItems", value);
                talnorio.getInstance().getAppComponent().getMerchantData().setRegisterShowBundleItems(value);
                break;
            }
            case DisplaySavingsRegister:
            {
                setting = new AppSetting("registerShowBundleSavings", value);
                talnorio.getInstance().getAppComponent().getMerchantData().setRegisterShowBundleSavings(value);
                break;
            }
            case DisplayIndividualProductsReceipt:
            {
                setting = new AppSetting("receiptPrintBundleItems", value);
                talnorio.getInstance().getAppComponent().getMerchantData().setReceiptPrintBundleItems(value);
                break;
            }
            case DisplaySavingsReceipt:
            {
                setting = new AppSetting("receiptPrintBundleSavings", value);
                talnorio.getInstance().getAppComponent().getMerchantData().setReceiptPrintBundleSavings(value);
                break;
            }
            case SendOrderTicketForSubItems:
            {
                setting = new AppSetting("sendOrderTicketsForSubItems", value);
                talnorio.getInstance().getAppComponent().getMerchantData().setSendOrderTicketsForSubItems(value);
                break;
            }
        }
        // After the specific setter, the same key and value are applied through updateSetting and
        // then queued for the "general" group.
        talnorio.getInstance().getAppComponent().getMerchantData().updateSetting(setting);
        AppSettingApi.queueEditSetting("general", setting);
    }

    /**
     * Constant order fixes the switch ids; inserting or reordering constants shifts the ids of
     * existing switches.
     */
    enum BundleSetting
    {
        AutomaticBundling,
        DisplayIndividualProductsRegister,
        DisplaySavingsRegister,
        DisplayIndividualProductsReceipt,
        DisplaySavingsReceipt,
        SendOrderTicketForSubItems,
    }
}
