package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talnorio.androidclient.ui.keyboard.CustomKeyboardEditText
import java.math.BigDecimal

/**
 * A keyboard with cash buttons: keys whose tag is "$" and an amount, such as "$20". Each shows the
 * amount as currency; a tap adds the amount to the field.
 */
interface CashButtonBinder {

    /** Labels every cash button under view with its amount. */
    fun bindCashButtons(view: View) {
        val tag = view.tag
        if (tag is String && tag.startsWith("$") && view is TextView) {
            view.text = CurrencyFormatter.formatCurrency(getKeyAmount(view))
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) bindCashButtons(view.getChildAt(i))
        }
    }

    /** The amount of a cash button, read from its tag: "$20" gives 20. */
    fun getKeyAmount(v: View): BigDecimal = BigDecimal((v.tag as String).substring(1))

    fun readAmount(v: View): BigDecimal = getKeyAmount(v)

    fun addCashAmount(editText: CustomKeyboardEditText, v: View) {
        editText.amount = editText.amount.add(getKeyAmount(v))
    }

    fun onCashButtonClick(editText: CustomKeyboardEditText, v: View) {
        addCashAmount(editText, v)
    }

    fun onCashButtonClick(v: View) {}
}
