/*
 * Static wrappers that log each SDK message under one tag, at debug, warning or error level.
 */
package com.briviria.apcp.log;

import android.util.Log;

// The SDK's log, onto android.util.Log under one tag.
public class DeviceLog {
    private static final String TAG = "APCPromo";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void exception(String message, Throwable e) {
        // Passes the Throwable so its stack trace is logged with the message.
        Log.e(TAG, message, e);
    }
}
