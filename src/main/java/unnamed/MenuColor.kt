/*
 * Maps menu color names to a color resource id and a color int, using blue as the fallback for
 * unknown names.
 */
package unnamed

import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio

/**
 * Colors for menu item swatches
 */
enum class MenuColor(val resourceID: Int, val colorInt: Int) {
    /**
     * Declaration order fixes each ordinal, which getColorName uses to index R.array.ColorNames,
     * so reordering entries changes the display names.
     */
    blue(R.color.menuBlue, menuBlue),
    gray(R.color.menuGray, menuGray),
    green(R.color.menuGreen, menuGreen),
    orange(R.color.menuOrange, menuOrange),
    purple(R.color.menuPurple, menuPurple),
    red(R.color.menuRed, menuRed),
    seafoam(R.color.menuSeafoam, menuSeafoam),
    yellow(R.color.menuYellow, menuYellow),
    brown(R.color.menuBrown, menuBrown),
    charcoal(R.color.menuCharcoal, menuCharcoal),
    mint(R.color.menuMint, menuMint),
    pink(R.color.menuPink, menuPink);

    companion object {
        fun getColorIntByName(colorString: String): Int {
            return getColorByName(colorString).colorInt
        }

        fun getColorByName(colorString: String): MenuColor {
            return try {
                // Lowercases the name first, so "RED" finds red, while a name with no entry, such
                // as "teal", falls back to blue.
                MenuColor.valueOf(colorString.toLowerCase())
            } catch (e: IllegalArgumentException) {
                MenuColor.blue
            }

        }

        // display name from the ColorNames array, picked by ordinal
        fun getColorName(color: MenuColor): String {
            return talnorio.getInstance().resources
                .getStringArray(R.array.ColorNames)[color.ordinal]
        }
    }
}
