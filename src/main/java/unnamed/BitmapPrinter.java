/*
 * Turns a bitmap into Star raster command bytes and hands them to PrinterConnector, which writes
 * them on a background thread. printBitmap rasterizes the bitmap and boxes the bytes into a list.
 * sendBytes unboxes them and starts the print thread with the Context as both lock and Context.
 * reportResult then maps the returned PrinterStatus to a message for the DoneListener, where null
 * means success.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class BitmapPrinter {
    private static StarIOPort printerPort = null;

    /**
     * Copies dest.length elements, so source must be at least as long as dest or an
     * ArrayIndexOutOfBoundsException follows.
     */
    private static void copyToBoxed(byte[] source, Byte[] dest) {
        for (int i = 0; i < dest.length; i++)
            dest[i] = source[i];
    }

    /**
     * Null elements become 0, so a list with gaps still yields a byte array of the same length.
     */
    private static byte[] toByteArray(List<Byte> list) {
        int size = list.size();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++)
            if (list.get(i) == null)
                bytes[i] = 0;
            else
                bytes[i] = list.get(i).byteValue();
        return bytes;
    }

    enum BarcodeType {
        code39,
        ITF,
        code93,
        code128,
    }

    enum BarcodeWidth {
        _125,
        _250,
        _375,
        _500,
        _625,
        _750,
        _875,
        _1_0, // enumeration name cannot start with digit
    }

    public static void printBitmap(Context context, String portName, String portSettings, Bitmap bitmap, int width,
                                   boolean doCompress, boolean legacy, DoneListener onDone)
            throws StarIOPortException {
        BitmapRaster bitmapRaster = new BitmapRaster(bitmap, false, width);
        byte[] commands = bitmapRaster.toStarRaster(doCompress, legacy);

        Byte[] boxed = new Byte[commands.length];
        copyToBoxed(commands, boxed);

        sendBytes(context, portName, portSettings, new ArrayList<Byte>(Arrays.asList(boxed)), onDone);
    }

    public static void sendBytes(Context context, String portName, String portSettings, ArrayList<Byte> bytesArray, DoneListener onDone) {
        byte[] data = toByteArray(bytesArray);

        // The Context is also passed as the lock, so print jobs started with the same Context run
        // one after another; 10000 is the timeout handed on to StarIOPort.getPort.
        PrinterConnector.startPrintThread(context, data, portName, portSettings, 10000, context,
                (success, status, details) -> reportResult(onDone, success, status, details));
    }

    private static void reportResult(DoneListener onDone, boolean success, PrinterConnector.PrinterStatus status, String details) {
        String message = details;
        // Success yields null and each other listed status a fixed text that replaces any details;
        // the default branch keeps non-null details and otherwise falls through to the Success
        // case, giving null.
        switch (status) {
            default:
                // unlisted statuses keep their details, if any
                if (message != null)
                    break;
            case Success:
                message = null;
                break;
            case ErrorOpenPort:
                message = "Fail to openPort";
                break;
            case ErrorBeginCheckedBlock:
                message = "Printer is offline (beginCheckedBlock)";
                break;
            case ErrorEndCheckedBlock:
                message = "Printer is offline (endCheckedBlock)";
                break;
            case ErrorReadPort:
                message = "Read port error (readPort)";
                break;
            case ErrorWritePort:
                message = "Write port error (writePort)";
                break;
            case ErrorUnknown:
                message = "Unknown error";
                break;
        }
        onDone.onDone(message);
    }
}
