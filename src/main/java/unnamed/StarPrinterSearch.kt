/*
 * Finds Star printers through StarIOPort.searchPrinter, one port type at a time, and turns each
 * PortInfo into an available PrinterInfo added to the caller's list; it can afterwards rename the
 * USB entries. Callers pass the same list to every search so the results add up. A
 * StarIOPortException is logged and ends only that type's search.
 */
package unnamed

import com.talnorio.androidclient.R
import android.content.Context
import com.starmicronics.stario.PortInfo
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException

object StarPrinterSearch {

    fun searchPrinters(context: Context, printerInfos: ArrayList<PrinterInfo>, type: String) {
        this.searchPrinterType(context, printerInfos, type)
    }

    fun nameUsbPrinters(printerInfos: ArrayList<PrinterInfo>, context: Context) {
        labelUsbPrinters(printerInfos, context)
    }

    /**
     * Entries are collected first and renamed in a second pass; a null ipAddress fails the == true
     * check and is skipped.
     */
    private fun labelUsbPrinters(printerInfos: ArrayList<PrinterInfo>, context: Context) {
        // Printers whose address contains "USB" get the generic USB printer name
        val usbPrinters = ArrayList<PrinterInfo>()
        for (p in printerInfos) {
            val address = p.ipAddress
            if (address?.contains("USB") == true) {
                usbPrinters.add(p)
            }
        }

        for (p in usbPrinters) {
            p.printerName = context.getString(R.string.printer_usb_name)
        }
    }

    private fun searchPrinterType(context: Context, printerInfos: ArrayList<PrinterInfo>, type: String) {
        try {
            val logMessage = "Searching $type printerInfos"
            Logger.debug(logMessage)

            val prefix = "$type:"
            // The port type becomes a prefix such as "TCP:", and the application context is passed
            // instead of the caller's context.
            val portInfos = StarIOPort.searchPrinter(prefix, context.applicationContext)

            for (portInfo in portInfos) {
                val printerInfo = PrinterInfo()
                printerInfos.add(this.populatePrinterInfo(printerInfo, portInfo).logInfo())
            }
        } catch (e: StarIOPortException) {
            Logger.error("Star findPrinters: " + e.message)
        }
    }

    /**
     * Mutates and returns the same PrinterInfo, so the call can be chained into logInfo before the
     * entry is added.
     */
    private fun populatePrinterInfo(printerInfo: PrinterInfo, portInfo: PortInfo): PrinterInfo {
        printerInfo.macAddress = portInfo.macAddress
        val portName = portInfo.portName
        printerInfo.portAddress = portName
        val modelName = portInfo.modelName
        printerInfo.modelName = modelName
        printerInfo.isAvailable = true
        return printerInfo
    }
}
