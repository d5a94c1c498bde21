/*
 * Sets up crash reporting at app start. init turns on Crashlytics through Fabric and tags reports
 * with the device id and the caller's key/value pairs. It then initializes Fresco and calls
 * AppStartup.start. setUserInfo can be called later to attach the current employee, session id and
 * merchant; it writes to the CrashlyticsCore instance that init registered with Fabric.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.core.util.Pair
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.facebook.drawee.backends.pipeline.Fresco
import com.talnorio.androidclient.model.employee.Employee
import com.talnorio.androidclient.model.merchant.MerchantDetails
import io.fabric.sdk.android.Fabric

/**
 * We need to initialize Crashlytics and Fresco, this helper class does just that.
 */
object CrashReporter {

    fun init(app: Application, customKeys: ArrayList<Pair<String, String>>) {
        // Crashlytics is set up before Fresco and AppStartup, so failures during their startup can
        // already be reported.
        setupCrashlytics(app, customKeys)
        initFresco(app)
        AppStartup.start(app)
    }

    private fun setupCrashlytics(c: Context, customKeys: List<Pair<String, String>>) {
        // disabled(false) leaves reporting on regardless of build type.
        val crashlyticsCore = CrashlyticsCore.Builder()
                .disabled(false)
                .build()
        Fabric.with(c, Crashlytics.Builder().core(crashlyticsCore).build())
        // The custom keys are set only after Fabric.with, because getInstance reads the kit
        // registered there.
        CrashlyticsCore.getInstance().apply {
            setString("deviceOsId", DeviceInfo.getAndroidId(c))
            customKeys.forEach {
                setString(it.first, it.second)
            }
        }
    }

    private fun initFresco(c: Context)  {
        Fresco.initialize(c)
    }
    fun setUserInfo(merchant: MerchantDetails?, employee: Employee?, serverUSID: String) {
        // Without an employee, the name becomes "No user" and the id an empty string; an id of 7
        // is stored as "7".
        val userName: String = employee?.let { it.userFirstName } ?: "No user"
        val userId = employee?.id?.let { "$it" } ?: ""
        CrashlyticsCore.getInstance().apply {
            setUserIdentifier(userId)
            setUserName(userName)
            setString("sessionID", serverUSID)
            setString("User", userName)
            setString("userID", userId)
            // The merchantId key is written only when a merchant id is present.
            if (merchant?.merchantId != null) {
                setString("merchantId", merchant.merchantId.toString())
            }
        }
    }
}
