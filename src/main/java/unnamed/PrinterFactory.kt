/*
 * Picks the session class from the job's printer info. A port address containing "USB" wins first.
 * Otherwise the two model-prefix tests choose among four classes.
 */
package unnamed

import android.content.Context

internal object PrinterFactory {
    fun create(
        context: Context,
        printJob: PrintJob,
        onPrintCallback: PrintCallback
    ): PrintSession {
        val printerInfo = printJob.printerInfo
        return when {
            printerInfo.hasUsbInterface() -> StarPortPrinter(context, printJob, onPrintCallback)
            // These four branches cover every combination of the two tests, so the else branch is
            // reached only if they change between calls. For example, an "SP742" model without USB
            // gives StarBatchPrinter.
            printerInfo.isSp7Model() && printerInfo.isSmModel() -> MiniPrintJob(context, printJob, onPrintCallback)
            !printerInfo.isSp7Model() && printerInfo.isSmModel() -> StarMiniRasterPrinter(context, printJob, onPrintCallback)
            printerInfo.isSp7Model() && !printerInfo.isSmModel() -> StarBatchPrinter(context, printJob, onPrintCallback)
            !printerInfo.isSp7Model() && !printerInfo.isSmModel() -> StarLinePrinter(context, printJob, onPrintCallback)
            else -> throw IllegalArgumentException("Printer model name invalid - $printerInfo")
        }
    }
}
