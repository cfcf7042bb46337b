/*
 * Fills a LinearLayout with one medium rectangle banner from Google or Facebook once a network is
 * available. setup stores the container and context, then loadBannerAd asks
 * WallpaperUtils.chooseAdProvider which provider to start with, always allowing one fallback. The
 * two load methods share the container and keep their current ad object in a field, so setup must
 * run before any load. The Google path reads its fallback choice from the useFallback field, while
 * the Facebook path captures it in its listener.
 */
package com.ixnotix.walls;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.crash.AppConstants;
import com.android.crash.ErrorReporter;
import com.android.crash.ShareHelper;
import com.android.crash.WallpaperUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads a medium rectangle banner into a container, choosing between Google and Facebook ads;
 * each provider falls back to the other when it fails.
 */

public class LocalBaseExitBanner {
    public static boolean adsEnabled = false;
    public Handler handler = new Handler();
    /**
     * Holds the AdView from the latest Google load; the failure handler destroys it and sets it to
     * null.
     */
    public AdView googleAdView;
    LinearLayout container;
    Context context;
    String logTag = "LocalBaseExitDialog";
    /**
     * Reset to false at the start of each Google load and set to true only in onAdLoaded.
     */
    boolean googleAdLoaded;
    private NativeAd facebookNativeAd;
    /**
     * One listener is shared by every AdView that loadGoogleBanner creates, so a failure reads
     * useFallback as set by the most recent Google load.
     */
    private AdListener googleAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // The container stays hidden until a later Google load re-shows it in
            // attachGoogleAdView.
            container.setVisibility(View.GONE);
            try {
                if (googleAdView != null) {
                    googleAdView.destroy();
                    googleAdView = null;
                }
                // A failure starts the other provider only when this load asked for a fallback,
                // and that one gets none, so two failing providers stop after one attempt each.
                if (useFallback)
                    loadFacebookBanner(false);
                Log.e("Main", "error google :" + errorCode);
            } catch (Exception e) {
                Log.e("Main", "onAdFailedToLoad: " + e.getMessage());
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                googleAdLoaded = true;
                Log.e(logTag, "onAdLoaded: google");
            } catch (Exception e) {
                Log.e("Main", "onAdFailedToLoad: " + e.getMessage());
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };
    /**
     * Written by loadGoogleBanner and read only by the Google failure handler.
     */
    private boolean useFallback;

    private void attachGoogleAdView() {
        // removeAllViews drops any earlier banner, so each Google load leaves only its own view in
        // the container.
        if (container != null) {
            container.removeAllViews();
            container.addView(googleAdView);
            // An unset disable preference counts as false, so the container is shown by default.
            if (!WallpaperUtils.getBooleanPref(context, AppConstants.disableAdKey, false))
                if (container.getVisibility() == View.GONE)
                    container.setVisibility(View.VISIBLE);
        }
    }

    protected void loadIfConnected() {
        if (WallpaperUtils.isNetworkAvailable(context)) {
            loadBannerAd();
        }
    }

    public void setup(LinearLayout layout, Context context) {
        this.container = layout;
        this.context = context;
        ErrorReporter.logDebug("banner Id: ", "banner:" + ShareHelper.bannerAdUnitId);
        // The network is checked again in loadIfConnected and loadBannerAd, so a load starts only
        // while the network is available.
        if (WallpaperUtils.isNetworkAvailable(context)) {
            loadIfConnected();
        }
    }

    /**
     * The AdView is attached right after loadAd is called, before the load finishes, so it sits in
     * the container while the request is pending.
     */
    public void loadGoogleBanner(boolean withFallback) {
        Log.e("Main", "loadGoogleBannerAdd Call||"
        );
        this.googleAdLoaded = false;
        this.useFallback = withFallback;
        if (this.container != null) {
            boolean isNexus = false;
            try {
                boolean useLayer = false;
                // API 21 or a model name containing "nexus" switches the container to software
                // rendering. For example, "Nexus 5" is lowercased to "nexus 5", which matches.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    useLayer = true;
                }
                String devicemodel = Build.MODEL;
                devicemodel = devicemodel.toLowerCase();
                if (devicemodel.contains("nexus"))
                    isNexus = true;
                if (useLayer || isNexus)
                    this.container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                Log.e("LocalbaseExit", e.getMessage());
            }
        }
        googleAdView = new AdView(context);
        // A stored banner id takes priority, and ShareHelper.bannerAdUnitId is used only when none
        // is saved.
        googleAdView.setAdUnitId(WallpaperUtils.getStringPref(context, AppConstants.bannerIdKey, ShareHelper.bannerAdUnitId));
        googleAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        googleAdView.setAdListener(googleAdListener);
        // Requests from the three listed test devices are marked as test requests.
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(ShareHelper.testDeviceIdOne).addTestDevice(ShareHelper.testDeviceIdTwo).addTestDevice(ShareHelper.testDeviceIdThree);
        googleAdView.loadAd(builder.build());
        attachGoogleAdView();
    }

    protected void loadBannerAd() {
        ErrorReporter.logDebug(logTag, "loadBannerAd ||");
        // A missing network or an unset container skips loading. Any exception thrown while
        // choosing or starting a provider goes to ErrorReporter instead of propagating.
        if (WallpaperUtils.isNetworkAvailable(context) && container != null) {
            try {
                Log.e(logTag, "loadBannerAd: addlay not null");
                ErrorReporter.logDebug(logTag, "loadBannerAd  IN ||");
                int adProvider = WallpaperUtils.chooseAdProvider(context);
                ErrorReporter.logDebug(logTag, "*** getRandomAd **" + adProvider);
                // Provider 1 starts with Google and 2 with Facebook; any other value, such as 0,
                // starts with Google. Each path may fall back once.
                switch (adProvider) {
                    case 1:
                        loadGoogleBanner(true);
                        break;
                    case 2:
                        loadFacebookBanner(true);
                        break;
                    default:
                        //default google
                        loadGoogleBanner(true);
                        break;
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

    }

    public void loadFacebookBanner(boolean withFallback) {
        // The stored preference wins. ShareHelper.fbNativeAdUnitId is used only when the preference is
        // unset.
        facebookNativeAd = new NativeAd(context, WallpaperUtils.getStringPref(context, AppConstants.fbNativeAdKey, ShareHelper.fbNativeAdUnitId));
        facebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(logTag, "onAdLoaded: facebook");
                NativeAdViewAttributes config = new NativeAdViewAttributes().setBackgroundColor(Color.LTGRAY).setTitleTextColor(Color.WHITE).setButtonColor(Color.CYAN);
                View adView = NativeAdView
                        .render(context, facebookNativeAd, NativeAdView.Type.HEIGHT_300, config);
                // The rendered 300-pixel-high view is appended without clearing the container,
                // unlike the Google path.
                container.addView(adView);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(logTag, "onError: " + adError.getErrorMessage());
                if (facebookNativeAd != null) {
                    facebookNativeAd.destroy();
                    facebookNativeAd = null;
                }
                // withFallback is captured from this call, so a Google load started here runs with
                // no fallback and cannot come back to Facebook.
                if (withFallback)
                    loadGoogleBanner(false);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        // With no fallback id, Google is tried right away (if this load may fall back) instead of
        // calling loadAd().
        if (ShareHelper.fbNativeAdUnitId != null) {
            facebookNativeAd.loadAd();
        } else if (withFallback) {
            loadGoogleBanner(false);
        }
    }
}
