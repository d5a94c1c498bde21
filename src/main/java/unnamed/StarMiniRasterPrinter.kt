/*
 * Session for SM printers that are not SP7 models. It prints the stored raster bitmap through
 * BitmapPrinter, passing "mini" as an argument.
 */
package unnamed

import android.content.Context
import com.starmicronics.stario.StarIOPortException

internal class StarMiniRasterPrinter(
    context: Context,
    printJob: PrintJob,
    onPrintListener: PrintCallback
) : PrinterBase(
    context,
    printJob,
    onPrintListener
), PrintContextHolder {

    override val targetPrinter: PrinterInfo
        get() = printerInfo

    override val printContext: Context
        get() = context

    override val layout: ReceiptBuilder
        get() = createRenderer()

    @Throws(StarIOPortException::class)
    override fun printRaster() {
        val address = targetPrinter.portAddress
        // Null or non-raster data throws a ClassCastException. This propagates out of printRaster,
        // and flush catches it and reports it to the listener.
        val rasterObj = data as RasterPrintData
        BitmapPrinter.printBitmap(
            context,
            address,
            "mini",
            rasterObj.bitmap,
            572,
            true,
            true,
            callback
        )
    }
}
