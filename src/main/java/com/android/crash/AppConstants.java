/*
 * Shared preference keys, request codes and fixed values used across the app; all fields are
 * static and mutable.
 */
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

    // Request codes
    public static int requestCodeAppSettings = 201;
    public static int requestCodeSdcardScan = 202;
    public static int requestCodeSetWallpaper = 206;
    public static int requestCodeDownload = 207;
    public static int requestCodeShare = 208;

    // Not final, so it can be pointed somewhere else.
    public static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The L makes the product long arithmetic: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static long oneDayMs = 24L * 60 * 60 * 1000;
}
