/*
 * Plain holder that Gson fills from the settings JSON by matching field names to keys, so renaming
 * a field breaks parsing. Keys missing from the reply leave ints at 0 and nested objects null.
 */
package com.android.objects;

/**
 * The server's settings reply, read by Gson.
 */
public class ResponceData {
    public int statuscode;
    public int disabled_ad;
    public MetaValues meta_values;

    public static class MetaValues {
        public AdmobAdId admob_ad_id;
        public FbAdId fb_ad_id;
        public AdRatio ad_ratio;
        public int rate_us_count;
        public int progress_delay;
        public int rotate_data;
        public int show_progress;
        public int reload_ad_view;
        /**
         * The positions and show_ad_after_days arrive as strings and must be parsed by whoever
         * reads them.
         */
        public String interstitial_position;
        public String direct_position;
        public String rotate_position;
        public String show_ad_after_days;
        public int update_app;
        public String update_url;
        public int current_version_code;
    }

    public static class AdmobAdId {
        public String banner;
        public String interstitial;
    }

    public static class FbAdId {
        public String banner;
        public String interstitial;
        public String nativefb;
    }

    public static class AdRatio {
        public int google_ad_ratio;
        public int facebook_ad_ratio;
    }
}
