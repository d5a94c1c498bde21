/*
 * Dialog for the customer receipt modifier options of the PrinterInfo passed to
 * setPrinterSettings. On every resume, and after every tap, it rebuilds two sections: a
 * single-choice list for how modifiers are printed, and three switches. A tap in the first section
 * writes the tapped row's position into the PrinterMeta from getMetaData() through
 * setPrintModifiersReceipt. Switch changes write the receipt flags into the same PrinterMeta. The
 * section index is decoded through SectionType by ordinal, so buildSections must keep that enum's
 * order.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.util.ArrayList;

import unnamed.UiEnums.ThemeMode;

public class PrinterModifierSettingsFragment extends SizedDialogFragment implements SettingsAdapter.SettingsAdapterListener {
    /**
     * Ordinals are the item ids of the three switches; onItemChanged decodes them through
     * values().
     */
    enum ModifierOption2 { ModifierName, PrintOrderNotes, GroupItems }
    /**
     * The ordinals match the section order in buildSections: the modifier list is 0 and the
     * switches are 1.
     */
    enum SectionType { SectionModifiers, SectionSettings }

    private SettingsAdapter adapter;
    /**
     * This must be set before onResume, because the builders and handlers dereference it without
     * checks.
     */
    private PrinterInfo printerSettings;

    public void setPrinterSettings(PrinterInfo printerSettings) {
        this.printerSettings = printerSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the advanced printer dialog, and the header and list ids below
        // come from it.
        return inflater.inflate(R.layout.edit_printer_advanced_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NavHeader navHeader = view.findViewById(R.id.edit_printer_advanced_dialog_header);
        navHeader.setCenterTitleText(getString(R.string.AdvancedPrinterSettings));
        navHeader.addLeftImageButton(this::onBackClicked);

        // This fragment is the adapter's listener, so taps and changes come back to the handlers
        // below.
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
        // Rebuilding on resume keeps the rows in step with the current settings.
        updateView();
    }

    private void updateView() {
        adapter.setData(buildSections());
    }

    private ArrayList<SettingsSection> buildSections() {
        ArrayList<SettingsSection> sections = new ArrayList<>();
        // The add order here fixes the section indexes that SectionType decodes.
        sections.add(buildModifierDisplaySection());
        sections.add(buildModifierOptionsSection());
        return sections;
    }

    /**
     * Only the selected row gets a checkmark; the other rows get no icon.
     */
    private UiEnums.ChevronStyle toCheckIcon(boolean visible) {
        return visible ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None;
    }

    private SettingsSection buildModifierDisplaySection() {
        ArrayList<DataItem> displayItems = new ArrayList<>();
        // The checkmark follows getCategoryVisibility. A tap stores the row's position, so these
        // rows write 0 to 3 from ShowAll down to HideAll.
        displayItems.add(new TitleDescriptionData(PrinterInfo.PriceVisibility.ShowAll.ordinal(), getString(R.string.ShowAll), "", toCheckIcon(printerSettings.getCategoryVisibility() == PrinterInfo.PriceVisibility.ShowAll), ThemeMode.LightHighlight));
        displayItems.add(new TitleDescriptionData(PrinterInfo.PriceVisibility.HideDefaults.ordinal(), getString(R.string.HideDefaults), "", toCheckIcon(printerSettings.getCategoryVisibility() == PrinterInfo.PriceVisibility.HideDefaults), ThemeMode.LightHighlight));
        displayItems.add(new TitleDescriptionData(PrinterInfo.PriceVisibility.HideFree.ordinal(), getString(R.string.HideFree), "", toCheckIcon(printerSettings.getCategoryVisibility() == PrinterInfo.PriceVisibility.HideFree), ThemeMode.LightHighlight));
        displayItems.add(new TitleDescriptionData(PrinterInfo.PriceVisibility.HideAll.ordinal(), getString(R.string.HideAll), "", toCheckIcon(printerSettings.getCategoryVisibility() == PrinterInfo.PriceVisibility.HideAll), ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.PrintModifiers), ThemeMode.LightAccent));
        section.setItems(displayItems);
        return section;
    }

    private SettingsSection buildModifierOptionsSection() {
        ArrayList<DataItem> displayItems = new ArrayList<>();
        // The switches are seeded from isShowTax, isShowImage and isShowPrice. Changes go through
        // onItemChanged to the receipt setters of the metadata.
        displayItems.add(new SwitchData(ModifierOption2.ModifierName.ordinal(), getString(R.string.ShowModifierName), printerSettings.isShowTax(), ThemeMode.LightHighlight));
        displayItems.add(new SwitchData(ModifierOption2.PrintOrderNotes.ordinal(), getString(R.string.PrintOrderNotes), printerSettings.isShowImage(), ThemeMode.LightHighlight));
        displayItems.add(new SwitchData(ModifierOption2.GroupItems.ordinal(), getString(R.string.GroupItemsOnReceipt), printerSettings.isShowPrice(), ThemeMode.LightHighlight));

        SettingsSection section = new SettingsSection();
        // The header has an empty title.
        section.setHeader(new TextHeaderData(0, "", ThemeMode.LightAccent));
        section.setItems(displayItems);
        return section;
    }

    @Override
    public void onItemClicked(DataItemHolder holder) {
        SectionType section = SectionType.values()[holder.getSectionIndex()];
        PrinterMeta printerMeta = printerSettings.getMetaData();
        // The row position, not the DataItem id, is the value stored.
        int id = holder.getItemIndex();
        // Only the modifier list reacts to taps; a tap in the switch section just leads to a
        // rebuild.
        switch(section) {
            case SectionModifiers:
                printerMeta.setPrintModifiersReceipt(id);
                break;
        }
        updateView();
    }

    @Override
    public void onItemChanged(DataItemHolder holder) {
        // There is no section check here: every change is taken to come from the switch section,
        // and its item id must be 0 to 2.
        ModifierOption2 option = ModifierOption2.values()[holder.getDataItem().getId()];
        PrinterMeta printerMeta = printerSettings.getMetaData();

        // get checkbox value
        SwitchDataView switchDataView = (SwitchDataView) holder;
        // This reads the switch's state after the toggle; no rebuild follows the change.
        boolean isChecked = switchDataView.getSwitchView().isChecked();
        switch (option) {
            case ModifierName:
                printerMeta.setShowModifierNameReceipt(isChecked);
                break;
            case PrintOrderNotes:
                printerMeta.setPrintOrderNotesReceipt(isChecked);
                break;
            case GroupItems:
                printerMeta.setGroupItemsOnCustomerReceipt(isChecked);
                break;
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
