/*
 * Holds the fixed data for one printer settings row: a title, subtitle, description and chevron
 * icon, set once in the constructor and exposed through getters. The constructor hands the row id
 * and theme to DataItem, along with the printer_setting_data_view layout and
 * PrinterSettingDataView as the view class that renders it.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.settings.printers.PrinterSettingDataView;

import unnamed.UiEnums.ChevronStyle;

public class PrinterSettingItem extends DataItem {
    private final String title;
    private final String subtitle;
    private final String description;
    private final ChevronStyle icon;

    public PrinterSettingItem(int id, String title, String subtitle, String description,
                              ChevronStyle icon, UiEnums.ThemeMode inTheme) {
        super(id, R.layout.printer_setting_data_view, PrinterSettingDataView.class, inTheme);
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public String getDescription() {
        return description;
    }
    public ChevronStyle getIcon() { return icon; }
}
