package unnamed

import android.app.Activity
import com.talnorio.androidclient.model.employee.Employee
import com.talnorio.androidclient.model.merchant.MerchantData
import com.talnorio.androidclient.talnorio
import java.math.BigDecimal

interface Analytics {

    fun logEmployee(employee: Employee, sessionId: String?)

    fun logClick(values: Array<out String>, params: HashMap<String, String>? = null)

    fun logEmployeeUpdate(employee: Employee?, sessionId: String?)

    fun log(tag: String, params: HashMap<String, String>? = null)

    fun logValue(tag: String, by: BigDecimal)

    fun logMerchant(merchantData: MerchantData)

    fun logMerchantUpdate(merchantData: MerchantData)

    companion object {
        /** The Java callers' names for these functions' holder. */
        @JvmField val tracker = this
        @JvmField val instance = this


        // Each call goes to primaryAnalytics, then secondaryAnalytics. AmplitudeLogger drops any values
        // that are not exactly three.
        fun logClick(screenId: Int, vararg values: String) {
            if(isDisabled(screenId)) return
            talnorio.getInstance().primaryAnalytics.logClick(values)
            talnorio.getInstance().secondaryAnalytics.logClick(values)
        }

        fun log(screenId: Int, tag: String, params: HashMap<String, String>?) {
            if(isDisabled(screenId)) return
            talnorio.getInstance().primaryAnalytics.log(tag, params)
            talnorio.getInstance().secondaryAnalytics.log(tag, params)
        }

        /** A click given as its three values (category, screen, name), like logClick. */
        fun logEvent(screenId: Int, vararg values: String) = logClick(screenId, *values)

        fun logEvent(screenId: Int, tag: String) {
            if(isDisabled(screenId)) return
            talnorio.getInstance().primaryAnalytics.log(tag)
            talnorio.getInstance().secondaryAnalytics.log(tag)
        }

        // Amounts go only to secondaryAnalytics.
        fun logAmount(screenId: Int, tag: String, by: BigDecimal) {
            if(isDisabled(screenId)) return
            talnorio.getInstance().secondaryAnalytics.logValue(tag, by)
        }

        fun logScreen(activity: Activity, name: String) {
            // Currently a no-op.
        }

        // The screenId is ignored. A null primaryAnalytics disables logging for every screen.
        private fun isDisabled(screenId: Int): Boolean {
            return  talnorio.getInstance().primaryAnalytics == null
        }
    }
}
