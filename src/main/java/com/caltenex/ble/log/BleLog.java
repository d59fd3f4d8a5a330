package com.caltenex.ble.log;

import android.util.Log;

/**
 * The library's log, over android.util.Log with one tag.
 */
public class BleLog {
    private static final String TAG = "BleLog";

    private BleLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
