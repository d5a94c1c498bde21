/*
 * Sends the bitmap rendered by ReceiptRenderer to an Epson ePOS printer. Construction sets the
 * print width from the model, then opens a session and keeps its result as the Printer; build()
 * adds the bitmap and a cut to it.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import java.util.Locale

class EpsonReceiptPrinter(context: Context,
                          printerInfo: PrinterInfo)
    : ReceiptRenderer(context, printerInfo) {

    private val session: PrintSession
    private val printer: Printer

    init {
        setPrintWidth(paperWidth)
        session = PrinterInfo.actionsFactory.createSession(PrintJob(printerInfo))
        // The session result must be a Printer, or this cast throws ClassCastException during
        // construction.
        printer = session.result as Printer
    }

    // Printable width in dots, depending on the printer model
    val paperWidth: Int
        get() {

            if (getPrinterSettings() == null)
                return 576;

            // Example: a base name containing "tm-t88" yields 512. When settings exist, a null
            // modelName throws NullPointerException here.
            val model = getBaseModelName(getPrinterSettings()!!.modelName!!).toLowerCase(Locale.US);
            return when {
                model.contains("tm_p60") -> 432
                model.contains("tm-t70") || model.contains("tm-t88") -> 512
                model.contains("tm-p20") -> 384
                else -> 576
            }
        }


    override fun build(): Any {
        try {
            val bitmap = super.build() as Bitmap
            val isBluetooth = getPrinterSettings()!!.isBluetooth()
            val port = if (isBluetooth) 1 else -2
            val root = -2.0
            printer.addImage(bitmap, 0, 0, paperWidth, bitmap.height,
                -2,
                0,
                2,
                root,
                port)

            // Added after the image so the cut follows it; when addImage throws, the cut is
            // skipped. Both caught exceptions are only logged, so the Printer is still returned.
            printer.addCut(1)
        } catch (e: Epos2Exception) {
            Logger.warnThrowable(e)
        } catch (e: NullPointerException) {
            Logger.warnThrowable(e)
        }
        return printer
    }

    override fun setPrintWidth(paperWidth: Int) {
        super.setPrintWidth(paperWidth)
    }

}
