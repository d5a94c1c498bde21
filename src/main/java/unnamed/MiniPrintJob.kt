package unnamed

import android.content.Context

/**
 * Mini print job implementation
 */
class MiniPrintJob(
    context: Context,
    printJob: PrintJob,
    onPrintListener: PrintCallback
) : PrinterBase(context, printJob, onPrintListener, null), RendererProvider {
    val printerInfo: PrinterInfo
        get() = printer

    override val layout: ReceiptBuilder
        get() = createRenderer()

    override fun printRaster() {
        // Throws if data is not a list.
        BitmapPrinter.sendBytes(
            context,
            printerInfo.portAddress,
            "mini",
            data as ArrayList<*>,
            callback
        )
    }
}
