/*
 * A data item for an amount editor, shown by CustomEditTextDataView, carrying a title, hint,
 * bounds and a mutable amount.
 */
package unnamed

import com.talnorio.androidclient.ui.common.dataview.CustomEditTextDataView
import java.math.BigDecimal

class CustomEditTextItem(val type: AmountType, id: Int, layoutId: Int, val title: String, var amount: BigDecimal, val minAmount: BigDecimal, val maxAmount: BigDecimal, val hint: String, colorScheme: UiEnums.ThemeMode):
    DataItem(id, layoutId, CustomEditTextDataView::class.java, colorScheme) {

    companion object {

        /**
         * Delegates to toItem on the data, which also supplies the layout resource.
         */
        fun fromData(data: CustomEditTextViewData): CustomEditTextItem {

            return data.toItem()
        }
    }
}
