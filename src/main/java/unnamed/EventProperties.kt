/*
 * Builds the flat string-to-string maps that AmplitudeLogger sends: merchant, employee, device and
 * per-event session properties. Each function returns a new HashMap. Missing values are replaced
 * by fixed text, mostly an empty string. The employee, device and session maps read from
 * talnorio.getInstance(), while the merchant map uses only the MerchantData it is given.
 */
package unnamed

import android.os.Build
import com.talnorio.androidclient.model.employee.Employee
import com.talnorio.androidclient.model.merchant.MerchantData
import com.talnorio.androidclient.talnorio
import unnamed.DeviceInfo.getDeviceId
import unnamed.DeviceInfo.isPortrait

internal class EventProperties {
    companion object {

        fun merchantProperties(merchantData: MerchantData): HashMap<String, String> =
                HashMap<String, String>().apply {
                    put("Business Name", merchantData.currentStore()?.businessName ?: "")
                    put("Business Type", merchantData.merchantDetails()?.businessType ?: "")
                    put("Merchant Id", merchantData.currentStore()?.mid ?: "")
                    put("Signature Type", merchantData.getSignatureType()?.name ?: "")
                    put("Product", "Register")
                    put("Platform", "Android")
                    // A missing store info or processor code is reported as "Cash Only" rather
                    // than as empty text.
                    put("Processor Code", merchantData.merchantStoreInfo()?.processorCode ?: "Cash Only")
                    // Example: three merchants give Multistore "True" and Store Count "3"; one
                    // merchant gives "False" and "1".
                    put("Multistore", if (merchantData.getAllMerchants().size > 1)
                        "True"
                    else
                        "False")
                    put("Store Count", merchantData.getAllMerchants().size.toString())
                }

        fun employeeProperties(employee: Employee?, sessionId: String?) =
                HashMap<String, String>().apply {
                    put("first_name", employee?.userFirstName ?: "")
                    put("last_name", employee?.userLastName ?: "")
                    // With a null employee these go through Kotlin's nullable toString and hold
                    // the text "null", not an empty string.
                    put("employee_id", employee?.id.toString())
                    put("clock_in", employee?.isClockedIn.toString())
                    put("session_id", sessionId ?: "")

                    // Only a String "type" entry of the GIFTCARD feature data counts; a missing
                    // app component, merchant data or feature, or a non-String value, all end as
                    // an empty Gift.
                    val giftCardType = talnorio.getInstance()?.appComponent?.merchantData?.getFeatureData("GIFTCARD")?.get("type") as? String

                    put("Gift", giftCardType ?: "")
                }

        fun deviceProperties(): HashMap<String, String> =
                HashMap<String, String>().apply {
                    put("device_make", Build.MANUFACTURER)
                    put("device_model", Build.MODEL)
                    // The SDK level is stored as its number in text, e.g. "33".
                    put("os_version", Build.VERSION.SDK_INT.toString())
                    put("device_id2", getDeviceId(talnorio.getInstance()))
                }


        fun sessionProperties(): HashMap<String, String> =
                HashMap<String, String>().apply {
                    put("orientation", if (isPortrait(talnorio.getInstance())) "portrait" else "landscape")
                    put("event_local_time", DateFormats.formatNowDateTime())
                    // Epoch milliseconds, sent alongside the formatted local time.
                    put("event_local_time_ts", System.currentTimeMillis().toString())
                }
    }
}
