/*
 * Stand-in for the Star StarIO SDK's StarIOPort (the SDK is not served): a port to a Star printer configured on
 * this machine (printerstub.PrinterOutput). It reads the Star commands the app writes: text lines, line-mode
 * styles and cuts, raster images (raster mode rows, ESC X 4 bands) with the raster end-of-document cut, and the
 * bell that kicks the cash drawer; each checked block is printed to a file.
 */
package com.starmicronics.stario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import printerstub.PrinterOutput;

public class StarIOPort {
    private static final int ESC = 0x1B;
    private final PrinterOutput.Device device;
    private final PrinterOutput.Job job = new PrinterOutput.Job();
    private final StarPrinterStatus status = new StarPrinterStatus();
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private final List<byte[]> rows = new ArrayList<>();
    private boolean rasterMode, pageMode;
    /** The raster-mode end-of-document cut ("ESC * r E n"): 0 is none. */
    private int documentCut;

    private StarIOPort(PrinterOutput.Device device) {
        this.device = device;
    }

    /**
     * The portSettings, timeout and context arguments are ignored here: the port opens only when
     * the name matches a configured printer that is not Epson. The StarIO SDK's getPort uses the
     * settings and timeout to reach the printer itself.
     */
    public static StarIOPort getPort(String portName, String portSettings, int timeout, Context context)
            throws StarIOPortException {
        PrinterOutput.Device device = PrinterOutput.find(portName);
        if (device == null || device.isEpson()) throw new StarIOPortException("Failed to open port " + portName);
        return new StarIOPort(device);
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
        port.flushImage();
        if (!port.job.isEmpty()) port.job.print(port.device);
    }

    public static ArrayList<PortInfo> searchPrinter(String target, Context context) throws StarIOPortException {
        ArrayList<PortInfo> found = new ArrayList<>();
        for (PrinterOutput.Device d : PrinterOutput.devices()) {
            if (!d.isEpson() && d.target.toUpperCase().startsWith(target.toUpperCase()))
                found.add(new PortInfo(d.target, d.mac, d.model));
        }
        return found;
    }

    /** This printer takes raster data uncompressed: null tells the caller to send it as it is. */
    public static byte[] compressRasterData(int width, int height, byte[] data, String portSettings)
            throws StarIOPortException {
        return null;
    }

    /**
     * This always returns the same status object, whose flags stay false, so the printer always
     * reads as online, closed and with paper. The SDK's retreiveStatus asks the printer for its
     * current state.
     */
    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        return status;
    }

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        return status;
    }

    /**
     * The timeout is ignored because endCheckedBlock here never waits. In the SDK it bounds how
     * long endCheckedBlock waits for the printer to report that printing has finished.
     */
    public void setEndCheckedBlockTimeoutMillis(int timeout) {}

    /**
     * This writes the gathered job to a file at once and returns the fixed status. The SDK's
     * endCheckedBlock waits for the printer to report completion or a failure.
     */
    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        flushImage();
        job.print(device);
        return status;
    }

    public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
        int end = offset + size;
        int i = offset;
        while (i < end) {
            int b = data[i] & 0xFF;
            if (b == ESC) {
                flushText();
                i = escape(data, i);
            } else if (rasterMode && b == 'b') {
                int len = (data[i + 1] & 0xFF) | (data[i + 2] & 0xFF) << 8;
                rows.add(java.util.Arrays.copyOfRange(data, i + 3, i + 3 + len));
                i += 3 + len;
            } else {
                if (b == 0x07 || b == '\n' || b == 0x0C) flushText();
                if (b == 0x07) job.mark("drawer kick");
                else if (b == '\n') job.endLine();
                else if (b == 0x0C) flushImage();
                else if (b >= 0x20) text.write(b);
                i++;
            }
        }
        flushText();
    }

    /** Reads one ESC command at i and returns the index after it. */
    private int escape(byte[] d, int i) {
        int c = d[i + 1] & 0xFF;
        switch (c) {
            case '@': case '4': case '5': case 'E': case 'F':
                return i + 2;
            case 'L':
                pageMode = true;
                return i + 2;
            case 'W':
                return i + (pageMode ? 10 : 3);
            case 'i': case 0x1D: case 0x1E:
                return i + 4;
            case 'd':
                job.mark("cut");
                return i + 3;
            case 'X':
                if (d[i + 2] != '4') return i + 4;
                int width = d[i + 3] & 0xFF, lines = d[i + 4] & 0xFF;
                for (int r = 0; r < lines; r++) {
                    int from = i + 5 + r * width;
                    rows.add(java.util.Arrays.copyOfRange(d, from, from + width));
                }
                return i + 5 + width * lines;
            case '*':
                int command = d[i + 3] & 0xFF;
                if (command == 'A' || command == 'B') {
                    rasterMode = command == 'A';
                    if (!rasterMode) {
                        flushImage();
                        if (documentCut > 0) job.mark("cut");
                    }
                    return i + 4;
                }
                int nul = i + 4;
                while (d[nul] != 0) nul++;
                int value = command == 'Y' || command == 'E' ? Integer.parseInt(new String(d, i + 4, nul - i - 4, StandardCharsets.US_ASCII)) : 0;
                if (command == 'Y') {
                    for (int r = 0; r < value; r++) rows.add(new byte[0]);
                }
                if (command == 'E') documentCut = value;
                return nul + 1;
            default:
                return i + 3;
        }
    }

    private void flushText() {
        if (text.size() == 0) return;
        job.text(new String(text.toByteArray(), StandardCharsets.UTF_8));
        text.reset();
    }

    /** Prints the raster rows gathered so far as one image, a set bit being a black dot. */
    private void flushImage() {
        int bytes = 0;
        for (byte[] row : rows) bytes = Math.max(bytes, row.length);
        if (bytes == 0) {
            rows.clear();
            return;
        }
        int width = bytes * 8;
        int[] pixels = new int[width * rows.size()];
        for (int y = 0; y < rows.size(); y++) {
            byte[] row = rows.get(y);
            for (int x = 0; x < width; x++) {
                boolean black = x / 8 < row.length && (row[x / 8] & (0x80 >> (x % 8))) != 0;
                pixels[y * width + x] = black ? Color.BLACK : Color.WHITE;
            }
        }
        job.image(Bitmap.createBitmap(pixels, width, rows.size(), Bitmap.Config.ARGB_8888));
        rows.clear();
    }
}
