package unnamed

import android.content.Context

import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EpsonPrinter(
    private val context: Context,
    printJob: PrintJob,
    val listener: PrintCallback
) : PrintSession {
    private var printer: Printer? = null
    private val printerInfo: PrinterInfo = printJob.printerInfo

    init {
        createPrinter()
    }

    override fun onResult(result: Any?) {
        // Results that are not a Printer are ignored.
        if (result !is Printer) return
        printer = result
    }

    @Suppress("SameParameterValue")
    private fun createPrinter() {
        val printerCode: Int = getModelCode(printerInfo.modelName)
        try {
            printer = Printer(printerCode, Printer.MODEL_ANK, context)
        } catch (e: Epos2Exception) {
            error("Can't create an Epson printer $e")
        }
    }

    private fun attachListener(printer: Printer): Printer {
        printer.setReceiveEventListener { printerObj, code, status, printJobId ->
            status.logPrinterWarnings()

            val hasError: Boolean = reportPrinterErrors(context, status)

            // disconnect() suspends, so the SDK callback starts a coroutine for it; the 25 ms
            // delay comes before the disconnect, and the listener is told only after it.
            GlobalScope.launch(Dispatchers.IO) {
                delay(25L)
                disconnect()
                @Suppress("BlockingMethodInNonBlockingContext")
                if (hasError) listener.onError(IllegalStateException("Error in EpsonPrinter : error by ePos."))
                else listener
                        .onComplete()
            }
        }
        return printer
    }

    override suspend fun flush() {
        try {
            printer?.sendData(Printer.PARAM_DEFAULT) ?: throw Epos2Exception(7) // printer not found
        } catch (e: Epos2Exception) {
            // ERR_ILLEGAL from sendData counts as completion, not failure; real print errors
            // arrive through the receive listener.
            if (isRecoverableError(e)) {
                handleIllegalState()
            } else {
                error("Error printing: ${e.getErrorMessage()}")
                reportError(e.getErrorMessage())
            }
        }
    }

    private fun Epos2Exception.getErrorMessage() = getErrorName(errorStatus)

    private suspend fun reportError(errorMessage: String) {
        disconnect()
        listener.onError(IllegalStateException(errorMessage))
    }

    private fun isRecoverableError(e: Epos2Exception): Boolean {
        return e.errorStatus == Epos2Exception.ERR_ILLEGAL
    }

    private suspend fun handleIllegalState() {
        // This should be ok. If we get a reply (for instance Success), we can close the printer.
        // Here we can not know. So if there is no error detected (that is captured by another message) we assume
        // success.
        debug("handleIllegalState: disconnect and send success")
        disconnect()
        // give Epson some time to really kill the connection before marking the print job as completed.
        delay(25L)
        listener.onComplete()
    }

    override val layout: ReceiptBuilder get() {
        return if (printerInfo.isEpsonImpact()) {
            EposReceiptWriter(printerInfo)
        } else {
            EpsonReceiptPrinter(context, printerInfo)
        }
    }

    /**
     * Throws NullPointerException once disconnect() has cleared the printer.
     */
    override val result: Any get() = printer!!

    override suspend fun finish() {
        try {
            printer?.addPulse(Printer.PARAM_DEFAULT, 0)
            // The result of hasMore() is ignored; flush() runs even if connecting failed.
            hasMore()
            flush()
        } catch (e: Epos2Exception) {
            warn("Error in EpsonPrinter openCashDrawer: ${e.getErrorMessage()}")
            listener.onError(e)
        }
    }

    private fun connectPrinter(printer: Printer): Printer {
        printer.connect(printerInfo.portAddress, Printer.PARAM_DEFAULT)
        return printer
    }

    override suspend fun hasMore(): Boolean {
        return try {
            printer?.apply {
                // The connection must be open before beginTransaction, and the listener is
                // attached before flush() sends data, so the sendData result is not missed.
                attachListener(connectPrinter(this)).beginTransaction()
            }
            // Runs after the transaction begins; on failure the catch clears the listener,
            // disconnects and returns false instead of throwing.
            printer?.status.checkStatus()
            debug("Epson - connect ")
            true
        } catch (e: Epos2Exception) {
            error("Epson - Error in EpsonPrinter connect: ${e.getErrorMessage()}")
            clearListener()
            disconnect()
            false
        }
    }

    private fun clearListener() {
        printer?.setReceiveEventListener(null)
    }

    private fun PrinterStatusInfo?.checkStatus() {
        // A null status, a lost connection or an offline printer all fail; -1 stands in when no
        // status is available.
        if (this == null || connection == Printer.FALSE || online == Printer.FALSE) {
            if (this != null) reportPrinterErrors(context, this)
            throw Epos2Exception(this?.errorStatus ?: -1)
        }
        logPrinterWarnings()
    }

    suspend fun disconnect() {
        // The local copy allows smart casts; the field is cleared once an attempt ends without
        // a retry.
        val printer: Printer? = printer
        if (printer == null) {
            this.printer = null
            debug("disconnect cleared printer.")
            return
        }
        try {
            try {
                try {
                    printer.endTransaction()
                    debug("endTransaction successfully")
                } catch (e: Epos2Exception) {
                    if (e.errorStatus == Epos2Exception.ERR_PROCESSING) throw e
                    warn("Error in EpsonPrinter endTransaction: ${e.getErrorMessage()}")
                }
                printer.disconnect()
                debug("disconnect successfully")
            } catch (e: Epos2Exception) {
                // Only ERR_PROCESSING waits 25 ms and calls disconnect() again, which re-reads the
                // field and runs before this call's finally block; any other status ends the attempt.
                if (e.errorStatus == Epos2Exception.ERR_PROCESSING) {
                    debug("Error in EpsonPrinter disconnect: retry")
                    delay(25L)
                    disconnect()
                    return
                }
                warn("Error in EpsonPrinter disconnect: ${e.getErrorMessage()}")
            }
        } finally {
            printer.clearCommandBuffer()
            clearListener()
        }
        this.printer = null
        debug("disconnect cleared printer.")
    }

    override suspend fun printSection(action: SuspendAction) {
        var hasError = false
        debug("Print issue: reset.")
        /**
         * Recreate the Epson printer instance.
         */
        createPrinter()
        // The new instance is connected for reset and recover and disconnected after them. Reset
        // and recover are each tried even if the other fails; any failure recreates the instance,
        // and the action runs either way.
        try {
            printer?.let { connectPrinter(it) }?.forceReset(Printer.PARAM_DEFAULT)
        } catch (e: Epos2Exception) {
            error("printerInfo?.forceReset ${e.getErrorMessage()}")
            hasError = true
        }
        try {
            printer?.forceRecover(Printer.PARAM_DEFAULT)
        } catch (e: Epos2Exception) {
            error("printerInfo?.forceRecover ${e.getErrorMessage()}")
            hasError = true
        }
        disconnect()
        if (hasError) {
            /**
             * Recreate the Epson printer instance after error.
             */
            createPrinter()
        }
        action.execute()
    }

}

private fun debug(message: String) = Logger.debug(message)

private fun warn(message: String) = Logger.warn(message)

private fun error(message: String) = Logger.error(message)
