/*
 * Plain data holder for the status answer: top-level fields plus a nested MetaValues group, all
 * public and with no logic.
 */
package com.android.objects;

/**
 * The server's app status answer.
 */
public class ResponceData {
    public int statuscode;
    public int disabled_ad;
    public MetaValues meta_values;

    /**
     * Static, so a MetaValues can be created without an enclosing ResponceData instance.
     */
    public static class MetaValues {
        public int rotate_data;
        public int show_progress;
        public String interstitial_position;
        public String direct_position;
        public String rotate_position;
        public String show_ad_after_days;
        public int update_app;
        public int current_version_code;
        public String update_url;
    }
}
