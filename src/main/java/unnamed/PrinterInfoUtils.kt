/*
 * Helpers around the Epson ePOS2 SDK: they copy discovery results into PrinterInfo, classify model
 * name strings into numeric codes and base names, and read PrinterStatusInfo. Status checks either
 * log warnings or turn errors into localized messages, which reportPrinterErrors concatenates and
 * posts as a DialogParams event on the default EventBus. getErrorName maps Epos2Exception codes to
 * their constant names.
 */
@file:JvmName("PrinterInfoUtils")

package unnamed

import com.talnorio.androidclient.R
import org.greenrobot.eventbus.EventBus
import android.content.Context

import com.epson.epos2.Epos2Exception
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo

import java.util.Locale

/**
 * For Bluetooth, deviceName fills both macAddress and modelName, and ipAddress gets a BT: prefix;
 * e.g. deviceName TM-P20 gives BT:TM-P20. The printer is marked available.
 */
internal fun setBluetoothInfo(printerInfo: PrinterInfo, deviceInfo: DeviceInfo) {
    printerInfo.macAddress = deviceInfo.deviceName
    printerInfo.portAddress = deviceInfo.ipAddress
    printerInfo.modelName = deviceInfo.deviceName
    printerInfo.ipAddress = String.format("BT:%1\$s", deviceInfo.deviceName)
    printerInfo.isAvailable = true
}

/**
 * Unlike the Bluetooth variant, this leaves ipAddress as it was and takes macAddress from the
 * discovery result.
 */
internal fun setNetworkInfo(printerInfo: PrinterInfo, deviceInfo: DeviceInfo) {
    printerInfo.macAddress = deviceInfo.macAddress
    printerInfo.portAddress = deviceInfo.ipAddress
    printerInfo.modelName = deviceInfo.deviceName
    printerInfo.isAvailable = true
}

/**
 * Returns -3 for a null or empty name and for any name that matches no branch. Matching is by
 * substring on the US-uppercased name, so order matters: TM-P60II and TM-T90KP are tested before
 * TM-P60 and TM-T90, e.g. tm-p60ii gives 4, not 3. TM-T20 variants and TM-L90 both give 6.
 */
fun getModelCode(modelName: String?): Int {
    var code = -3
    if (modelName.isNullOrEmpty()) {
        Logger.error("PrinterInfo without model name.")
        code = -3
    } else {
        val name = modelName?.uppercase(Locale.US) ?: ""
        if (name.contains("TM-M10")) {
            code = 0
        } else if (name.contains("TM-M30")) {
            code = 1
        } else if (name.contains("TM-P20")) {
            code = 2
        } else if (name.contains("TM-P60II")) {
            code = 4
        } else if (name.contains("TM-P60")) {
            code = 3
        } else if (name.contains("TM-P80")) {
            code = 5
        } else if (name.contains("TM-T20")) {
            code = 6
        } else if (name.contains("TM-T60")) {
            code = 7
        } else if (name.contains("TM-T70")) {
            code = 8
        } else if (name.contains("TM-T81")) {
            code = 9
        } else if (name.contains("TM-T82")) {
            code = 10
        } else if (name.contains("TM-T83")) {
            code = 11
        } else if (name.contains("TM-T88")) {
            code = 12
        } else if (name.contains("TM-T90KP")) {
            code = 14
        } else if (name.contains("TM-T90")) {
            code = 13
        } else if (name.contains("TM-U220")) {
            code = 15
        } else if (name.contains("TM-U330")) {
            code = 16
        } else if (name.contains("TM-L90")) {
            code = 6
        } else if (name.contains("TM-H6000")) {
            code = 18
        }
    }
    return code
}

/**
 * Keeps the text before the second dash, e.g. TM-T20II-i gives TM-T20II; names with fewer than two
 * dashes come back whole. TM-L90, whether it is the cut base or the whole name, is reported as
 * TM-T20II. Matching is case-sensitive.
 */
fun getBaseModelName(modelName: String): String {
    if (modelName.isEmpty()) {
        return modelName
    }

    val firstDash = modelName.indexOf('-')
    if (firstDash >= 0 && firstDash < modelName.length) {
        val secondDash = modelName.indexOf('-', firstDash + 1)
        if (secondDash >= 0 && secondDash < modelName.length) {
            val base = modelName.substring(0, secondDash)
            if (base == "TM-L90") {
                return "TM-T20II"
            }
            return base
        }
    }

    if (modelName == "TM-L90") {
        return "TM-T20II"
    }

    return modelName
}

/**
 * Case-sensitive prefix test; a null modelName gives false.
 */
fun PrinterInfo.isEpson(): Boolean {
    return modelName?.startsWith("TM") == true
}

/**
 * Names starting with TM-U pass both this test and isEpson; a null modelName gives false.
 */
fun PrinterInfo.isEpsonImpact(): Boolean {
    return modelName?.startsWith("TM-U") == true
}

/**
 * A null receiver logs nothing; paper near end and battery level 1 are joined into one warning.
 */
fun PrinterStatusInfo?.logPrinterWarnings() {
    val builder = StringBuilder()
    if (this != null && paper == Printer.PAPER_NEAR_END) {
        builder.append("Paper near end \n")
    }
    if (this != null && batteryLevel == Printer.BATTERY_LEVEL_1) {
        builder.append("Low battery")
    }
    if (builder.isNotEmpty()) {
        Logger.warn("Warning: $builder")
    }
}

/**
 * Checks conditions in a fixed order and collects string resource ids, and some conditions add
 * two. Offline adds the offline and no-response texts. A mechanical or autocutter error adds the
 * autocutter and need-recover texts. Each auto-recover overheat adds the overheat text plus one
 * for the part. Returns true and posts the dialog when the joined text is non-empty, otherwise
 * logs and returns false; e.g. cover open with empty paper yields the cover-open text followed by
 * the receipt-end text.
 */
