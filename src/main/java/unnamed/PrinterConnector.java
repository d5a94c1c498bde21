/*
 * Defines the status values and listener that print jobs report through. It starts each job as a
 * new PortWriteThread and returns at once, while the outcome arrives later on the main thread.
 */
package unnamed;

import android.content.Context;

public class PrinterConnector {

    public enum PrinterStatus {
        Success,
        ErrorUnknown,
        ErrorOpenPort,
        ErrorBeginCheckedBlock,
        ErrorEndCheckedBlock,
        ErrorWritePort,
        ErrorReadPort
    }

    interface StatusListener {
        void onStatus(boolean success, PrinterStatus status, String details);
    }

    public static void startPrintThread(Object lock, byte[] data, String portName, String portSettings,
                                        int iTimeout, Context context, StatusListener callback) {
        new PortWriteThread(lock, data, portName, portSettings, iTimeout, context, callback).start();
    }
}
