// Stand-in for the JieLi SDK's CrashHandler (logs uncaught exceptions), written from its callers.
package com.jieli.bluetooth.utils;

import android.content.Context;

/**
 * Logs an uncaught exception and hands it on to the handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (previous != null || Thread.getDefaultUncaughtExceptionHandler() == this) return;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        JL_Log.e(TAG, "uncaughtException", thread.getName() + " : " + android.util.Log.getStackTraceString(throwable));
        if (previous != null) previous.uncaughtException(thread, throwable);
    }
}
