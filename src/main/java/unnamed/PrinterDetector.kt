/*
 * Builds one list of found printers by searching the "USB", "BT" and "TCP" port types in that
 * order, then renames the USB entries before returning it.
 */
package unnamed

import android.content.Context

object PrinterDetector {
    fun detectPrinters(context: Context): ArrayList<PrinterInfo> {
        Logger.debug("Started detecting printers")
        val printerInfos = ArrayList<PrinterInfo>()
        val types = arrayOf("USB", "BT", "TCP")
        for (type in types) {
            StarPrinterSearch.searchPrinters(context, printerInfos, type)
        }
        Logger.debug("Finished detecting printerInfos successfully with ${printerInfos.size}")
        StarPrinterSearch.nameUsbPrinters(printerInfos, context)
        return printerInfos
    }
}
