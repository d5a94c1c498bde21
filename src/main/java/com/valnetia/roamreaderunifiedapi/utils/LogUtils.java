package com.valnetia.roamreaderunifiedapi.utils;

import android.util.Log;

/**
 * Logging of the reader library; write and writeInfo log only while loggingEnabled is set.
 */
public class LogUtils {
    public static boolean loggingEnabled;

    public static void write(String tag, String message) {
        if (loggingEnabled) {
            Log.d(tag, message);
        }
    }

    public static void write(String tag, Exception e) {
        if (loggingEnabled) {
            Log.d(tag, e.toString(), e);
        }
    }

    public static void writeInfo(String tag, String message) {
        if (loggingEnabled) {
            Log.i(tag, message);
        }
    }

    public static void writeError(String tag, String message) {
        Log.e(tag, message);
    }
}
