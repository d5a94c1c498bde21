/*
 * Describes an amount editor with sensible defaults and converts it into a list item through
 * toItem.
 */
package unnamed

import com.talnorio.androidclient.R
import java.math.BigDecimal

data class CustomEditTextViewData @JvmOverloads constructor(
    val type: AmountType,
    val id: Int,
    val title: String,
    var amount: BigDecimal,
    val minAmount: BigDecimal = BigDecimal.ZERO,
    val maxAmount: BigDecimal = million(),
    val hint: String = "",
    val colorScheme: UiEnums.ThemeMode = UiEnums.ThemeMode.LightHighlight
) {

    fun toItem(): CustomEditTextItem {
        // The layout is fixed here, so callers never choose it.
        val layoutId = R.layout.custom_settings_edit_text_view
        return CustomEditTextItem(
            type,
            id,
            layoutId,
            title,
            amount,
            minAmount,
            maxAmount,
            hint,
            colorScheme
        )
    }
}
