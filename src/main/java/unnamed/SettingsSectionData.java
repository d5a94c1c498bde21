/*
 * Immutable row model for a settings menu entry, bound to the settings_section_data_view layout
 * and SettingsSectionDataView. It carries the title, the normal and selected icon resources, and
 * flags for whether the row is selected or locked.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.settings.SettingsSectionDataView;

public class SettingsSectionData extends DataItem {
    private final String title;

    private final int iconId;

    private final int selectedIconId;

    private final boolean isSelected;

    private final boolean isLocked;

    /**
     * In SettingsFragment the id is the SettingsSection ordinal, and isLocked comes from
     * isFeatureLocked.
     */
    public SettingsSectionData(int id, String title, int iconId, int selectedIconId, boolean isSelected, boolean isLocked, UiEnums.ThemeMode themeMode) {
        super(id, R.layout.settings_section_data_view, SettingsSectionDataView.class, themeMode);

        this.title = title;
        this.iconId = iconId;
        this.selectedIconId = selectedIconId;
        this.isSelected = isSelected;
        this.isLocked = isLocked;
    }

    public String getTitle() {
        return this.title;
    }

    public int getIconId() {
        return this.iconId;
    }

    public int getSelectedIconId() {
        return this.selectedIconId;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public boolean isLocked() {
        return this.isLocked;
    }
}
