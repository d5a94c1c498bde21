/*
 * Dialog for the advanced printer options of the PrinterInfo passed to setPrinterSettings. On
 * every resume, and after every tap, it rebuilds seven sections from the current settings and
 * hands them to the adapter. Rows with checkmarks act as single-choice lists: a tap writes the
 * tapped row's position into the PrinterMeta returned by getMetaData(). Switch and number rows
 * report through onItemChanged, which writes booleans and the padding count into that PrinterMeta,
 * except the short-name option, which is set on the PrinterInfo itself. Both handlers turn the
 * section index into a SectionType by ordinal, so the section order in buildSections and the enum
 * order must stay the same.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.dataview.CustomEditTextDataView;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.UiEnums.ThemeMode;

public class PrinterAdvancedSettingsFragment extends SizedDialogFragment implements SettingsAdapter.SettingsAdapterListener {

    /**
     * The ordinals must follow buildSections: print options 0, modifier display 1, modifier
     * switches 2, quantities 3, grouping 4, quantity location 5, ticket info location 6.
     */
    enum SectionType {GroupedSettings, ModifierDisplay, ModifierSettings, MultipleQuantities, GroupItems, ItemQuantityLocation, TicketInfoLocation }
    /**
     * Ordinals are the item ids in the print options section: switches 0 to 5 and the padding
     * field 6. onItemChanged maps an id back through values().
     */
    enum AdvancedOption { PrintOnAddItem, ProductShortName, IndividualTickets, HideServer, PrintOrderNotes, GroupItemsKitchen, NumPaddingLines }
    /**
     * Ordinals are the item ids of the two switches in the modifier section.
     */
    enum ModifierOption2 { ShowModifierName, ModifiersInRed }

    private SettingsAdapter adapter;
    /**
     * This must be set before onResume, because every section builder and handler dereferences it.
     */
    private PrinterInfo printerSettings;

    public void setPrinterSettings(PrinterInfo printerSettings) {
        this.printerSettings = printerSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so the layout params declared on its root
        // element are not applied.
        return inflater.inflate(R.layout.edit_printer_advanced_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NavHeader navHeader = view.findViewById(R.id.edit_printer_advanced_dialog_header);
        navHeader.setCenterTitleText(getString(R.string.AdvancedPrinterSettings));
        navHeader.addLeftImageButton(this::onBackClicked);

        // This fragment is the adapter's listener, so taps and value changes come back to
        // onItemClicked and onItemChanged.
        adapter = new SettingsAdapter(this);

        RecyclerView settingsRecyclerView = view.findViewById(R.id.edit_printer_advanced_recycler_view);
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        settingsRecyclerView.setLayoutManager(layoutManager);
        settingsRecyclerView.setAdapter(adapter);


        setDialogSize(DialogSize.Medium);
    }

    private void onBackClicked(View view) {
        onClickBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume keeps the rows in step with the settings after returning from
        // another screen.
        updateView();
    }

    private void updateView() {
        // Every section is rebuilt from scratch and the adapter's data is replaced as a whole.
        adapter.setData(buildSections());
    }

    /**
     * The order of these calls sets the section indexes that SectionType decodes. Adding or moving
     * a section needs the same change in that enum.
     */
    private ArrayList<SettingsSection> buildSections() {
        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(buildPrintOptionsSection());
        sections.add(buildModifierDisplaySection());
        sections.add(buildModifierSection());
        sections.add(buildQuantitiesSection());
        sections.add(buildGroupItemsSection());
        sections.add(buildItemQuantityLocationSection());
        sections.add(buildTicketInfoLocationSection());
        return sections;
    }

    /**
     * Only the selected option in a section shows a checkmark; the other rows show no icon.
     */
    private UiEnums.ChevronStyle toCheckIcon(boolean visible) {
        return visible ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None;
    }

    private SettingsSection buildPrintOptionsSection() {
        ArrayList<DataItem> items = new ArrayList<>();
        items.add(new SwitchData(AdvancedOption.PrintOnAddItem.ordinal(), getString(R.string.PrintOnAddItem), printerSettings.isBold(), ThemeMode.LightHighlight));
        // getPrintShortName can return null, and null is shown as switched off.
        items.add(new SwitchData(AdvancedOption.ProductShortName.ordinal(), getString(R.string.PrintShortNameText), printerSettings.getPrintShortName() != null ? printerSettings.getPrintShortName() : false, ThemeMode.LightHighlight));
        items.add(new SwitchData(AdvancedOption.IndividualTickets.ordinal(), getString(R.string.PrintItemsIndividually), printerSettings.isShowBarcode(), ThemeMode.LightHighlight));
        items.add(new SwitchData(AdvancedOption.HideServer.ordinal(), getString(R.string.HideServerName), printerSettings.isShowQrCode(), ThemeMode.LightHighlight));
        items.add(new SwitchData(AdvancedOption.PrintOrderNotes.ordinal(), getString(R.string.PrintOrderNotes), printerSettings.isShowHeader(), ThemeMode.LightHighlight));
        items.add(new SwitchData(AdvancedOption.GroupItemsKitchen.ordinal(), getString(R.string.GroupItemsOnReceipt), printerSettings.isCutPaper(), ThemeMode.LightHighlight));
        // The padding field is numeric and is seeded from getCopies; for example, 2 copies shows
        // 2. An edit reaches setPadding through onItemChanged.
        items.add(new CustomEditTextViewData(AmountType.Numeric, AdvancedOption.NumPaddingLines.ordinal(), getString(R.string.PrintNumberPaddingLines), BigDecimal.valueOf(printerSettings.getCopies())).toItem());

        SettingsSection section = new SettingsSection();
        // The header has an empty title, so the section shows no heading text.
        section.setHeader(new TextHeaderData(0, "", ThemeMode.LightAccent));
        section.setItems(items);
        return section;
    }

    private SettingsSection buildModifierDisplaySection() {
        ArrayList<DataItem> items = new ArrayList<>();
        // The ids are PriceVisibility ordinals, but onItemClicked stores the row's position, not
        // its id. The ShowAll row therefore writes 0 and the HideAll row writes 3, whatever those
        // enum ordinals are.
        items.add(new TitleDescriptionData(PrinterInfo.PriceVisibility.ShowAll.ordinal(), getString(R.string.ShowAll), "", toCheckIcon(printerSettings.getPriceVisibility() == PrinterInfo.PriceVisibility.ShowAll), ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(PrinterInfo.PriceVisibility.HideDefaults.ordinal(), getString(R.string.HideDefaults), "", toCheckIcon(printerSettings.getPriceVisibility() == PrinterInfo.PriceVisibility.HideDefaults), ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(PrinterInfo.PriceVisibility.HideFree.ordinal(), getString(R.string.HideFree), "", toCheckIcon(printerSettings.getPriceVisibility() == PrinterInfo.PriceVisibility.HideFree), ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(PrinterInfo.PriceVisibility.HideAll.ordinal(), getString(R.string.HideAll), "", toCheckIcon(printerSettings.getPriceVisibility() == PrinterInfo.PriceVisibility.HideAll), ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.PrintModifiers), ThemeMode.LightAccent));
        section.setItems(items);
        return section;
    }

    private SettingsSection buildModifierSection() {
        ArrayList<DataItem> items = new ArrayList<>();
        // The two switch ids are the ModifierOption2 ordinals, 0 and 1.
        items.add(new SwitchData(ModifierOption2.ShowModifierName.ordinal(), getString(R.string.ShowModifierName), printerSettings.isShowFooter(), ThemeMode.LightHighlight));
        items.add(new SwitchData(ModifierOption2.ModifiersInRed.ordinal(), getString(R.string.PrintAllModifiersInRed), printerSettings.isPrintLogo(), ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, "", ThemeMode.LightAccent));
        section.setItems(items);
        return section;
    }

    private SettingsSection buildQuantitiesSection() {
        ArrayList<DataItem> items = new ArrayList<>();
        // Font size 0 checks the first row and 1 checks the second; any other value leaves both
        // unchecked. A tap stores position 0 or 1 through setGroupedInternalItems.
        items.add(new TitleDescriptionData(0, getString(R.string.OneItemPerLine), "", toCheckIcon(printerSettings.getFontSize() == 0), ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(1, getString(R.string.GroupedItemsPerLine), "", toCheckIcon(printerSettings.getFontSize() == 1), ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.PrintItemsWithMultipleQuantitiesOnOrderTicket), ThemeMode.LightAccent));
        section.setItems(items);
        return section;
    }

    private SettingsSection buildGroupItemsSection() {
        ArrayList<DataItem> items = new ArrayList<>();
        // The checkmark follows the SortMode. A tap writes positions 0 to 3, in the order Item,
        // Position, Category, Course, through setGroupItemsBy.
        items.add(new TitleDescriptionData(0, getString(R.string.ByItem), "", toCheckIcon(printerSettings.getSortMode() == PrinterInfo.SortMode.Item), ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(1, getString(R.string.ByPosition), "", toCheckIcon(printerSettings.getSortMode() == PrinterInfo.SortMode.Position), ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(2, getString(R.string.ByCategory), "", toCheckIcon(printerSettings.getSortMode() == PrinterInfo.SortMode.Category), ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(3, getString(R.string.ByCourse), "", toCheckIcon(printerSettings.getSortMode() == PrinterInfo.SortMode.Course), ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.GroupItemsOnOrderTicket), ThemeMode.LightAccent));
        section.setItems(items);
        return section;
    }
    private SettingsSection buildItemQuantityLocationSection() {
        ArrayList<DataItem> items = new ArrayList<>();
        // Exactly one row is checked: Right when isDoubleWidth is false. A tap on Right writes 0
        // and a tap on Left writes 1 through setQuantityOnLeft.
        items.add(new TitleDescriptionData(0, getString(R.string.Right), "", toCheckIcon(!printerSettings.isDoubleWidth()), ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(1, getString(R.string.Left), "", toCheckIcon(printerSettings.isDoubleWidth()), ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.PrintItemQuantitiyOn), ThemeMode.LightAccent));
        section.setItems(items);
        return section;
    }

    private SettingsSection buildTicketInfoLocationSection() {
        ArrayList<DataItem> items = new ArrayList<>();
        // Bottom is checked when isDoubleHeight is false. A tap on Bottom writes 0 and a tap on
        // Top writes 1 through setInfoAtTop.
        items.add(new TitleDescriptionData(0, getString(R.string.Bottom), "", toCheckIcon(!printerSettings.isDoubleHeight()), ThemeMode.LightHighlight));
        items.add(new TitleDescriptionData(1, getString(R.string.Top), "", toCheckIcon(printerSettings.isDoubleHeight()), ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.PrintOrderTicketInfoAt), ThemeMode.LightAccent));
        section.setItems(items);
        return section;
    }

    @Override
    public void onItemClicked(DataItemHolder holder) {
        // The section index maps to SectionType by ordinal; any index above 6 throws
        // ArrayIndexOutOfBoundsException.
        SectionType section = SectionType.values()[holder.getSectionIndex()];
        PrinterMeta printerMeta = printerSettings.getMetaData();
        // The value stored is the row's position within its section, not the DataItem id.
        int id = holder.getItemIndex();
        // The switch sections, GroupedSettings and ModifierSettings, fall through this switch, so
        // a tap there only triggers the rebuild.
        switch(section) {
            case MultipleQuantities:
                printerMeta.setGroupedInternalItems(id);
                break;
            case ModifierDisplay:
                printerMeta.setPrintModifiersKitchen(id);
                break;
            case GroupItems:
                printerMeta.setGroupItemsBy(id);
                break;
            case ItemQuantityLocation:
                printerMeta.setQuantityOnLeft((id));
                break;
            case TicketInfoLocation:
                printerMeta.setInfoAtTop(id);
                break;
        }
        // The rebuild redraws every row from the current settings.
        updateView();
    }

    @Override
    public void onItemChanged(DataItemHolder holder) {
        SectionType section = SectionType.values()[holder.getSectionIndex()];
        PrinterMeta printerMeta = printerSettings.getMetaData();
        // Only the two sections that hold switches or the padding field produce changes; changes
        // from other sections are ignored. No rebuild follows a change, so the control keeps its
        // on-screen state.
        if (section == SectionType.GroupedSettings) {
            // Here the DataItem id, an AdvancedOption ordinal, selects the option, unlike
            // onItemClicked, which uses the row position.
            AdvancedOption option = AdvancedOption.values()[holder.getDataItem().getId()];
            if (option == AdvancedOption.NumPaddingLines) {
                // The cast relies on the padding row's holder being a CustomEditTextDataView.
                // intValue drops any fraction, so 2.7 becomes 2.
                CustomEditTextDataView cust = (CustomEditTextDataView) holder;
                printerMeta.setPadding(cust.getAmount().intValue());
            } else {

                // get checkbox value
                SwitchDataView switchDataView = (SwitchDataView) holder;
                // This reads the switch's state after the user toggled it.
                boolean isChecked = switchDataView.getSwitchView().isChecked();
                switch (option) {
                    case PrintOnAddItem:
                        printerMeta.setPrintOnAddItem(isChecked);
                        break;
                    case ProductShortName:
                        // The short-name flag is set on the PrinterInfo itself, unlike the other
                        // options, which go to the metadata.
                        printerSettings.setPrintShortName(isChecked);
                        break;
                    case IndividualTickets:
                        printerMeta.setPrintItemsIndividually(isChecked);
                        break;
                    case HideServer:
                        printerMeta.setHideServer(isChecked);
                        break;
                    case PrintOrderNotes:
                        printerMeta.setPrintOrderNotes(isChecked);
                        break;
                    case GroupItemsKitchen:
                        printerMeta.setGroupItemsOnKitchen(isChecked);
                        break;
                }
            }

        } else if (section == SectionType.ModifierSettings) {
            // Both switch rows in this section have ids 0 or 1, which map directly to
            // ModifierOption2.
            ModifierOption2 option = ModifierOption2.values()[holder.getDataItem().getId()];
            // get checkbox value
            SwitchDataView switchDataView = (SwitchDataView) holder;
            boolean isChecked = switchDataView.getSwitchView().isChecked();

            switch (option) {
                case ShowModifierName:
                    printerMeta.setShowModifierName(isChecked);
                    break;
                case ModifiersInRed:
                    printerMeta.setPrintModifiersInRed(isChecked);
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(DataItemHolder holder) {
    }

    private void onClickBack() {
        // Back works only when the dialog is hosted inside a NavDialogFragment; otherwise the tap
        // does nothing.
        if (getParentFragment() != null && getParentFragment() instanceof NavDialogFragment) {
            ((NavDialogFragment)getParentFragment()).back();
        }
    }
}
