/*
 * Settings-list item with a title, a description and a chevron style, always shown with the
 * spaced_data_view layout and SpacedDataView.
 */
package unnamed;

import unnamed.UiEnums.ChevronStyle;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.dataview.SpacedDataView;

public class SpacedTextData extends DataItem {

    private final String title;
    private final String description;

    private final UiEnums.ChevronStyle style;

    public SpacedTextData(int id, String title, String description, UiEnums.ThemeMode colorScheme) {

        // Defaults the chevron style to None.
        this(id, title, description, UiEnums.ChevronStyle.None, colorScheme);
    }

    public SpacedTextData(int id, String title, String description, UiEnums.ChevronStyle style, UiEnums.ThemeMode colorScheme) {
        // Uses the constructor that leaves the item enabled.
        super(id, R.layout.spaced_data_view, SpacedDataView.class, colorScheme);

        this.title = title;
        this.description = description;
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public UiEnums.ChevronStyle getStyle() {
        return style;
    }
}
