package com.seldenia;

import android.content.Context;
import android.util.Log;

/**
 * Default uncaught-exception handler: logs the exception with its stack trace and hands it on to
 * the handler it replaced.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashExceptionHandler";
    /**
     * A single instance lets init detect by identity that it is already installed.
     */
    private static final CrashExceptionHandler instance = new CrashExceptionHandler();

    private Thread.UncaughtExceptionHandler previousHandler = null;

    public static CrashExceptionHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make the handler hand on to itself.
        if (current != this) {
            previousHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logged before handing on, since the previous handler may end the process.
        Log.e(TAG, "uncaught exception in thread " + t.getName(), e);
        // With no previous handler the exception is only logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
