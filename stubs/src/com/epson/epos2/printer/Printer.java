/*
 * Stand-in for the Epson ePOS2 SDK's Printer (the SDK is not served): a printer that buffers what the app
 * adds, and on sendData prints it to a file (printerstub.PrinterOutput) and reports success to the receive
 * listener. It connects only to a printer configured on this machine.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import printerstub.PrinterOutput;

/**
 * Buffers text, feed lines, images and cut or drawer-kick marks in one PrinterOutput job, and
 * writes that job to the configured device on sendData. connect must come first: disconnect,
 * beginTransaction, sendData, forceReset and forceRecover throw ERR_ILLEGAL until it does.
 */
public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int MODEL_ANK = 0;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int CUT_FEED = 1;
    public static final int PAPER_OK = 0;
    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;
    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;
    public static final int NO_ERR = 0;
    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;
    public static final int HEAD_OVERHEAT = 1;
    public static final int MOTOR_OVERHEAT = 2;
    public static final int BATTERY_OVERHEAT = 3;
    public static final int WRONG_PAPER = 4;
    public static final int BATTERY_LEVEL_0 = 0;
    public static final int BATTERY_LEVEL_1 = 1;
    static final int BATTERY_LEVEL_6 = 6;

    private final PrinterOutput.Job job = new PrinterOutput.Job();
    private final PrinterStatusInfo status = new PrinterStatusInfo();
    private PrinterOutput.Device device;
    private boolean inTransaction;
    private ReceiveListener listener;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (series < 0) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (device != null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        device = PrinterOutput.find(target);
        if (device == null || !device.isEpson()) {
            device = null;
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
        status.connection = TRUE;
        status.online = TRUE;
    }

    public void disconnect() throws Epos2Exception {
        connected();
        device = null;
        status.connection = FALSE;
        status.online = FALSE;
    }

    public void beginTransaction() throws Epos2Exception {
        connected();
        inTransaction = true;
    }

    public void endTransaction() throws Epos2Exception {
        if (!inTransaction) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        inTransaction = false;
    }

    private void connected() throws Epos2Exception {
        if (device == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
    }

    public PrinterStatusInfo getStatus() {
        return status;
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void addText(String text) throws Epos2Exception {
        String[] lines = text.replace("\r\n", "\n").split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) job.endLine();
            job.text(lines[i]);
        }
    }

    public void addFeedLine(int lines) throws Epos2Exception {
        for (int i = 0; i < lines; i++) job.endLine();
    }

    /**
     * Only the bitmap reaches the job here. Position, size, colour, mode, halftone, brightness and
     * compression are ignored, though the SDK uses them to render the image.
     */
    public void addImage(Bitmap image, int x, int y, int width, int height, int color, int mode, int halftone,
                         double brightness, int compress) throws Epos2Exception {
        job.image(image);
    }

    public void addCut(int type) throws Epos2Exception {
        job.mark("cut");
    }

    public void addPulse(int drawer, int time) throws Epos2Exception {
        job.mark("drawer kick");
    }

    /** Alignment, style, spacing and raw commands change how the text looks, not what is printed. */
    public void addTextAlign(int align) throws Epos2Exception {}

    public void addTextStyle(int reverse, int underline, int bold, int color) throws Epos2Exception {}

    public void addLineSpace(int space) throws Epos2Exception {}

    public void addCommand(byte[] command) throws Epos2Exception {}

    public void clearCommandBuffer() {
        job.clear();
    }

    /**
     * The SDK reports the printer's own result. This stub always reports code 0 and an empty job
     * id, on a new thread.
     */
    public void sendData(int timeout) throws Epos2Exception {
        connected();
        job.print(device);
        ReceiveListener l = listener;
        if (l != null) new Thread(() -> l.onPtrReceive(this, 0, status, "")).start();
    }

    public void forceReset(int timeout) throws Epos2Exception {
        connected();
        job.clear();
    }

    public void forceRecover(int timeout) throws Epos2Exception {
        connected();
    }
}
