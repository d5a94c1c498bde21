package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.dataview.BigButtonDataView;

/**
 * List item shown with the big_button_data_view layout through BigButtonDataView; it carries only
 * a title.
 */
public class BigButtonItem extends DataItem {
    private final String title;

    public BigButtonItem(int index, String title, UiEnums.ThemeMode colorScheme) {
        super(index, R.layout.big_button_data_view, BigButtonDataView.class, colorScheme);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
