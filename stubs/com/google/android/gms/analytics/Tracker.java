// Stand-in for Google Play services' analytics Tracker: keeps every hit it is given, readable through getSentHits(); sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    /** Values set on the tracker, added to every hit sent after them. */
    private final Map<String, String> values = new HashMap<String, String>();
    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        values.put("screenName", screenName);
    }

    public synchronized void setAppVersion(String appVersion) {
        values.put("appVersion", appVersion);
    }

    public synchronized void setAppName(String appName) {
        values.put("appName", appName);
    }

    public synchronized void setAppId(String appId) {
        values.put("appId", appId);
    }

    /** The tracker's values, then the hit's own, kept in the order sent. */
    public synchronized void send(Map<String, String> hit) {
        // Kept in memory, not sent; getSentHits exists only in this stub.
        Map<String, String> kept = new HashMap<String, String>(values);
        kept.putAll(hit);
        sentHits.add(Collections.unmodifiableMap(kept));
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(sentHits);
    }

    // Nothing is sent, so these settings have no effect here.

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setSessionTimeout(long seconds) {
    }

    public void setSampleRate(double percent) {
    }

    public void setAnonymizeIp(boolean anonymize) {
    }
}
