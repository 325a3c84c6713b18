package com.android.utils;

import android.content.Context;

/**
 * Logs an uncaught exception, then hands it on to the default handler that was in place when
 * this one was made, so the usual crash handling still happens.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final String tag;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        // The package name is the log tag.
        tag = context.getPackageName();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installing again (splash, then dashboard) hands on to the original handler instead of
        // chaining a second CrashHandler, so each crash is logged once.
        if (current instanceof CrashHandler) {
            current = ((CrashHandler) current).previousHandler;
        }
        previousHandler = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            Logger.log(tag, "Uncaught exception in thread " + thread.getName());
            Logger.logException(e);
        } catch (Exception ex) {
            // Logging must never stop the exception from reaching the previous handler.
        }
        // Null when no default handler was set. The crash is then only logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
    }
}
