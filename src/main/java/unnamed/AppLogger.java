/*
 * Starts session logging by redirecting log output to a file under the app's files directory,
 * headed by a block of app and device details, and then hands that directory to LogUploader. It
 * can also reopen the oldest log file of an earlier session and resume writing to it, taking the
 * merchant and session ids from the file name. When that resume is requested on the main thread,
 * the work moves to RxJava's single scheduler.
 */
package unnamed;

import com.talnorio.androidclient.talnorio;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

public class AppLogger {
    /**
     * Captured once, when the class is first initialised, and printed in every session header.
     */
    private static final Date appStartDate = new Date();

    /**
     * 开启上次session日志继续log
     */
    public static void sendPreviousSessionLog(String oldSessionId) {
        Runnable runnable = () -> sendLastLog(oldSessionId);
        // The file lookup is pushed off the main thread. From any other thread it runs
        // synchronously on the caller.
        if (ThreadUtil.isMainThread()) {
            ThreadUtil.runOnSingleThread(runnable);
        } else {
            runnable.run();
        }
    }

    private static void sendLastLog(String oldSessionId) {
        try {

            String path = getPath();

            File file = findOldestLogFile(oldSessionId, path);

            // Expects names shaped like merchant_session.log, so "m42_s7.log" becomes ["m42",
            // "s7"]. These are passed as merchant id and session id, in the same order
            // startSession uses.
            String[] split = file.getName().replace(".log", "").split("_");
            String title = wrapWithSeparators(" Continue log with previous session Id");
            LoggerRegistry.INSTANCE.redirectOutput(split[0], split[1], path, title);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private static File findOldestLogFile(String oldSessionId, String path) throws IllegalArgumentException {
        File[] files = LogUploader.INSTANCE.listLogFiles(path, oldSessionId);
        if (files == null || files.length == 0)
            throw new IllegalArgumentException("No file found");
        File theFile = files[0];
        for (File f : files) {
            // Strict less-than keeps the earliest array entry when several files share the oldest
            // timestamp.
            if (f.lastModified() < theFile.lastModified()) {
                theFile = f;
            }
        }
        return theFile;
    }

    /**
     * 开启普通session日志
     */
    public static void startSession(String merchantId, String sessionId) {
        String path = getPath();

        String head = buildSessionHeader(merchantId, sessionId);
        LoggerRegistry.INSTANCE.redirectOutput(merchantId, sessionId, path, head);

        // Upload is requested only after output has been redirected to the new session's file.
        LogUploader.INSTANCE.upload(merchantId, sessionId, path);
    }

    private static String getPath() {
        return talnorio.getInstance().getFilesDir().getPath();
    }

    private static String buildSessionHeader(String merchantId, String sessionId) {
        String content = "Activate with merchantID: " + merchantId + ", sessionId: " + sessionId + "\n"
                + "Acme Version Name: 5.2.1, VersionCode: 52" + "\n"
                + "App start date: " + Logger.formatDate(appStartDate) + ", deviceID: " + DeviceInfo.getDeviceId(talnorio.getInstance())
                + ", deviceName: " + android.os.Build.PRODUCT +"\n"
                + "DebugLevel: " + talnorio.getInstance().getAppComponent().getMerchantData().getDebugLevel().ordinal() + ", build: " + android.os.Build.BRAND
                + " " + android.os.Build.DEVICE + " " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE + " timezone:"
                + TimeZone.getDefault().getDisplayName()
                + "\n";
        return wrapWithSeparators(content);
    }

    private static String wrapWithSeparators(String content) {
        return "============================================================\n" +
                content +
                "\n" +
                "============================================================\n";
    }
}
