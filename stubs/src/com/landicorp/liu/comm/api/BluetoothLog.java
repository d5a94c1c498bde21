/*
 * Stand-in for the Landi reader transport library (com.landicorp.*): its Bluetooth log.
 */
package com.landicorp.liu.comm.api;

import android.util.Log;

public class BluetoothLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
