/*
 * Builds printer command bytes, flattens them to a byte array and hands that to PrinterConnector's
 * print thread. When the connector reports back, reportResult turns the status into a single
 * message for the caller's DoneListener, with null meaning success. printReceipt wraps a bitmap's
 * raster between the begin and end commands of one fixed PrintSettings; sendBell sends a single
 * byte along the same path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class StarPrinterCommands {

    /**
     * A one-byte list goes through the same sendBytes path as a receipt, so onDone gets the same
     * messages.
     */
    public static void sendBell(Context context, String portName, String portSettings, DoneListener onDone) {
        ArrayList<Byte> commands = new ArrayList<>();
        commands.add((byte)7);
        sendBytes(context, portName, portSettings, commands, onDone);
    }

    /**
     * Bytes are joined in the order begin, raster, end. Each array is boxed, appended to one list,
     * and unboxed again by sendBytes; doCompress only reaches toRasterBytes.
     */
    public static void printReceipt(Context context, String portName, String portSettings, Bitmap bitmap, int width, boolean doCompress, DoneListener onDone) {
        // Every receipt uses these same settings, so density, quality and cut modes can only be
        // changed here.
        PrintSettings printSettings = new PrintSettings(PrintSettings.Density.Medium, PrintSettings.CutMode.FeedAndFullCut, PrintSettings.CutMode.FeedAndFullCut, PrintSettings.PrintQuality.Standard, 0, 0, 0);
        BitmapRaster bitmapRaster = new BitmapRaster(bitmap, false, width);

        byte[] beginCommands = printSettings.getBeginCommands();
        Byte[] boxedBegin = new Byte[beginCommands.length];
        copyToBoxed(beginCommands, boxedBegin);
        ArrayList<Byte> commands = new ArrayList<Byte>(Arrays.asList(boxedBegin));

        byte[] rasterCommands = bitmapRaster.toRasterBytes(doCompress);
        Byte[] boxedRaster = new Byte[rasterCommands.length];
        copyToBoxed(rasterCommands, boxedRaster);
        commands.addAll(Arrays.asList(boxedRaster));

        byte[] endCommands = printSettings.getEndCommands();
        Byte[] boxedEnd = new Byte[endCommands.length];
        copyToBoxed(endCommands, boxedEnd);
        commands.addAll(Arrays.asList(boxedEnd));

        sendBytes(context, portName, portSettings, commands, onDone);
    }

    public enum CutType {
        FULL_CUT,
        PARTIAL_CUT,
        FULL_CUT_FEED,
        PARTIAL_CUT_FEED,
    }

    public enum PrinterModel {
        Model1,
        Model2,
    }

    public enum Alignment {
        Left,
        Center,
        Right
    }

    public enum ErrorCorrection {
        Low,
        Middle,
        Q,
        High,
    }

    public enum DataMode {
        No_Added_Characters_With_Line_Feed,
        Adds_Characters_With_Line_Feed,
        No_Added_Characters_Without_Line_Feed,
        Adds_Characters_Without_Line_Feed,
    }

    public enum ModuleSize {
        _2_dots,
        _3_dots,
        _4_dots,
    }

    public enum Pdf417Ratio {
        _2_5,
        _4_10,
        _6_15,
        _2_4,
        _4_8,
        _6_12,
        _2_6,
        _3_9,
        _4_12,
    }

    public enum Pdf417Dimension {
        _2_6,
        _3_9,
        _4_12,
        _2_5,
        _3_8,
        _4_10,
        _2_4,
        _3_6,
        _4_8,
    }

    /**
     * Copies dest.length bytes, so source must be at least that long; the callers size dest from
     * source, so both lengths match.
     */
    private static void copyToBoxed(byte[] source, Byte[] dest) {
        for (int i = 0; i < dest.length; i++)
            dest[i] = source[i];
    }

    /**
     * Each element is unboxed, so the list must hold no null.
     */
    private static byte[] toByteArray(List<Byte> list) {
        int size = list.size();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++)
            bytes[i] = list.get(i).byteValue();
        return bytes;
    }

    public static void sendBytes(Context context, String portName, String portSettings, ArrayList<Byte> bytesArray, DoneListener onDone) {
        byte[] data = toByteArray(bytesArray);

        // onDone is not called here; it is passed on and only called from reportResult once the
        // connector reports.
        PrinterConnector.startPrintThread(context, data, portName, portSettings, 10000, context,
                (success, status, details) -> reportResult(onDone, success, status, details));
    }

    /**
     * Only status decides the message: null for Success, a fixed text for each listed error, and
     * the connector's details for any other status.
     */
    private static void reportResult(DoneListener onDone, boolean success, PrinterConnector.PrinterStatus status, String details) {
        String message = details;
        switch (status) {
            // default is written first but matches only unlisted statuses. With details "jam" it
            // breaks and passes "jam"; with null details it falls through into Success and the
            // message stays null.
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
