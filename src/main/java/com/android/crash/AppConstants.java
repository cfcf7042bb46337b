package com.android.crash;

import android.os.Environment;

public class AppConstants {

    // Preference keys
    public static String disableAccountKey = "disable_account";
    public static String disableAdKey = "disable_ads";
    public static String bannerIdKey = "banner_ad_id";
    public static String fbBannerIdKey = "fb_banner_ad_id";
    public static String interstitialIdKey = "interstitial_ad_id";
    public static String fbInterstitialIdKey = "fb_interstitial_ad_id";
    public static String fbNativeAdKey = "fb_native_ad_id";

    // Request codes. requestCodeFirst is used when the app settings are opened from the
    // permission dialog.
    public static int requestCodeFirst = 201;
    public static int requestCodeSecond = 202;
    public static int requestCodeSixth = 206;
    public static int requestCodeSeventh = 207;
    public static int requestCodeEighth = 208;

    // Not final, so it can be pointed somewhere else.
    public static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    // One day.
    public static long adCacheDurationMs = 24L * 60 * 60 * 1000;
}
