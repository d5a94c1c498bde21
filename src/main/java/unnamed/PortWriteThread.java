/*
 * Writes one block of bytes to a Star printer on its own thread and reports the outcome to a
 * listener on the main thread. run holds the shared lock for the whole job. It opens the port,
 * brackets the write between beginCheckedBlock and endCheckedBlock, and releases the port. It then
 * posts the result through notifyCallback and dispatchStatus.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

class PortWriteThread extends Thread {
    /**
     * Supplied by the caller; threads given the same object run their jobs strictly one at a time.
     */
    private final Object mLock;
    private final int mTimeout;
    private final PrinterConnector.StatusListener callback;
    private final byte[] data;
    private final String portName;
    private final String portSettings;
    private final Context mContext;
    private StarIOPort port;

    PortWriteThread(Object lock, byte[] data, String portName, String portSettings, int iTimeout, Context context,
                    PrinterConnector.StatusListener callback) {
        this.data = data;
        this.portName = portName;
        this.portSettings = portSettings;
        this.mTimeout = iTimeout;
        this.mContext = context;
        this.callback = callback;
        mLock = lock;
    }

    @Override
    public void run() {
        PrinterConnector.PrinterStatus result = PrinterConnector.PrinterStatus.ErrorOpenPort;
        synchronized (mLock) {
            String details = null;
            try {
                // port starts null and the finally block clears it after each job, so every run
                // opens its own port.
                if (port == null) {
                    if (portName == null)
                        throw new StarIOPortException("ErrorOpenPort");
                    port = StarIOPort.getPort(portName, portSettings, mTimeout, mContext);
                    if (port == null)
                        throw new StarIOPortException("ErrorOpenPort");
                }
                StarPrinterStatus status;
                status = port.beginCheckedBlock();

                // Checks the printer is online before sending; cover, paper and offline state are
                // checked again after the data is written.
                if (status.offline)
                    throw new StarIOPortException("ErrorBeginCheckedBlock");
                result = PrinterConnector.PrinterStatus.ErrorWritePort;
                port.writePort(data, 0, data.length);
                result = PrinterConnector.PrinterStatus.ErrorEndCheckedBlock;
                // Gives endCheckedBlock up to 30000 ms for the printer to finish the block.
                port.setEndCheckedBlockTimeoutMillis(30000);
                status = port.endCheckedBlock();
                if (status.coverOpen)
                    throw new StarIOPortException("Printer cover is open");
                else if (status.receiptPaperEmpty)
                    throw new StarIOPortException("Receipt paper is empty");
                else if (status.offline)
                    throw new StarIOPortException("Printer is offline");
                result = PrinterConnector.PrinterStatus.Success;
            } catch (Exception e) {
                result = PrinterConnector.PrinterStatus.ErrorUnknown;
                details = e.toString();
            } finally {
                if (port != null && portName != null) {
                    try {
                        StarIOPort.releasePort(port);
                    } catch (StarIOPortException e1) {
                        // failures while releasing the port are ignored
                    } finally {
                        port = null;
                    }
                }
                // success is true exactly when no exception was caught; the callback is posted
                // after the port is released, still inside the lock.
                notifyCallback(details == null, result, callback, details);
            }
        }
    }

    private static void notifyCallback(boolean success, PrinterConnector.PrinterStatus status, PrinterConnector.StatusListener callback, String details) {
        // With no listener the result is only logged as an error and dropped.
        if (callback == null) {
            Logger.error("Callback is null");
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> dispatchStatus(callback, success, status, details));
    }

    private static void dispatchStatus(PrinterConnector.StatusListener callback, boolean success, PrinterConnector.PrinterStatus status, String details) {
        callback.onStatus(success, status, details);
    }
}
