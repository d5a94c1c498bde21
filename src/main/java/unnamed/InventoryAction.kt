/*
 * Maps inventory action codes to localized labels; a code that matches no constant exactly,
 * including one that differs only in case, gets the Unknown string.
 */
package unnamed

import android.content.Context
import com.talnorio.androidclient.R

enum class InventoryAction(val code: String) {
    Add("ADD"),
    Remove("REMOVE"),
    Sale("SALE"),
    Return("RETURN");

    companion object ActionLabels {
        fun getLabel(context: Context, action: String): String {
            // Matches the raw string against each constant's code, not its enum name.
            fun String.resId() = when(this) {
                Add.code -> R.string.Add
                Remove.code -> R.string.Remove
                Sale.code -> R.string.Sale
                Return.code -> R.string.Return
                else -> R.string.Unknown
            }

            return context.getString(action.resId())
        }
    }
}