fun reportPrinterErrors(context: Context, status: PrinterStatusInfo): Boolean {
    val messageKeys = ArrayList<Int>()
    val isCutterError =
        status.errorStatus == Printer.MECHANICAL_ERR || status.errorStatus == Printer.AUTOCUTTER_ERR
    val isAutoRecoverError = status.errorStatus == Printer.AUTORECOVER_ERR
    val isOffline = status.online == Printer.FALSE

    if (isOffline) {
        messageKeys.add(R.string.handlingmsg_err_offline)
    }
    if (isOffline) {
        messageKeys.add(R.string.handlingmsg_err_no_response)
    }
    if (status.coverOpen == Printer.TRUE) {
        messageKeys.add(R.string.handlingmsg_err_cover_open)
    }
    if (status.paper == Printer.PAPER_EMPTY) {
        messageKeys.add(R.string.handlingmsg_err_receipt_end)
    }
    if (status.paperFeed == Printer.TRUE || status.panelSwitch == Printer.SWITCH_ON) {
        messageKeys.add(R.string.handlingmsg_err_paper_feed)
    }
    if (isCutterError) {
        messageKeys.add(R.string.handlingmsg_err_autocutter)
    }
    if (isCutterError) {
        messageKeys.add(R.string.handlingmsg_err_need_recover)
    }
    if (status.errorStatus == Printer.UNRECOVER_ERR) {
        messageKeys.add(R.string.handlingmsg_err_unrecover)
    }
    if (status.batteryLevel == Printer.BATTERY_LEVEL_0) {
        messageKeys.add(R.string.handlingmsg_err_battery_real_end)
    }
    if (isAutoRecoverError && status.autoRecoverError == Printer.HEAD_OVERHEAT) {
        messageKeys.add(R.string.handlingmsg_err_overheat)
    }
    if (isAutoRecoverError && status.autoRecoverError == Printer.HEAD_OVERHEAT) {
        messageKeys.add(R.string.handlingmsg_err_head)
    }
    if (isAutoRecoverError && status.autoRecoverError == Printer.MOTOR_OVERHEAT) {
        messageKeys.add(R.string.handlingmsg_err_overheat)
    }
    if (isAutoRecoverError && status.autoRecoverError == Printer.MOTOR_OVERHEAT) {
        messageKeys.add(R.string.handlingmsg_err_motor)
    }
    if (isAutoRecoverError && status.autoRecoverError == Printer.BATTERY_OVERHEAT) {
        messageKeys.add(R.string.handlingmsg_err_overheat)
    }
    if (isAutoRecoverError && status.autoRecoverError == Printer.BATTERY_OVERHEAT) {
        messageKeys.add(R.string.handlingmsg_err_battery)
    }
    if (isAutoRecoverError && status.autoRecoverError == Printer.WRONG_PAPER) {
        messageKeys.add(R.string.handlingmsg_err_wrong_paper)
    }

    val errorMessage = buildErrorMessage(context, messageKeys)
    if (errorMessage.isNotEmpty()) {
        showErrorDialog(errorMessage, context)
        return true
    }

    Logger.debug("No errors.")
    return false
}

/**
 * Texts are joined back to back with no separator, so any spacing has to come from the string
 * resources themselves.
 */
private fun buildErrorMessage(context: Context, messageKeys: ArrayList<Int>): String {
    val errorMessage = StringBuilder()
    for (key in messageKeys) {
        errorMessage.append(context.getString(key))
    }
    return errorMessage.toString()
}

/**
 * Posts a DialogParams with the localized Error title and the message on the default EventBus;
 * showing it is up to subscribers.
 */
private fun showErrorDialog(errorMessage: String, context: Context) {
    EventBus.getDefault().post(
        DialogParams(
            context.getString(R.string.Error),
            errorMessage
        )
    )
}

/**
 * Unmatched codes give Unknown; 255 is matched as a literal.
 */
fun getErrorName(errorCode: Int): String {
    return when (errorCode) {
        Epos2Exception.ERR_PARAM -> "ERR_PARAM"
        Epos2Exception.ERR_CONNECT -> "ERR_CONNECT"
        Epos2Exception.ERR_TIMEOUT -> "ERR_TIMEOUT"
        Epos2Exception.ERR_MEMORY -> "ERR_MEMORY"
        Epos2Exception.ERR_ILLEGAL -> "ERR_ILLEGAL"
        Epos2Exception.ERR_PROCESSING -> "ERR_PROCESSING"
        Epos2Exception.ERR_NOT_FOUND -> "ERR_NOT_FOUND"
        Epos2Exception.ERR_IN_USE -> "ERR_IN_USE"
        Epos2Exception.ERR_TYPE_INVALID -> "ERR_TYPE_INVALID"
        Epos2Exception.ERR_DISCONNECT -> "ERR_DISCONNECT"
        Epos2Exception.ERR_ALREADY_OPENED -> "ERR_ALREADY_OPENED"
        Epos2Exception.ERR_ALREADY_USED -> "ERR_ALREADY_USED"
        Epos2Exception.ERR_BOX_COUNT_OVER -> "ERR_BOX_COUNT_OVER"
        Epos2Exception.ERR_BOX_CLIENT_OVER -> "ERR_BOX_CLIENT_OVER"
        Epos2Exception.ERR_UNSUPPORTED -> "ERR_UNSUPPORTED"
        255 -> "ERR_FAILURE"
        else -> "Unknown"
    }
}
