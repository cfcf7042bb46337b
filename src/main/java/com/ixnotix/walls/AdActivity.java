/*
 * Shows banner and interstitial ads from the Google and Facebook ad SDKs, plus a view supplied by
 * AdHelper, and also offers progress dialogs, storage-permission requests and image loader setup
 * to the activity. Banners flow from initBanner through bannerShowTask and scheduleBannerRefresh
 * into loadBannerAd. Depending on the "reload_ad_view" pref, loadBannerAd either picks a network
 * with chooseAdProvider or adds the AdHelper view. Interstitials are loaded by
 * loadRandomInterstitial and shown by showInterstitialAd or showRandomInterstitialAd, which attach
 * listeners that call the caller's CompletionListener when the ad closes. One Handler, the
 * adLayout view and the flags adLoaded, useFallback, canRotate and rotateEnabled are shared by the
 * banner callbacks and the posted tasks, and onDestroy, hideBannerAd and destroyBannerAd remove
 * those tasks.
 */
package com.ixnotix.walls;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.android.crash.AdHelper;
import com.android.crash.AppConstants;
import com.android.crash.ErrorReporter;
import com.android.crash.ShareHelper;
import com.android.crash.WallpaperUtils;
import com.android.dialog.AlertDialogManager;
import com.android.progressview.MaterialProgressDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.flowers.free.hd.wallpaper.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The lifecycle overrides tie the ad objects to the activity: onResume requests an interstitial
 * and may restart the banner, onPause pauses, and onDestroy stops the posted tasks and destroys
 * the ad views.
 */
public class AdActivity extends AppCompatActivity {


    /**
     * Assigned only by initImageLoader.
     */
    public ImageLoader imageLoader;
    /**
     * Holds whichever banner view is current. It is looked up lazily by initBanner (from its
     * argument) or by either banner loader (from R.id.adLayout), whichever runs first, and is not
     * looked up again once set. Most methods skip their view work while it is null.
     */
    protected LinearLayout adLayout;
    /**
     * Both lists are static, so they are shared by every instance and live as long as the process;
     * this class never reads or writes them itself.
     */
    public static ArrayList<String> entries = new ArrayList<String>();
    public static ArrayList<String> extras = new ArrayList<String>();
    /**
     * The current Google interstitial. loadGoogleInterstitial replaces it with a new object unless
     * the current one is loaded, and the show methods attach their listeners to whatever object is
     * here when they are called.
     */
    InterstitialAd interstitialAd;
    /**
     * The current Facebook interstitial. loadFbInterstitial destroys and replaces it unless it
     * reports isAdLoaded(), and onDestroy destroys it.
     */
    com.facebook.ads.InterstitialAd fbInterstitialAd;

    /**
     * createProgressDialog replaces this dialog, the delayed show methods show it, and the ad open
     * and display callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * getClass() gives the runtime class, so log lines from a subclass carry the subclass name.
     */
    public String tag = getClass().getName();
    public AlertDialogManager dialogManager = new AlertDialogManager();
    MaterialProgressDialog materialProgressDialog;
    /**
     * Says whether a failure of the current banner load may switch to the other network. Each
     * banner load sets it, and the failure handler that acts on it clears it.
     */
    private boolean useFallback = false;
    /**
     * Created on the thread that builds the activity, normally the main thread, so every task
     * posted below runs there and may touch views.
     */
    public Handler handler = new Handler();

    /**
     * These two flags drive rotateRunnable. rotateEnabled mirrors the "rotate_data" pref, and
     * canRotate records which half of the hide-then-show cycle runs next.
     */
    protected boolean canRotate = true;
    protected boolean rotateEnabled = false;

    /**
     * Each flag is set just before a fallback show and cleared by the matching opened or displayed
     * callback; no other code here reads them.
     */
    private boolean fbPendingShow = false;
    private boolean googleShownFromFb = false;

