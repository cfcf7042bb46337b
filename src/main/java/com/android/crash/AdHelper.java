/*
 * Static shortcuts that let any activity reach the single banner kept by the application object.
 * Each method casts the application context to MyApplication and forwards the call, which throws
 * ClassCastException if the app runs under another Application class.
 */
package com.android.crash;

import android.app.Activity;

import com.google.android.gms.ads.AdView;
import com.ixnotix.walls.MyApplication;

/**
 * Works on the banner shared by the whole app, which MyApplication holds.
 */
public class AdHelper {

    private static MyApplication getApp(Activity activity) {
        return (MyApplication) activity.getApplicationContext();
    }

    public static void loadAds(Activity activity) {
        getApp(activity).loadAd(activity);
    }

    public static boolean isAdLoaded(Activity activity) {
        return getApp(activity).isAdLoaded();
    }

    // True when the shared banner exists and is loaded or still loading.
    public static boolean isAdLoading(Activity activity) {
        return getApp(activity).isAdLoading();
    }

    public static void pauseAds(Activity activity) {
        getApp(activity).pauseAdView();
    }

    public static void resumeAds(Activity activity) {
        getApp(activity).resumeAdView();
    }

    public static AdView getAdView(Activity activity) {
        return getApp(activity).getAdView(activity);
    }

    public static void startAdsIfNeeded(Activity activity) {
        MyApplication app = getApp(activity);
        // Loads only when no banner view exists yet, so repeated calls from several screens keep
        // one banner instead of starting new loads.
        if (!app.hasAdView()) {
            app.loadAd(activity);
        }
    }

    public static void destroyAds(Activity activity) {
        getApp(activity).destroyAdView(activity);
    }
}
