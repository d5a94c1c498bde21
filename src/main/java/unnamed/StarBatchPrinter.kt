/*
 * Session for SP7 printers that are not SM models. It sends the stored data to the port as raw
 * bytes.
 */
package unnamed

import android.content.Context

internal class StarBatchPrinter(
    context: Context,
    printJob: PrintJob,
    onPrintListener: PrintCallback
) : PrinterBase(
    context,
    printJob,
    onPrintListener
), RendererProvider, StringProvider {

    val targetPrinter: PrinterInfo
        get() = printerInfo

    override val layout: ReceiptBuilder
        get() = createRenderer()

    @Suppress("UNCHECKED_CAST")
    override fun printRaster() {
        // data must be an ArrayList or null. Element types are unchecked, so a wrong element type
        // is not caught here.
        val bytesObj = data as ArrayList<Byte>?
        StarPrinterCommands.sendBytes(
            context,
            targetPrinter.portAddress,
            "",
            bytesObj,
            callback
        )
    }
}
