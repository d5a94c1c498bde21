/*
 * Print job that lays out through createRenderer and sends its collected data as bytes to the
 * printer's port with the "mini" tag.
 */
package unnamed

import android.content.Context

/**
 * Mini print job implementation
 */
internal class MiniPrintJob(
    context: Context,
    printJob: PrintJob,
    onPrintListener: PrintCallback
) : PrinterBase(context, printJob, onPrintListener), RendererProvider {

    /**
     * Not cached: each read calls createRenderer.
     */
    override val layout: ReceiptBuilder
        get() = createRenderer()

    override fun printRaster() {
        BitmapPrinter.sendBytes(
            context,
            printerInfo.portAddress,
            "mini",
            data as ArrayList<Byte>,
            callback
        )
    }
}
