/*
 * Implements Analytics by turning employee, merchant, click and tagged events into string maps
 * built by EventProperties and passing them, as JSON, to the AmplitudeClient from
 * Amplitude.getInstance(). Every path that reaches the client first checks the enabled flag, which
 * starts false and is changed through setEnabled. Tagged events sent through log carry session
 * properties plus the caller's params. The first enabled log call also sends the device
 * properties, and sends the terminal device id once it is available, each only once per instance.
 */
package unnamed

import android.content.Context
import com.talnorio.androidclient.model.employee.Employee
import com.talnorio.androidclient.model.merchant.MerchantData
import com.talnorio.androidclient.talnorio
import java.math.BigDecimal

internal class AmplitudeLogger(context: Context) : Analytics {


    private var enabled: Boolean = false
    /**
     * Set only while logMerchant's send is running, so a logMerchant call reached during that send
     * returns without sending.
     */
    private var merchantLogging = false
    /**
     * Once-per-instance markers for ensureDeviceInfoLogged, set only after a send made while
     * enabled.
     */
    private var deviceIdLogged = false
    private var deviceInfoLogged = false

    private val key = "YOUR_AMPLITUDE_API_KEY"

    private val amplitude: AmplitudeClient = Amplitude.getInstance().initialize(context, key)

    override fun logEmployee(employee: Employee, sessionId: String?) {
        send(EventProperties.employeeProperties(employee, sessionId))
    }

    override fun logEmployeeUpdate(employee: Employee?, sessionId: String?) {
        val values = EventProperties.employeeProperties(employee, sessionId)
                .also {
                    (it as HashMap<String, String?>).clearValues()
                }

        send(values)
    }

    override fun logMerchant(merchantData: MerchantData) {
        if (merchantLogging)
            return

        merchantLogging = true
        send(EventProperties.merchantProperties(merchantData))
        merchantLogging = false
    }

    override fun logMerchantUpdate(merchantData: MerchantData) {
        val values = EventProperties.merchantProperties(merchantData)
                .also {
                    (it as HashMap<String, String?>).clearValues()
                }
        send(values)
    }


    override fun logClick(values: Array<out String>, params: HashMap<String, String>?) {
        if (values.size != 3) {
            Logger.debug("Compile Error: logClick: Values must be of size 3 !!")
            return
        }

        val eventsValues = hashMapOf<String, String>(
                "section" to values[0],
                "view" to values[1],
                "action" to values[2]
        )

        // Params are added after the three fixed keys, so a param named section, view or action
        // replaces that click value.
        if (params != null)
            eventsValues.putAll(params)

        log("select", eventsValues)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun log(tag: String, params: HashMap<String, String>?) {
        // Runs even when disabled. Device info is only marked as logged while enabled, so it
        // is sent once logging is enabled.
        ensureDeviceInfoLogged()

        val values = EventProperties.sessionProperties()
        // Params go in after the session properties, so a param such as orientation overrides the
        // computed one.
        if (params != null)
            values.putAll(params)

        if (!enabled) return
        amplitude.a(tag, values.toJson())
    }

    override fun logValue(tag: String, by: BigDecimal) {
        TODO("Not yet implemented")
    }

    private fun send(values: HashMap<String, String>) {
        if (!enabled)
            return
        amplitude.a(values.toJson())
    }

    private fun ensureDeviceInfoLogged() {
        if (!deviceInfoLogged && enabled) {
            val deviceProps = EventProperties.deviceProperties()
            send(deviceProps)
            deviceInfoLogged = true
        }

        if (!deviceIdLogged && enabled) {
            val deviceId = talnorio.getInstance().terminalFeature.deviceInfo
            // A null device id leaves deviceIdLogged false, so the lookup is retried on every
            // later log call until an id is found.
            if (deviceId != null) {
                val values = HashMap<String, String>().apply {
                    put("device_id1", deviceId)
                }
                send(values)
                deviceIdLogged = true
            }
        }
    }

}
