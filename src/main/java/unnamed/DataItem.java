/*
 * Describes one row of the sectioned settings list: which layout to inflate, which holder class to
 * build for it, its theme and whether it is enabled. SettingsAdapter reads the layout and class to
 * create each row's view holder.
 */
package unnamed;

public class DataItem {
    protected final Class dataViewClass;
    protected final int layoutResId;
    protected final boolean enabled;

    /**
     * Not final, so TitleDescriptionData.Builder can assign it after construction.
     */
    protected int id;
    public UiEnums.ThemeMode colorScheme = UiEnums.ThemeMode.Light;

    /**
     * Shorter form that always marks the item as enabled.
     */
    public DataItem(int id, int layoutResId, Class dataViewClass, UiEnums.ThemeMode colorScheme) {
        this.id = id;
        this.layoutResId = layoutResId;
        this.dataViewClass = dataViewClass;
        this.colorScheme = colorScheme;

        this.enabled = true;
    }

    public DataItem(int id, int layoutResId, Class dataViewClass, UiEnums.ThemeMode colorScheme, boolean enabled) {
        this.id = id;
        this.layoutResId = layoutResId;
        this.dataViewClass = dataViewClass;
        this.colorScheme = colorScheme;

        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public Class getDataViewClass() {
        return dataViewClass;
    }

    public UiEnums.ThemeMode getColorScheme() {
        return colorScheme;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
