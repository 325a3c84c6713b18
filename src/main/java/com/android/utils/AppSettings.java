package com.android.utils;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.ixnotix.walls.MyApplication;

/**
 * The shared banner, which lives in MyApplication. Each call goes through the MyApplication
 * instance and logs any failure without rethrowing; a failed query answers false or null.
 */
public class AppSettings {

    public static boolean isAdViewReady(Context context) {
        try {
            // If the application is not a MyApplication, the cast throws, and the caller gets the
            // default answer.
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            return myApplication.hasAdView();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public static boolean isAdLoaded(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            return myApplication.isAdLoaded();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public static void pauseAdView(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.pauseAdView();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void resumeAdView(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.resumeAdView();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The banner, taken out of any earlier parent; a new one starts loading when there is none.
     */
    public static AdView getAdView(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            // The caller's own context is passed on, not the application context.
            return myApplication.getAdView(context);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Null means no banner, so callers must check for it.
        return null;
    }

    public static void destroyAdView(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.destroyAdView(context);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a new banner and starts loading it.
     */
    public static void load(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.loadAdBanner(context);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Destroys the banner, so the next load or getAdView builds a new one.
     */
    public static void release(Context context) {
        // Same as destroyAdView.
        destroyAdView(context);
    }
}
