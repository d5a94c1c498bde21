/*
 * Turns each Analytics call into one info line through Logger. Every override builds a tag and a
 * map of text values and hands both to send, which writes only while enabled is true. Each update
 * call reuses the tag of the matching first log, so their lines differ only by their values.
 */
package unnamed

import android.content.Context
import com.talnorio.androidclient.model.employee.Employee
import com.talnorio.androidclient.model.merchant.MerchantData
import java.math.BigDecimal

/**
 * The default analytics store: writes each event to the app's own log instead of sending it to an
 * analytics service. Starts disabled, like AmplitudeLogger, so nothing is written until
 * setEnabled(true).
 */
internal class FallbackLogger(context: Context) : Analytics {
    /**
     * Events sent while this is false are dropped, not kept for later.
     */
    private var enabled: Boolean = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun logEmployee(employee: Employee, sessionId: String?) =
        send("employee", EventProperties.employeeProperties(employee, sessionId))

    override fun logEmployeeUpdate(employee: Employee?, sessionId: String?) =
        send("employee", EventProperties.employeeProperties(employee, sessionId))

    override fun logMerchant(merchantData: MerchantData) =
        send("merchant", EventProperties.merchantProperties(merchantData))

    override fun logMerchantUpdate(merchantData: MerchantData) =
        send("merchant", EventProperties.merchantProperties(merchantData))

    /**
     * Values of "menu" and "item" give the tag "select menu/item".
     */
    override fun logClick(values: Array<out String>, params: HashMap<String, String>?) =
        send("select " + values.joinToString("/"), params)

    override fun log(tag: String, params: HashMap<String, String>?) = send(tag, params)

    /**
     * toPlainString writes 1E+3 as 1000, never in exponent form.
     */
    override fun logValue(tag: String, by: BigDecimal) = send(tag, hashMapOf("value" to by.toPlainString()))

    private fun send(tag: String, values: HashMap<String, String>?) {
        // A null map leaves only the tag; otherwise the map's text follows, such as {value=1000}.
        if (enabled) Logger.info("analytics $tag ${values ?: ""}")
    }
}
