package unnamed

import android.content.Context

/**
 * createRenderer reads the context and printer again on every call.
 */
interface PrintContextHolder {
    fun getContext(): Context
    fun getPrinterInfo(): PrinterInfo

    /**
     * Creates a default renderer using this holder's context and printer.
     */
    fun createRenderer(): ReceiptBuilder {
        return ReceiptRenderer(getContext(), getPrinterInfo())
    }
}
