/*
 * Settings-list item for a titled switch, drawn with switch_data_view and SwitchDataView. The
 * checked state can be changed after construction so a toggle can be stored on the item.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;

public class SwitchData extends DataItem {

    private final String title;
    private boolean checked;

    public SwitchData(int id, String title, boolean checked, UiEnums.ThemeMode colorScheme) {
        super(id, R.layout.switch_data_view, SwitchDataView.class, colorScheme);

        this.title = title;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
