/*
 * Static helpers that forward analytics calls to the application object. Each helper casts the
 * context's application context to MyApplication and calls its init, screen-view, event or
 * dispatch method. Each catches any exception, including a failed cast, and only logs it, so an
 * analytics failure never reaches the caller.
 */
package com.android.analytics;

import android.content.Context;

import com.android.utils.Logger;
import com.ixnotix.walls.MyApplication;

public class AnalyticsUtils {
    private static String TAG = "GoogleAnalyticsUtils";

    /**
     * Calls initAnalytics on the application object; whether pending hits are actually sent
     * depends on that method.
     */
    public static void sendPendingHits(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.initAnalytics();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Forwards the screen name unchanged to the application's screen-view method.
     */
    public static void trackScreen(Context context, String name) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.sendScreenView(name);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.trackEvent(category, action, label);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Ends the session by asking the application object to dispatch analytics.
     */
    public static void endSession(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.dispatchAnalytics();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
