/*
 * Settings-list row with a title, a description and a chevron style, drawn with
 * title_description_data_view and TitleDescriptionDataView. It can be built through constructors
 * or the nested Builder. Only the constructor taking enabled can create a disabled row; every
 * other path leaves it enabled.
 */
package unnamed;

import unnamed.UiEnums.ChevronStyle;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.dataview.TitleDescriptionDataView;

public class TitleDescriptionData extends DataItem {

    private String title;
    private String description;
    private UiEnums.ChevronStyle style;

    public TitleDescriptionData(int id, String title, String description, UiEnums.ThemeMode colorScheme) {
        // Defaults the chevron style to None.
        this(id, title, description, UiEnums.ChevronStyle.None, colorScheme);
    }

    public TitleDescriptionData(int id, String title, String description, UiEnums.ChevronStyle style, UiEnums.ThemeMode colorScheme, boolean enabled) {
        super(id, R.layout.title_description_data_view, TitleDescriptionDataView.class, colorScheme, enabled);

        this.title = title;
        this.description = description;
        this.style = style;
    }

    public TitleDescriptionData(int id, String title, String description, UiEnums.ChevronStyle style, UiEnums.ThemeMode colorScheme) {
        super(id, R.layout.title_description_data_view, TitleDescriptionDataView.class, colorScheme);

        this.title = title;
        this.description = description;
        this.style = style;

    }

    public TitleDescriptionData(int id, String title, UiEnums.ChevronStyle style, UiEnums.ThemeMode colorScheme) {

        // Stores an empty description rather than null.
        this(id, title, "", style, colorScheme);
    }

    /**
     * Used only by Builder. It starts with id 0 and the LightHighlight theme, and title,
     * description and style stay null until set.
     */
    private TitleDescriptionData() {
        super(0, R.layout.title_description_data_view, TitleDescriptionDataView.class, UiEnums.ThemeMode.LightHighlight);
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

    /**
     * The description stays editable after construction, unlike the title and style.
     */
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * Fills in the fields of one instance created with the Builder. Every with call mutates that
     * same object and returns this for chaining.
     */
    public static class Builder {
        private final TitleDescriptionData item = new TitleDescriptionData();

        public Builder() {
            super();
        }

        public TitleDescriptionData build() {
            // Returns the very instance being built, so with calls made after build still change
            // the result.
            return item;
        }

        public Builder withId(int id) {
            item.id = id;
            return this;
        }

        public Builder withTitle(String title) {
            item.title = title;
            return this;
        }

        public Builder withDescription(String description) {
            item.description = description;
            return this;
        }

        public Builder withStyle(UiEnums.ChevronStyle style) {
            item.style = style;
            return this;
        }
    }

}
