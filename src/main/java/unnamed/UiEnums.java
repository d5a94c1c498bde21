/*
 * Holds two UI enums, theme modes and chevron styles; ThemeMode's explicit Serializable repeats
 * what every Java enum already has.
 */
package unnamed;

import java.io.Serializable;

public class UiEnums {
    public enum ThemeMode implements Serializable {
        Light,
        LightAccent,
        LightHighlight,
        Dark,
        DarkAccent,
        DarkHighlight,
        Blue
    }

    public enum ChevronStyle {
        None,
        Chevron,
        InfoChevron,
        Checkmark,
        Info
    }
}
