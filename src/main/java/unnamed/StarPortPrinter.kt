/*
 * Session for printers whose port address contains "USB". hasMore reports whether the port opens
 * and its status is not offline. printSection runs the given operations after the same check.
 * disconnect opens and releases the port. portAddress is overridden, so openPort uses the
 * printer's own address.
 */
package unnamed

import android.content.Context
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException

internal class StarPortPrinter(
    context: Context,
    printJob: PrintJob,
    onPrintListener: PrintCallback
) : StarLinePrinter(
    context,
    printJob,
    onPrintListener
), PrintContextHolder, StringProvider {

    override val targetPrinter: PrinterInfo
        get() = printerInfo

    override val printContext: Context
        get() = context

    @Throws(StarIOPortException::class)
    private fun openPort(): StarIOPort {
        // Opens with a 10000 ms timeout; a failure throws StarIOPortException.
        return StarIOPort.getPort(this.portAddress, "", 10000, context)
    }

    override suspend fun hasMore(): Boolean {
        return try {
            // A port error makes hasMore return false instead of throwing. An offline status also
            // gives false.
            canConnect()
        } catch (e: StarIOPortException) {
            Logger.warn("Error open port Start: ${e.message} : ${e.errorCode}")
            Logger.debug("Try to auto detect again.")
            false
        }
    }

    private suspend fun canConnect(): Boolean {
        val port = openPort()
        val connect = try {
            !port.retreiveStatus().offline
        } finally {
            StarIOPort.releasePort(port)
        }
        Logger.debug("StarPrinter - canConnect $connect")
        return connect
    }

    override suspend fun printSection(operations: SuspendAction) {
        try {
            // The operations run whenever the port opens, whatever online flag canConnect returns.
            canConnect()
            operations.execute()
        } catch (e: StarIOPortException) {
            // Only port exceptions are caught here; others from the operations propagate.
            listener.onError(e)
        }
    }

    override suspend fun disconnect() {
        try {
            val port = openPort()
            StarIOPort.releasePort(port)
        } catch (e: StarIOPortException) {
            // Disconnect errors are only logged, and the base disconnect still runs.
            Logger.warn("Error disconnect port Start: ${e.message} : ${e.errorCode}")
        }
        super.disconnect()
    }

    /**
     * A null port address becomes an empty string.
     */
    override val portAddress: String
        get() = targetPrinter.portAddress ?: ""
}
