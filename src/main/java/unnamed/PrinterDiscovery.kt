/*
 * Helpers around ePOS2 printer discovery. stopDiscovery logs a failed stop as a warning instead of
 * throwing. buildSettings turns a discovered device into PrinterInfo, logs it and returns it.
 */
package unnamed

import android.text.TextUtils

import com.epson.epos2.Epos2Exception
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.Discovery

object PrinterDiscovery {
    fun stopDiscovery() {
        try {
            Logger.debug("stopDiscovery")
            Discovery.stop()
        } catch (e: Epos2Exception) {
            Logger.warn("Error in stopDiscovery() " +
                    "Discovery.stop(): " + e.errorStatus)
        }
    }

    fun buildSettings(deviceInfo: DeviceInfo): PrinterInfo {
        val printerSettings = PrinterInfo()
        // TextUtils.isEmpty is true for both null and "". A device without an IP address therefore
        // gets Bluetooth settings, and any other device gets network settings.
        when (TextUtils.isEmpty(deviceInfo.ipAddress)) {
            true -> {
                setBluetoothInfo(printerSettings, deviceInfo)
            }
            false -> {
                setNetworkInfo(printerSettings, deviceInfo)
            }
        }
        printerSettings.logInfo()
        return printerSettings
    }
}
