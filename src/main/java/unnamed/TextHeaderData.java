/*
 * Header item with a title, an optional subtitle and an optional description, drawn with the
 * text_header layout and TextHeaderDataView. Missing strings read back as empty.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.dataview.TextHeaderDataView;

public class TextHeaderData extends DataItem {

    private String title;
    private String description;
    private String subtitle;

    public TextHeaderData(int id, String title, UiEnums.ThemeMode colorScheme) {
        // Leaves both subtitle and description null.
        this(id, title, null, null, colorScheme);
    }

    public TextHeaderData(int id, String title, String description, UiEnums.ThemeMode colorScheme) {
        // The description goes in the fourth position of the full constructor, after subtitle,
        // which stays null.
        this(id, title, null, description, colorScheme);
    }

    public TextHeaderData(int id, String title, String subtitle, String description, UiEnums.ThemeMode colorScheme) {
        super(id, R.layout.text_header, TextHeaderDataView.class, colorScheme);

        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }

    public String getTitle() {
        // A null value is replaced with an empty string and kept, so callers never receive null;
        // the same holds for the two getters below.
        if (title == null) {
            title = "";
        }
        return title;
    }

    public String getDescription() {
        if (description == null) {
            description = "";
        }
        return description;
    }

    public String getSubtitle() {
        if (subtitle == null) {
            subtitle = "";
        }
        return subtitle;
    }
}