    // Toggles the banner layout visibility while ad rotation is running.
    protected Runnable rotateRunnable = new Runnable() {
        // With rotateEnabled true, each run only makes the layout visible. Otherwise rotateAd sets
        // canRotate to false before posting, so the first run hides the layout and reposts itself.
        // 3000 ms later canRotate is true, the last branch shows the layout again, and the cycle
        // stops because nothing is reposted.
        public void run() {
            if (rotateEnabled) {
                canRotate = false;
                if (adLayout != null) {
                    if (adLayout.getVisibility() == View.GONE) {
                        adLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (!canRotate) {
                canRotate = true;
                if (adLayout != null) {
                    if (adLayout.getVisibility() == View.VISIBLE)
                        adLayout.setVisibility(View.GONE);
                }
                handler.postDelayed(rotateRunnable, 3000L);
            } else {
                canRotate = false;
                if (adLayout != null) {
                    if (adLayout.getVisibility() == View.GONE) {
                        adLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Target of the 1500 ms polling repost in scheduleBannerRefresh; onDestroy, hideBannerAd and
     * destroyBannerAd remove it to stop the polling.
     */
    protected Runnable bannerLoadTask = new Runnable() {
        @Override
        public void run() {
            scheduleBannerRefresh();
        }
    };

    /**
     * Posted by initBanner 1500 ms after its call. The network is checked again at run time, so a
     * connection lost during the delay skips the refresh.
     */
    protected Runnable bannerShowTask = new Runnable() {
        @Override
        public void run() {
            if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                scheduleBannerRefresh();
            }
        }
    };


    /**
     * The Google and Facebook banner views currently placed in adLayout, if any. Each failure
     * handler destroys and nulls its own view before any fallback.
     */
    private AdView bannerAdView;
    private com.facebook.ads.AdView fbBannerAdView;


    /**
     * True once the current banner reports a load, or once scheduleBannerRefresh finds the
     * AdHelper ad loading. loadBannerAd reloads while it is false, and rotateAd does nothing until
     * it is true.
     */
    protected boolean adLoaded = false;

    /**
     * Run by the show methods when the user closes the ad, or straight away when no ad is shown.
     */
    public interface CompletionListener {
        void onComplete();
    }

    /**
     * Shared by every Google banner view built in loadGoogleBanner; its callbacks act on the
     * bannerAdView and adLoaded fields, not on the view that raised the event.
     */
    private AdListener bannerAdListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        // If the Google banner fails and this load may fall back, the Facebook banner is tried once.
        // useFallback is cleared first so the two failure handlers cannot bounce back and forth.
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                // Clearing the flag makes the next loadBannerAd call in reload mode request a new
                // banner, since that method reloads while adLoaded is false.
                adLoaded = false;
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }
                ErrorReporter.logDebug("LocalBaseActivity", "isRetry:|| " + useFallback);
                if (useFallback) {
                    useFallback = false;
                    loadFacebookBanner(false);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                adLoaded = true;
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    };

    /**
     * Shared by every Facebook banner view built in loadFacebookBanner; like bannerAdListener, it
     * works on the fields rather than on the ad passed in.
     */
    com.facebook.ads.AdListener fbBannerListener = new com.facebook.ads.AdListener() {

        // The mirror of the Google failure handler: a failed load that may fall back falls back to
        // the Google banner once.
        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                adLoaded = false;
                if (fbBannerAdView != null) {
                    fbBannerAdView.destroy();
                    fbBannerAdView = null;
                }
                if (useFallback) {
                    useFallback = false;
                    loadGoogleBanner(false);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    /**
     * Builds a fresh Google AdView on each call and puts it in adLayout in place of any current
     * child. The request is started before the view is attached, and the result arrives later
     * through bannerAdListener.
     */
    private void loadGoogleBanner(boolean withFallback) {
        ErrorReporter.logDebug(tag, "loadGoogleBannerAdd Call||");
        // Reset so the banner counts as not loaded until bannerAdListener.onAdLoaded runs for this
        // view.
        adLoaded = false;
        // useFallback is set per load, so only loads requested with withFallback=true get a fallback
        // to the other network.
        useFallback = withFallback;
        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                final int sdk = Build.VERSION.SDK_INT;
                final String model = Build.MODEL.toLowerCase();
                // The software layer is set only when the layout is first looked up here, and only
                // on API 21 exactly or on models whose lowercased name contains "nexus".
                if (sdk == Build.VERSION_CODES.LOLLIPOP || (model.contains("nexus"))) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
        bannerAdView = new AdView(getHostActivity());
        // The unit id comes from a stored string pref, with the ShareHelper id as the default when
        // none is stored.
        bannerAdView.setAdUnitId(WallpaperUtils.getStringPref(getHostActivity(), AppConstants.bannerIdKey, ShareHelper.bannerAdUnitId));
        // Loads that may fall back use the fixed BANNER size. Fallback loads use SMART_BANNER.
        if (withFallback) {
            bannerAdView.setAdSize(AdSize.BANNER);
        } else {
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
        }
        bannerAdView.setAdListener(bannerAdListener);
        // The three ShareHelper test device ids are added to every banner request; the
        // interstitial request in loadGoogleInterstitial adds none.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(ShareHelper.testDeviceIdOne).addTestDevice(ShareHelper.testDeviceIdTwo).addTestDevice(ShareHelper.testDeviceIdThree).build();
        bannerAdView.loadAd(adRequest);
        // adLayout is still null here if findViewById found no such view; the banner then loads
        // but is never attached.
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(bannerAdView);
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The existing object is kept while it passes its isAdLoaded() check. Otherwise a new one is
     * built from the stored id, after the old one is destroyed, and load failures fall back to a
     * Google load.
     */
    public void loadFbInterstitial() {
        try {
            if (fbInterstitialAd != null) {
                if (fbInterstitialAd.isAdLoaded()) {
                    return;
                }
                fbInterstitialAd.destroy();
            }
            // The activity itself is the context, and the unit id comes from the stored pref with
            // the ShareHelper default.
            fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, WallpaperUtils.getStringPref(getHostActivity(), AppConstants.fbInterstitialIdKey, ShareHelper.fbInterstitialAdUnitId));
            fbInterstitialAd.loadAd();
            // This listener reacts only to errors, by starting a Google load so that some
            // interstitial is still on its way. The show methods later replace it with their own
            // listener.
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    loadGoogleInterstitial();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }


    /**
     * A dialog still showing is dismissed before the field is replaced, so at most one dialog from
     * this method stays on screen. The new dialog is returned and also stored in progressDialog,
     * where the delayed show methods expect to find it.
     */
    public ProgressDialog createProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = new ProgressDialog(WallpaperUtils.createDialogThemeWrapper(getHostActivity()));
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);
        // With "rotate_data" on, the user cannot cancel the dialog, so only code closes it, such
        // as the ad open and display callbacks.
        if (WallpaperUtils.getBooleanPref(getHostActivity(), "rotate_data", false)) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }

        return progressDialog;
    }

    /**
     * Runtime permissions start at API 23 (M), so below that the method reports true. From M on,
     * both write and read storage must be granted. Write is checked first, and a denial there
     * returns false without checking read.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int res;
            res = ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            res = ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            return res == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Compares the default display's width and height. A square display falls into the portrait
     * result, so only two values come out: 1920x1080 gives ORIENTATION_LANDSCAPE, while 1080x1920
     * and 1080x1080 both give ORIENTATION_PORTRAIT.
     */
    public int getScreenOrientation() {
        Display display = getHostActivity().getWindowManager().getDefaultDisplay();
        int orientation;
        if (display.getWidth() == display.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Shows a loaded interstitial when every gate passes, and otherwise calls listener.onComplete
     * directly. The gates, in order, are: a network, an account that is not disabled, at least one
     * interstitial object, the disableAdKey pref off, a loaded ad, and the progress counter
     * threshold. Both objects get new listeners on each call, so the listener passed here is the
     * one that runs on close. Google is preferred when both ads are loaded. If an exception is
     * thrown, it is only logged and onComplete is not called.
     */
    public void showInterstitialAd(final Activity activity, final CompletionListener listener) {
        try {
            if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                if (!WallpaperUtils.isAccountDisabled(activity)) {
                    ErrorReporter.logDebug(tag, "ProcessDir");
                    if (interstitialAd != null || fbInterstitialAd != null) {
                        if (interstitialAd != null) {
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    ErrorReporter.logDebug(tag, "onAdLoaded");
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    super.onAdFailedToLoad(i);

                                    // The show path calls this listener when the Google load
                                    // fails. It falls back to the Facebook object if it passes its
                                    // isAdLoaded() check, otherwise it starts a Facebook load.
                                    if (!interstitialAd.isLoaded()) {
                                        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                            // Marks that the Facebook ad is being shown as a fallback.
                                            // The onInterstitialDisplayed callback below clears the flag.
                                            fbPendingShow = true;
                                            fbInterstitialAd.show();
                                        } else {
                                            loadFbInterstitial();
                                        }
                                    } else {
                                        interstitialAd.show();
                                    }
                                }

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    ErrorReporter.logDebug(tag, "onAdClosed");
                                    // Closing the ad clears the progress counters through
                                    // WallpaperUtils before control returns to the caller.
                                    WallpaperUtils.resetProgressAdCounters(activity);

                                    listener.onComplete();
                                }

                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                    // The dialog is showing if the ad came through
                                    // showGoogleInterstitialDelayed; it is hidden once the ad
                                    // covers the screen.
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    if (googleShownFromFb) {
                                        googleShownFromFb = false;
                                    }
                                    ErrorReporter.logDebug(tag, "onAdOpened");
                                }
                            });
                        }
                        if (fbInterstitialAd != null) {
                            // Mirrors the Google listener: display dismisses the dialog, and
                            // dismissal resets the counters and calls onComplete.
                            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onAdLoaded(Ad ad) {
                                    ErrorReporter.logDebug(tag, "ProcessDir fb");
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    // A Facebook failure shows the Google ad if one is ready;
                                    // otherwise it starts a Google load. That load puts a new
                                    // object in interstitialAd, which does not carry the listener
                                    // set above.
                                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                                        googleShownFromFb = true;
                                        interstitialAd.show();
                                    } else {
                                        loadGoogleInterstitial();
                                    }
                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    if (fbPendingShow) {
                                        fbPendingShow = false;
                                    }
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    WallpaperUtils.resetProgressAdCounters(activity);
                                    listener.onComplete();
                                }
                            });
                        }

                        if (!WallpaperUtils.getBooleanPref(activity, AppConstants.disableAdKey, false)) {
                            // isShowGoogle ends up true exactly when isGoogleAdLoaded is, so a
                            // ready Google ad always wins over a ready Facebook ad.
                            boolean isGoogleAdLoaded = interstitialAd != null && interstitialAd.isLoaded();
                            boolean isFacebookAdLoaded = fbInterstitialAd != null && fbInterstitialAd.isAdLoaded();
                            boolean isAdLoaded = false;
                            boolean isShowGoogle = false;
                            if (isGoogleAdLoaded) {
                                isAdLoaded = true;
                                isShowGoogle = true;
                            } else if (isFacebookAdLoaded) {
                                isAdLoaded = true;
                            }
                            ErrorReporter.logDebug(tag, "*******************************************************");
                            ErrorReporter.logDebug(tag, "*** isAdLoaded : " + isAdLoaded);
                            ErrorReporter.logDebug(tag, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
                            ErrorReporter.logDebug(tag, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
                            ErrorReporter.logDebug(tag, "*** isShowGoogle: " + isShowGoogle);
                            ErrorReporter.logDebug(tag, "*******************************************************");

                            if (isAdLoaded) {
                                ErrorReporter.logDebug("LocalBaseActivity", "counter: " + WallpaperUtils.getIntPref(activity, "ad_counter_progress", 0));
                                ErrorReporter.logDebug("LocalBaseActivity", "PROGRESS_AD_COUNT: " + WallpaperUtils.getIntPref(activity, "progress_ad_count", 1));
                                // An ad is shown only when progress_ad_count (default 1) is at
                                // most ad_counter_progress (default 0). With both defaults, 1 <= 0
                                // fails; with a count of 3, the counter must reach 3 or more. When
                                // the threshold is not met, control falls through to onComplete
                                // without starting a load.
                                if (WallpaperUtils.getIntPref(activity, "progress_ad_count", 1) <= WallpaperUtils.getIntPref(activity, "ad_counter_progress", 0)) {
                                    // The ad listeners finish the flow once an ad is shown.
                                    if (WallpaperUtils.getBooleanPref(activity, "show_progress", false)) {
                                        // The dialog appears first, and the ad follows after the
                                        // PROGRESS_DELAY wait in the delayed show method.
                                        progressDialog = createProgressDialog();
                                        if (isShowGoogle) {
                                            if (isGoogleAdLoaded) {
                                                showGoogleInterstitialDelayed();
                                            }
                                        } else {
                                            if (isFacebookAdLoaded) {
                                                showFacebookInterstitialDelayed();
                                            }
                                        }
                                        return;
                                    }
                                    if (isShowGoogle) {
                                        if (isGoogleAdLoaded) {
                                            ErrorReporter.logDebug(tag, "isGoogleAdLoaded");
                                            interstitialAd.show();
                                        }
                                    } else {
                                        if (isFacebookAdLoaded) {
                                            fbInterstitialAd.show();
                                        }
                                    }
                                    return;
                                }
                            } else {
                                // No ad is ready, so a new load starts, and onComplete still runs
                                // at once below.
                                loadRandomInterstitial();
                            }
                        }
                    }
                }
            }
            // Every path that neither showed an ad nor threw reaches this call, so the caller
            // continues whenever no ad appears.
            listener.onComplete();
        } catch (Exception e) {
            ErrorReporter.logException(e);

        }
    }

