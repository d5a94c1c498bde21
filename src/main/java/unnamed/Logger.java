/*
 * Static logging helpers that build a header from the calling stack frame and hand messages to
 * LoggerRegistry.INSTANCE at a chosen Android log level. Each public method funnels into log,
 * which drops empty messages. log adds a timestamp and process/thread IDs only below Lollipop, and
 * splits messages over 4000 characters into pieces that all share one header. The Throwable
 * variants first condense the stack trace into a short text.
 */
package unnamed;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Logger {

    private static SimpleDateFormat dateFormat;

    public static void debug(String message) {
        log(message, Log.DEBUG);
    }

    public static void debugThrowable(Throwable throwable) {
        log(stackTraceOf(throwable), Log.DEBUG);
    }

    public static void info(String message) {
        log(message, Log.INFO);
    }

    public static void infoThrowable(Throwable throwable) {
        log(stackTraceOf(throwable), Log.INFO);
    }

    public static void warn(String message) {
        log(message, Log.WARN);
    }

    public static void warnThrowable(Throwable throwable) {
        log(stackTraceOf(throwable), Log.WARN);
    }

    public static void error(String message) {
        log(message, Log.ERROR);
    }

    public static void errorThrowable(Throwable throwable) {
        log(stackTraceOf(throwable), Log.ERROR);
    }

    /**
     * Discards the message; nothing is logged.
     */
    public static void noOp(String message) {
    }

    private static void log(String message, int logLevel) {

        if (TextUtils.isEmpty(message)) {
            return;
        }

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Frame 4 is taken so the header names the code beyond log and the public wrapper that
        // called it.
        int index = Math.min(4, stackTrace.length);
        StackTraceElement stackTraceElement = stackTrace[index];
        String logHeader = timestamp() + processThreadId() + formatElement(stackTraceElement);

        int length = message.length();

        // longer messages are written in chunks
        final int maxMessageLength = 4000;
        if (length <= maxMessageLength) {
            writeLog(logHeader, message, logLevel);
        } else {
            logChunked(message, logLevel, logHeader, length);
        }
    }

    private static String processThreadId() {
        return DeviceInfo.isLollipopOrLater() ? "" : " [" + Process.myPid() + "-" + Process.myTid() + "] ";
    }

    private static String timestamp() {
        return DeviceInfo.isLollipopOrLater() ? "" : " [" + formatDate(new Date()) + "]";
    }

    private static void logChunked(String message, int logLevel, String logHeader, int length) {

        final int maxMessageLength = 4000;
        // A 9000-character message goes out as characters 0–4000, 4000–8000 and 8000–9000, each
        // with the same header.
        for (int i = 0; i < length; i = i + maxMessageLength) {
            int endIndex = Math.min(length, i + maxMessageLength);
            String substring = message.substring(i, endIndex);
            writeLog(logHeader, substring, logLevel);
        }
    }

    private static String stackTraceOf(Throwable throwable) {
        StackTraceElement[] elements = throwable.getStackTrace();
        // At most six frames are kept and the last frame is always left out: ten frames give six,
        // three give two, and one or zero frames give the placeholder text.
        int numElements = Math.min(elements.length - 1, 6);

        if (numElements < 1) {
            return "Empty stacktrace";
        }

        StackTraceElement[] limitedElements = Arrays.copyOfRange(elements, 0, numElements);

        StringBuilder stringBuilder = new StringBuilder(throwable.toString());
        for (StackTraceElement stackTraceElement : limitedElements) {
            stringBuilder.append("\n").append(formatElement(stackTraceElement));
        }

        return stringBuilder.toString();
    }

    private static void writeLog(String logHeader, String message, int logLevel) {
        LoggerRegistry.INSTANCE.log(logHeader, message, logLevel);
    }

    private static String formatElement(StackTraceElement element) {
        String className = element.getClassName();

        // Keeps only the simple class name after the last dot; with no dot, lastIndexOf returns -1
        // and the whole name stays.
        int index = className.lastIndexOf('.');
        if (index < className.length()) {
            className = className.substring(index + 1);
        }
        return className + "." + element.getMethodName() + " [" + element.getLineNumber() + "]";
    }

    private static SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
        }
        return dateFormat;
    }

    /**
     * Synchronized so the single shared SimpleDateFormat, which keeps internal state while
     * formatting, is never used by two threads at once; it is created on first use.
     */
    public static synchronized String formatDate(Date date) {
        return getDateFormat().format(date);
    }
}
