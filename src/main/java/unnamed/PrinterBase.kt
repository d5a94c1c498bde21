/*
 * Shared base for Star printer sessions. onResult stores the rendered data, and flush passes it to
 * the subclass's printRaster when the printer has an IP address, so onResult must come first. The
 * outcome arrives later through callback. In this base, hasMore always returns true, so
 * printSection is only used by subclasses that override both.
 */
package unnamed

import android.content.Context
import com.starmicronics.stario.StarIOPortException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal sealed class PrinterBase(
    protected val context: Context,
    printJob: PrintJob,
    printListener: PrintCallback
) : PrintSession {

    var listener: PrintCallback = printListener
        private set

    protected val printerInfo: PrinterInfo = printJob.printerInfo

    /**
     * Each printRaster casts this to its own expected type, so a mismatch fails there.
     */
    var data: Any? = null
        private set

    // A null message means the printer finished successfully
    protected val callback: DoneListener =
        object : DoneListener {
            override fun onDone(msg: String?) {
                // Launched on the IO dispatcher because disconnect is a suspend function and the
                // listener must be called from a coroutine.
                GlobalScope.launch(Dispatchers.IO) {
                    if (msg != null) {
                        Logger.warn("StarPrinter callback onError: $msg")
                        listener.onError(StarIOPortException(msg))
                    } else {
                        Logger.warn("StarPrinter callback onDone: Success")
                        // Waits 25 ms before disconnecting and reporting completion.
                        delay(25)
                        disconnect()
                        listener.onComplete()
                    }
                }
            }
        }

    override fun onResult(data: Any?) {
        this.data = data
    }

    override suspend fun hasMore(): Boolean {
        Logger.debug("connect to Star")
        return true
    }

    override suspend fun printSection(operations: SuspendAction) {
        throw IllegalStateException("Should never reach here since connect() always return true")
    }

    open suspend fun disconnect() {
        Logger.debug("disconnect to Star")
    }

    override suspend fun finish() {
        try {
            // The bell uses the same callback, so a successful bell also leads to disconnect and
            // onComplete.
            StarPrinterCommands.sendBell(context, printerInfo.portAddress, "", callback)
        } catch (e: Exception) {
            listener.onError(e)
        }
    }

    override val result: Any
        get() = Unit

    override suspend fun flush() {
        if (printerInfo.hasIpAddress()) {
            Logger.debug("Start printing in background")
            try {
                // Exceptions thrown synchronously by printRaster go to the listener; later results
                // come through callback.
                printRaster()
            } catch (e: Exception) {
                listener.onError(e)
            }
        } else {
            Logger.debug("!printerInfo.isInfoValid")
        }
    }

    @Throws(StarIOPortException::class)
    abstract fun printRaster()
}