    /**
     * Like showInterstitialAd, but chooseAdProvider picks which network is preferred, and there is
     * no counter threshold. Each close reloads a new interstitial before calling onComplete. This
     * path runs once interstitialAd exists; a missing Facebook object counts as not loaded.
     */
    public void showRandomInterstitialAd(final Activity activity, final CompletionListener listener) {
        try {
            if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                if (!WallpaperUtils.isAccountDisabled(activity)) {
                    if (interstitialAd != null) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                ErrorReporter.logDebug(tag, "onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);

                                // Unlike showInterstitialAd, a Google failure here only shows an
                                // already loaded Facebook ad and does not start a Facebook load.
                                if (!interstitialAd.isLoaded()) {
                                    if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                        fbPendingShow = true;
                                        fbInterstitialAd.show();
                                    }
                                } else {
                                    interstitialAd.show();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                ErrorReporter.logDebug(tag, "onAdClosed");
                                WallpaperUtils.resetProgressAdCounters(activity);
                                // A new interstitial is requested before onComplete, so the next
                                // call finds one loading or loaded.
                                loadRandomInterstitial();

                                listener.onComplete();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                if (googleShownFromFb) {
                                    googleShownFromFb = false;
                                }
                                ErrorReporter.logDebug(tag, "onAdOpened");
                            }
                        });
                        if (fbInterstitialAd != null) {
                            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    // Only shows a ready Google ad; no Google load is started from
                                    // this handler.
                                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                                        googleShownFromFb = true;
                                        interstitialAd.show();
                                    }
                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    if (fbPendingShow) {
                                        fbPendingShow = false;
                                    }
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    WallpaperUtils.resetProgressAdCounters(activity);
                                    loadRandomInterstitial();
                                    listener.onComplete();
                                }
                            });
                        }

                        if (!WallpaperUtils.getBooleanPref(activity, AppConstants.disableAdKey, false)) {
                            // Provider 1 and every value other than 2 take the same path, trying
                            // Google first with Facebook as backup, while 2 tries Facebook first.
                            int adProvider = WallpaperUtils.chooseAdProvider(getApplicationContext());
                            ErrorReporter.logDebug(tag, "*** getRandomAd **" + adProvider);
                            boolean isAdLoaded = false;
                            // The outer check guarantees interstitialAd is non-null here, so
                            // isLoaded() is called without a null test.
                            boolean isGoogleAdLoaded = interstitialAd.isLoaded();
                            boolean isFacebookAdLoaded = fbInterstitialAd != null && fbInterstitialAd.isAdLoaded();
                            boolean isShowGoogle = true;
                            if (adProvider == 1) {
                                if (interstitialAd.isLoaded()) {
                                    isAdLoaded = true;
                                } else {
                                    // The Google ad is not loaded, so the result of the Facebook
                                    // isAdLoaded() check alone decides whether anything can be shown.
                                    isShowGoogle = false;
                                    isAdLoaded = isFacebookAdLoaded;
                                }
                            } else if (adProvider == 2) {
                                // With provider 2 and only Google loaded, isShowGoogle and
                                // isAdLoaded both end true. With neither loaded, isAdLoaded stays
                                // false and a new load starts below.
                                if (isFacebookAdLoaded) {
                                    isShowGoogle = false;
                                    isAdLoaded = true;
                                } else if (interstitialAd.isLoaded()) {
                                    isShowGoogle = true;
                                    isAdLoaded = true;
                                }
                            } else {
                                if (interstitialAd.isLoaded()) {
                                    isAdLoaded = true;
                                } else {
                                    isShowGoogle = false;
                                    isAdLoaded = isFacebookAdLoaded;
                                }
                            }

                            ErrorReporter.logDebug(tag, "*******************************************************");
                            ErrorReporter.logDebug(tag, "*** isAdLoaded : " + isAdLoaded);
                            ErrorReporter.logDebug(tag, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
                            ErrorReporter.logDebug(tag, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
                            ErrorReporter.logDebug(tag, "*** isShowGoogle: " + isShowGoogle);
                            ErrorReporter.logDebug(tag, "*******************************************************");

                            if (isAdLoaded) {
                                // The ad listeners finish the flow once an ad is shown.
                                if (WallpaperUtils.getBooleanPref(activity, "show_progress", false)) {
                                    progressDialog = createProgressDialog();
                                    if (isShowGoogle) {
                                        if (isGoogleAdLoaded) {
                                            showGoogleInterstitialDelayed();
                                        }
                                    } else {
                                        if (isFacebookAdLoaded) {
                                            showFacebookInterstitialDelayed();
                                        }
                                    }
                                    return;
                                }
                                if (isShowGoogle) {
                                    if (isGoogleAdLoaded) {
                                        ErrorReporter.logDebug(tag, "isGoogleAdLoaded");
                                        interstitialAd.show();
                                    }
                                } else {
                                    if (isFacebookAdLoaded) {
                                        fbInterstitialAd.show();
                                    }
                                }
                                return;
                            }
                            // Reached only when nothing is loaded, because both show branches
                            // return; onComplete still follows at once.
                            loadRandomInterstitial();
                        }
                    }
                }
            }
            listener.onComplete();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Reads the rotate setting and looks up the layout once. It then either schedules
     * bannerShowTask after 1500 ms or tears the banner down through destroyBannerAd, which happens
     * when ads should not show, the account is disabled or there is no network.
     */
    public void initBanner(int adLayoutId) {
        setRotateEnabled(WallpaperUtils.getBooleanPref(getHostActivity(), "rotate_data", false));
        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(adLayoutId);
            try {
                final int sdk_new = Build.VERSION.SDK_INT;
                final String model = Build.MODEL.toLowerCase();
                // Here the software layer applies to API 21 and every later level, while the two
                // banner loaders apply it on API 21 only.
                if (sdk_new >= Build.VERSION_CODES.LOLLIPOP ||
                        (model.contains("nexus"))) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }

        }
        try {
            if (WallpaperUtils.shouldShowAd(getHostActivity())) {
                if (!WallpaperUtils.isAccountDisabled(getHostActivity())) {
                    if (!WallpaperUtils.isAccountDisabled(getHostActivity())) {
                        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                            // Removing before posting keeps one pending task, so repeated calls,
                            // such as the one from onResume, do not stack refreshes.
                            handler.removeCallbacks(bannerShowTask);
                            handler.postDelayed(bannerShowTask, 1500);
                        } else {
                            destroyBannerAd();
                        }
                    } else {
                        destroyBannerAd();
                    }
                } else {
                    destroyBannerAd();
                }
            } else {
                destroyBannerAd();
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int permission) {
        boolean state = WallpaperUtils.getBooleanPref(getHostActivity(), "firstTimePermission", true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permission);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    permission);
        } else {
            if (!state) {
                dialogManager.showPermissionDialog(getHostActivity());
            } else {
                // The flag is written before the request, so every later call without a rationale
                // goes to the dialog branch.
                WallpaperUtils.putBooleanPref(getHostActivity(), "firstTimePermission", false);
                ActivityCompat.requestPermissions(getHostActivity(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        permission);
            }
        }
    }

    /**
     * Facebook counterpart of loadGoogleBanner: it sets useFallback, looks up the layout if
     * needed, builds a new AdView sized by device type, starts its load and places it in adLayout.
     * Only Resources.NotFoundException is caught here, for example when R.bool.is_tablet cannot be
     * resolved. Other exceptions reach the caller, and both callers in this class wrap the call in
     * a catch-all.
     */
    public void loadFacebookBanner(boolean withFallback) {
        try {
            ErrorReporter.logDebug(tag, "loadFacebookBannerAdd Call ||");
            adLoaded = false;
            useFallback = withFallback;
            if (adLayout == null) {
                adLayout = (LinearLayout) findViewById(R.id.adLayout);
                try {
                    final int sdk = Build.VERSION.SDK_INT;
                    final String model = Build.MODEL.toLowerCase();
                    if (sdk == Build.VERSION_CODES.LOLLIPOP || (model.contains("nexus"))) {
                        adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
            boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
            ErrorReporter.logDebug("LocalBaseActivity", "isRetry:|| " + withFallback);
            // Loads that may fall back use BANNER_320_50 on phones and fallback loads use
            // BANNER_HEIGHT_50. Tablets always use BANNER_HEIGHT_90.
            if (withFallback) {
                fbBannerAdView = new com.facebook.ads.AdView(getHostActivity(), WallpaperUtils.getStringPref(getHostActivity(), AppConstants.fbBannerIdKey, ShareHelper.fbBannerAdUnitId), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_320_50);
            } else {
                fbBannerAdView = new com.facebook.ads.AdView(getHostActivity(), WallpaperUtils.getStringPref(getHostActivity(), AppConstants.fbBannerIdKey, ShareHelper.fbBannerAdUnitId), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            }

            fbBannerAdView.setAdListener(fbBannerListener);
            fbBannerAdView.loadAd();
            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout.addView(fbBannerAdView);
                if (adLayout.getVisibility() == View.GONE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Resources.NotFoundException nfe) {
            ErrorReporter.logException(nfe);
        }
    }


    /**
     * Only updates the flag; the change takes effect the next time rotateRunnable runs.
     */
    protected void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    /**
     * Advances the ad counters and may start a banner rotation before closing the screen; finish()
     * is called directly instead of super.onBackPressed().
     */
    @Override
    public void onBackPressed() {
        prepareAds();
        rotateAd();
        getHostActivity().finish();
    }


    /**
     * Removes every posted task first, so none of them runs against views of a destroyed activity.
     * It then destroys both banner views and the Facebook interstitial before the superclass call.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(bannerShowTask);
            handler.removeCallbacks(bannerLoadTask);
            handler.removeCallbacks(rotateRunnable);
            Log.e(tag, "Desttoy");
            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
            if (fbBannerAdView != null) {
                fbBannerAdView.destroy();
                fbBannerAdView = null;
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * AdHelper ads are paused only when AdHelper reports them both loaded and loading; the Google
     * banner view is paused whenever it exists.
     */
    @Override
    protected void onPause() {
        try {
            if (AdHelper.isAdLoaded(getHostActivity())) {
                if (AdHelper.isAdLoading(getHostActivity())) {
                    AdHelper.pauseAds(getHostActivity());
                }
            }
            if (bannerAdView != null) {
                bannerAdView.pause();
            }

        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        super.onPause();
    }

    /**
     * super.onResume() runs first, then an interstitial is requested; whichever loader is chosen
     * returns at once if its ad is already loaded. The banner is set up again only under the same
     * two AdHelper conditions that onPause checks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ErrorReporter.logDebug(tag, "LocalBaseActivity :: onResume");
        loadRandomInterstitial();
        Log.e(tag, "0");
        try {
            if (AdHelper.isAdLoaded(getHostActivity())) {
                if (AdHelper.isAdLoading(getHostActivity())) {
                    AdHelper.resumeAds(getHostActivity());
                    Log.e(tag, "1");
                    initBanner(R.id.adLayout);
                }
            }
            if (bannerAdView != null) {
                Log.e(tag, "2");
                bannerAdView.resume();
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Returns this activity. The ad, dialog and pref code gets its context through this method, so
     * an override changes that context in one place.
     */
    public FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Always stops the three posted tasks. With the "reload_ad_view" pref on, it stops there and
     * leaves the banner in place; otherwise it empties adLayout and hides it, where GONE frees its
     * space in the parent and INVISIBLE keeps it. Visibility changes only when the layout is
     * currently VISIBLE, so an INVISIBLE layout is not turned GONE.
     */
    public void hideBannerAd(boolean isGone) {
        try {
            handler.removeCallbacks(bannerShowTask);
            handler.removeCallbacks(bannerLoadTask);
            handler.removeCallbacks(rotateRunnable);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        try {


            if (WallpaperUtils.getBooleanPref(getHostActivity(), "reload_ad_view", false)) {
                return;
            } else {
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    if (isGone) {
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }


    /**
     * Any failure in getImageLoader or its setup calls is logged. In that case imageLoader may stay
     * null or be left half set up.
     */
    public void initImageLoader() {
        try {
            imageLoader = WallpaperUtils.getImageLoader(getHostActivity());
            // The loader is resumed and its memory cache cleared on every call, so images held in
            // memory are dropped each time this runs.
            imageLoader.resume();
            imageLoader.clearMemoryCache();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }


    /**
     * true shows a single reused MaterialProgressDialog tinted with the color stored under
     * "APP_COLOR_THEME" (default "#424242"); false dismisses it if it was ever created. A stored
     * string that Color.parseColor cannot read throws before show(), so no dialog appears. The
     * exception is reported, and if reporting itself throws, that second exception is reported
     * too.
     */
    public void toggleProgress(boolean status) {
        if (status) {
            try {
                if (materialProgressDialog == null) {
                    materialProgressDialog = new MaterialProgressDialog(getHostActivity());
                }
                int color = Color.parseColor(WallpaperUtils.getStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242"));
                materialProgressDialog.setLoaderColor(color);
                materialProgressDialog.show();
            } catch (Exception ex) {
                try {
                    ErrorReporter.reportException(getHostActivity(), tag, ex);
                } catch (Exception ex2) {
                    ErrorReporter.reportException(getHostActivity(), tag, ex2);
                }
            }
        } else {
            try {
                if (materialProgressDialog != null) {
                    materialProgressDialog.dismiss();
                }
            } catch (Exception ex) {
                try {
                    ErrorReporter.reportException(getHostActivity(), tag, ex);
                } catch (Exception ex2) {
                    ErrorReporter.reportException(getHostActivity(), tag, ex2);
                }
            }
        }
    }

    /**
     * Does nothing without a network or before adLayout exists. With "reload_ad_view" on, it loads
     * a banner from one of the two networks; otherwise it replaces the layout content with the
     * AdHelper.getAdView view and makes the layout visible.
     */
    protected void loadBannerAd() {
        ErrorReporter.logDebug(tag, "loadBannerAd ||");
        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
            if (adLayout != null) {
                try {
                    if (WallpaperUtils.getBooleanPref(getHostActivity(), "reload_ad_view", false)) {
                        // A new banner is requested only when there is none or the last one did
                        // not load. It is asked with withFallback=true, so that a failure falls
                        // back to the other network.
                        if (bannerAdView == null || !adLoaded) {
                            ErrorReporter.logDebug(tag, "loadBannerAd  IN ||");
                            int adProvider = WallpaperUtils.chooseAdProvider(getApplicationContext());
                            ErrorReporter.logDebug(tag, "*** getRandomAd **" + adProvider);
                            // Provider 2 is Facebook; every other value uses Google.
                            if (adProvider != 2) {
                                loadGoogleBanner(true);
                            } else {
                                loadFacebookBanner(true);
                            }
                        }
                    } else {
                        ErrorReporter.logDebug(tag, "AddUtils.getAdView Call");
                        adLayout.removeAllViews();
                        adLayout.setVisibility(View.VISIBLE);
                        adLayout.addView(AdHelper.getAdView(getHostActivity()));
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
        }
    }

    /**
     * Without a network, nothing happens and nothing is rescheduled. In reload mode, it loads
     * once. Otherwise it polls AdHelper: while isAdLoading is false, it hides the layout, asks
     * AdHelper to start and checks again 1500 ms later through bannerLoadTask. Once isAdLoading is
     * true, it adds the AdHelper view, marks adLoaded and posts rotateRunnable after 3000 ms. For
     * example, a first call at 0 ms and a second run at 1500 ms that finds AdHelper loading leads
     * to the rotation step at 4500 ms.
     */
    protected void scheduleBannerRefresh() {
        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
            handler.removeCallbacks(bannerLoadTask);
            if (WallpaperUtils.getBooleanPref(getHostActivity(), "reload_ad_view", false)) {
                loadBannerAd();
            } else {
                if (AdHelper.isAdLoading(getHostActivity())) {
                    loadBannerAd();
                    // This class attaches no load listener to the AdHelper view, so the flag is
                    // set as soon as the view is added.
                    adLoaded = true;
                    // Removed first so that only one rotation step is pending.
                    handler.removeCallbacks(rotateRunnable);
                    handler.postDelayed(rotateRunnable, 3000L);
                } else {
                    adLoaded = false;
                    if (adLayout != null) {
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.GONE);
                        }
                    }
                    AdHelper.startAdsIfNeeded(getHostActivity());
                    handler.postDelayed(bannerLoadTask, 1500);
                }
            }
        }
    }

    /**
     * Needs adLayout and a loaded banner. Each such call advances the rotate counters. Only when
     * canShowRotateAd allows does it refresh rotateEnabled from "rotate_data" and run
     * rotateRunnable at once.
     */
    public void rotateAd() {
        try {
            ErrorReporter.logDebug(tag, "rotateAd Call");
            if (adLayout != null) {
                if (adLoaded) {
                    ErrorReporter.logDebug(tag, "rotateAd Call with add loaded");
                    WallpaperUtils.incrementRotateAdCounters(getHostActivity());
                    if (WallpaperUtils.canShowRotateAd(getHostActivity())) {
                        setRotateEnabled(WallpaperUtils.getBooleanPref(getHostActivity(), "rotate_data", false));

                        ErrorReporter.logDebug(tag, "canShowRotateAd Now");
                        // Forcing canRotate to false makes a run with rotation disabled start in
                        // the hide branch, so the banner disappears for 3000 ms and then returns.
                        canRotate = false;
                        handler.removeCallbacks(rotateRunnable);
                        handler.post(rotateRunnable);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Stops the posted tasks, then empties and hides adLayout. It destroys the AdHelper ads when
     * AdHelper reports them both loaded and loading, clears adLoaded and destroys the Google
     * banner view. The inner try keeps the layout cleanup in place even when the AdHelper or
     * banner teardown throws.
     */
    public void destroyBannerAd() {
        try {
            handler.removeCallbacks(bannerShowTask);
            handler.removeCallbacks(bannerLoadTask);
            handler.removeCallbacks(rotateRunnable);
            if (adLayout != null) {
                adLayout.removeAllViews();
                if (adLayout.getVisibility() == View.VISIBLE) {
                    adLayout.setVisibility(View.GONE);
                }
            }
            try {
                if (AdHelper.isAdLoaded(getHostActivity())) {
                    if (AdHelper.isAdLoading(getHostActivity())) {
                        AdHelper.destroyAds(getHostActivity());
                    }
                }
                adLoaded = false;

                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }


    /**
     * Shows progressDialog now and the ad after the "PROGRESS_DELAY" pref in milliseconds (default
     * 1000). progressDialog must already be set, which the callers do through
     * createProgressDialog; a null dialog throws, which is logged, and nothing is scheduled. If
     * the ad is no longer loaded when the delay ends, a new Google load starts instead.
     */
    public void showGoogleInterstitialDelayed() {
        try {
            if (interstitialAd != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            loadGoogleInterstitial();
                        }
                    }
                }, WallpaperUtils.getIntPref(getHostActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Facebook counterpart of showGoogleInterstitialDelayed, with the same dialog precondition and
     * delay; a Facebook ad that is no longer loaded after the wait leads to loadFbInterstitial.
     */
    public void showFacebookInterstitialDelayed() {
        try {
            if (fbInterstitialAd != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                            fbInterstitialAd.show();
                        } else {
                            loadFbInterstitial();
                        }
                    }
                }, WallpaperUtils.getIntPref(getHostActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Called on every resume, after an ad closes in showRandomInterstitialAd, and whenever a show
     * finds nothing loaded; the chosen loader returns early if its ad is already loaded.
     */
    public void loadRandomInterstitial() {
        int adProvider = WallpaperUtils.chooseAdProvider(getApplicationContext());
        ErrorReporter.logDebug(tag, "*** getRandomAd **" + adProvider);
        // Provider 2 is Facebook; every other value uses Google.
        if (adProvider != 2) {
            loadGoogleInterstitial();
        } else {
            loadFbInterstitial();
        }
    }

    /**
     * Advances the common and progress ad counters through WallpaperUtils only when ads should
     * show, the account is not disabled and a network is available; onBackPressed calls it before
     * rotateAd.
     */
    public void prepareAds() {
        try {
            if (WallpaperUtils.shouldShowAd(getHostActivity())) {
                if (!WallpaperUtils.isAccountDisabled(getHostActivity())) {
                    if (!WallpaperUtils.isAccountDisabled(getHostActivity())) {
                        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                            WallpaperUtils.incrementCommonCounter(getHostActivity());
                            WallpaperUtils.incrementProgressAdCounters(getHostActivity());
                            WallpaperUtils.canShowProgressAd(getHostActivity());
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Keeps an ad that is already loaded; otherwise it creates a new InterstitialAd and requests
     * it, replacing interstitialAd. The new object carries only the empty listener below until a
     * show method attaches its own, and listeners set earlier stay with the old object.
     */
    public void loadGoogleInterstitial() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                return;
            } else {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(WallpaperUtils.getStringPref(getHostActivity(), AppConstants.interstitialIdKey, ShareHelper.interstitialAdUnitId));
                AdRequest adRequest = new AdRequest.Builder().build();

                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }
                });
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }


}
