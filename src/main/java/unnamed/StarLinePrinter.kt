/*
 * Session for printers that are neither SP7 nor SM models, and the base of StarPortPrinter. It
 * prints the stored raster bitmap through printReceipt.
 */
package unnamed

import android.content.Context

internal open class StarLinePrinter(
    context: Context,
    printJob: PrintJob,
    onPrintListener: PrintCallback
) : PrinterBase(
    context,
    printJob,
    onPrintListener
), PrintContextHolder, StringProvider {

    override val targetPrinter: PrinterInfo
        get() = printerInfo

    override val printContext: Context
        get() = context

    override val layout: ReceiptBuilder
        get() = createRenderer()

    /**
     * Returns a default string here; StarPortPrinter overrides this with the printer's own port.
     */
    open val portAddress: String
        get() = getDefaultString()

    override fun printRaster() {
        // A non-null cast, so null or other data throws, and flush reports the error to the
        // listener.
        val rasterObj = data as RasterPrintData
        StarPrinterCommands.printReceipt(
            context,
            targetPrinter.portAddress,
            "",
            rasterObj.bitmap,
            572,
            true,
            callback
        )
    }
}
