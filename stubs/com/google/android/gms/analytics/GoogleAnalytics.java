// Stand-in for Google Play services' GoogleAnalytics: hands out trackers that keep their hits; sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }

    /** Nothing is sent, so there is nothing to dispatch on a period. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * Ignores the tracking id, which Play services sends hits under.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void dispatchLocalHits() {
    }
}
