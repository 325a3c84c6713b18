package com.android.utils;

import android.util.Log;

/**
 * Writes to logcat. AppUtils.initialize turns the output on or off; until then it is on.
 */
public class Logger {
    private static final String TAG = "Wallpapers";

    /**
     * Package-private, so only code in com.android.utils can switch it.
     */
    static boolean enabled = true;

    /**
     * A null tag or message is written as "null" rather than passed to Log, which rejects a null
     * message.
     */
    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void logException(Throwable e) {
        // A null throwable is ignored. A null message is logged as "null".
        if (enabled && e != null) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }
}
