// Stand-in for the JieLi SDK's JL_Log (tagged logging to logcat), written from its callers.
package com.jieli.bluetooth.utils;

import android.util.Log;

public class JL_Log {

    private static String format(String method, String message) {
        return "[" + method + "] " + message;
    }

    public static void v(String tag, String method, String message) {
        Log.v(tag, format(method, message));
    }

    public static void d(String tag, String method, String message) {
        Log.d(tag, format(method, message));
    }

    public static void i(String tag, String method, String message) {
        Log.i(tag, format(method, message));
    }

    public static void w(String tag, String method, String message) {
        Log.w(tag, format(method, message));
    }

    public static void e(String tag, String method, String message) {
        Log.e(tag, format(method, message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
