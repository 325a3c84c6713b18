package com.android.utils;

import android.os.SystemClock;

/**
 * Double back press to exit: the first press starts a timer, and a second press counts only
 * while that timer is still running.
 */
public class BackPressHelper {
    /**
     * 0 means no timer, since uptime is always above it.
     */
    private static long timerEnd = 0;

    /**
     * True while the timer is running. A true answer uses the timer up, so the next press starts
     * over.
     */
    public static boolean isPressedTwice() {
        // Uptime ignores wall-clock changes. For example, startTimer(2000) at uptime 10,000 counts
        // presses before 12,000.
        if (SystemClock.uptimeMillis() < timerEnd) {
            timerEnd = 0;
            return true;
        }
        return false;
    }

    public static void startTimer(long millis) {
        timerEnd = SystemClock.uptimeMillis() + millis;
    }
}
