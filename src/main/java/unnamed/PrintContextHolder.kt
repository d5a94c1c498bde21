package unnamed

import android.content.Context

/**
 * createRenderer reads the context and printer again on every call.
 */
interface PrintContextHolder {
    val printContext: Context
    val targetPrinter: PrinterInfo

    /**
     * Creates a default renderer using this holder's context and printer.
     */
    fun createRenderer(): ReceiptBuilder {
        return ReceiptRenderer(printContext, targetPrinter)
    }
}
