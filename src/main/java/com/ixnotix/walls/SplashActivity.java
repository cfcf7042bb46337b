/*
 * Shows a splash screen that opens DashboardActivity once the network is available, and meanwhile
 * fetches the app's server configuration. onCreate seeds default preferences until a first server
 * response has succeeded, records screen and launch-count data, then posts two runnables on
 * handler2: internetCheckRunnable after 2000 ms sends the configuration request and loads an
 * interstitial, and startAppRunnable after splashDelay opens the dashboard. UpdateResponseHandler
 * writes ad unit ids, ratios, positions and update settings into preferences and ShareHelper
 * statics. Depending on dashboardOpened, the handler either shows an update or message dialog on
 * the splash or broadcasts the raw response locally 4000 ms later. When the dashboard returns, the
 * splash passes on its result code and finishes.
 */
package com.ixnotix.walls;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.crash.AdHelper;
import com.android.crash.AppConstants;
import com.android.crash.CrashHandler;
import com.android.crash.ErrorReporter;
import com.android.crash.ShareHelper;
import com.android.crash.WallpaperUtils;
import com.android.objects.ResponceData;
import com.android.urls.ImageUrls;
import com.firebase.server.AdSdk;
import com.flowers.free.hd.wallpaper.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.Date;

/**
 * dialogManager, getHostActivity, hasStoragePermission, getScreenOrientation and
 * loadRandomInterstitial are not declared here and come through AdActivity.
 */
public class SplashActivity extends AdActivity {

    /**
     * Set to true only when the update dialog is shown on the splash, and mirrored into the
     * "isshowupdateDialog" preference. Being static, its value outlives this activity instance
     * within the process.
     */
    public static boolean isUpdateDialogShown = false;
    /**
     * Copied from meta_values on each successful response with statuscode 1 or 2 and non-null
     * meta_values, and also stored as the "update_app" and "update_url" preferences; values 1 and
     * 2 enable the version check.
     */
    public static int updateAppType;
    public static String updateUrl;

    private String logTag = SplashActivity.class.getSimpleName();
    /**
     * Milliseconds between laying out the splash while online and running startAppRunnable.
     */
    private long splashDelay = 3000;

    /**
     * Posts and cancels all three runnables, so removeCallbacks on this single handler is what
     * cancels a pending fetch, log or dashboard start.
     */
    Handler handler2 = new Handler();
    /**
     * Runs once, 2000 ms after onCreate; if the device is offline at that moment, nothing is
     * fetched and nothing is rescheduled here.
     */
    Runnable internetCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                fetchAppData();
                loadRandomInterstitial();
            }
        }
    };

    /**
     * Starts as portrait, is replaced by getScreenOrientation in onCreate and by the new value in
     * onConfigurationChanged, and is read by setupLayout to choose fullscreen.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Keeps checkConnectionAndStart from repeating updateDataIfStale when setupLayout runs again
     * after each configuration change.
     */
    boolean dataChecked = false;
    /**
     * Becomes true once the dashboard has been started; the response handler then broadcasts the
     * response instead of showing dialogs on the splash, which is no longer in front.
     */
    boolean dashboardOpened = false;
    /**
     * Dismisses any open dialog first, so a settings or update dialog left on screen does not stay
     * over the dashboard transition. Offline, it shows the connection settings dialog again
     * instead of opening the dashboard.
     */
    public Runnable startAppRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                dialogManager.dismissDialog();
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }

            if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                // Common_Counter is reset to 0 before incrementCommonCounter, so each dashboard
                // launch counts from the reset value rather than from an earlier session.
                WallpaperUtils.putIntPref(getHostActivity(), "Common_Counter", 0);
                WallpaperUtils.incrementCommonCounter(getHostActivity());
                dashboardOpened = true;
                // rate_us_count is read here but only the log lines below use the preference
                // values.
                int rate_us_count = WallpaperUtils.getIntPref(getApplicationContext(), "rate_us_count", 0);

                ErrorReporter.logDebug(logTag, "----Open 6:- " + WallpaperUtils.getIntPref(getHostActivity(), "app_open_count", 0));
                ErrorReporter.logDebug(logTag, "----Rate 6:- " + WallpaperUtils.getIntPref(getHostActivity(), "rate_us_count", 0));

                final Intent iDashBoardActivity = new Intent(SplashActivity.this, DashboardActivity.class);
                // Request code 9824 is the one onActivityResult matches to finish the splash when
                // the dashboard returns.
                startActivityForResult(iDashBoardActivity, 9824);
                overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            } else {
                try {
                    dialogManager.dismissDialog();
                    dialogManager.showSettingsDialog(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
        }
    };

    /**
     * Removing before posting keeps at most one start pending, so the latest call decides the
     * delay. Example: setupLayout schedules 3000 ms, then a result with request code 111 arrives
     * and replaces that with 1000 ms from its own arrival.
     */
    private void scheduleStartApplication(long delay) {
        ErrorReporter.logDebug(logTag, "startApplication");
        handler2.removeCallbacks(startAppRunnable);
        handler2.postDelayed(startAppRunnable, delay);
    }

    /**
     * Writes notification_open as 1 when the launch intent carries "notify_open" and 0 when it
     * carries other extras. With no intent or no extras the stored value is left as it was; the
     * first-launch defaults set it to 0.
     */
    private void checkNotificationOpen() {
        if (getIntent() == null) {
            return;
        }
        if (getIntent().getExtras() == null) {
            return;
        }
        if (getIntent().hasExtra("notify_open")) {
            WallpaperUtils.putIntPref(getHostActivity(), "notification_open", 1);
        } else {
            WallpaperUtils.putIntPref(getHostActivity(), "notification_open", 0);
        }
    }

    /**
     * Runs from onCreate and again on every configuration change, so each rotation re-inflates the
     * layout and restarts the splashDelay countdown through checkConnectionAndStart.
     */
    private void setupLayout() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_splash);

        checkConnectionAndStart();
    }

    /**
     * Online, the dashboard start is scheduled; offline, only the settings dialog is shown and no
     * start is scheduled, so another path such as onActivityResult must reschedule it.
     */
    private void checkConnectionAndStart() {
        if (!dataChecked) {
            dataChecked = true;
            updateDataIfStale();
        }
        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
            scheduleStartApplication(splashDelay);
        } else {
            try {
                ErrorReporter.logDebug(logTag, "showNointernetSettingDialog");
                dialogManager.showSettingsDialog(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }

    /**
     * Any dialog is dismissed for every request code; codes other than 9824 and 111 do nothing
     * further.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            dialogManager.dismissDialog();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        // Passing 9824 on through setResult and finishing means leaving the dashboard does not
        // land back on the splash.
        if (requestCode == 9824) {
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            setResult(9824);
            finish();
        } else if (requestCode == 111) {
            // Request code 111 is answered by retrying the dashboard start one second later.
            scheduleStartApplication(1000);
        }
    }

    /**
     * The pending dashboard start is cancelled before finishing, so the dashboard does not open
     * after the user has left the splash. super.onBackPressed is not called; finish alone closes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            handler2.removeCallbacks(startAppRunnable);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        try {
            dialogManager.dismissDialog();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        // Orientation values other than landscape and portrait leave the stored orientation
        // unchanged, and setupLayout then runs with that earlier value.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        setupLayout();
    }

    /**
     * Order matters: preference defaults are written before the delayed runnables read them, and
     * setupLayout (which schedules the dashboard start) runs after the requested orientation and
     * the stored orientation are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdSdk.initSdk(this);

        try {
            // Logs the Base64 of a SHA digest of each signing certificate under the tag
            // "KeyHash:"; any failure is printed and skipped, so startup continues.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // First launch: store default preference values
        String last_meta_date = WallpaperUtils.getStringPref(getHostActivity(), "LAST_META_DATE", "");
        // LAST_META_DATE is written only in onSuccess, so these defaults are rewritten on every
        // launch until a server request has succeeded once.
        if (last_meta_date.equals("")) {
            WallpaperUtils.putStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242");
            WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAccountKey, false);
            WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAdKey, false);

            WallpaperUtils.putIntPref(getHostActivity(), "notification_open", 0);
            WallpaperUtils.putIntPref(getHostActivity(), "show_ad_after_days", 0);
            WallpaperUtils.putBooleanPref(getHostActivity(), "reload_ad_view", false);
            WallpaperUtils.putIntPref(getHostActivity(), "google_ad_ratio", 100);
            WallpaperUtils.putIntPref(getHostActivity(), "facebook_ad_ratio", 0);
            WallpaperUtils.putBooleanPref(getHostActivity(), "rotate_data", true);
            WallpaperUtils.putBooleanPref(getHostActivity(), "show_progress", true);
            WallpaperUtils.putIntPref(getHostActivity(), "PROGRESS_DELAY", 1000);

            // The three positions are set only while they are still 0, using the same fallbacks
            // (7, 5, 3) that the response handler uses when the server sends an empty value.
            if (WallpaperUtils.getIntPref(getHostActivity(), "interstitial_position", 0) == 0) {
                WallpaperUtils.putIntPref(getHostActivity(), "interstitial_position", 7);
            }

            if (WallpaperUtils.getIntPref(getHostActivity(), "direct_position", 0) == 0) {
                WallpaperUtils.putIntPref(getHostActivity(), "direct_position", 5);
            }

            if (WallpaperUtils.getIntPref(getHostActivity(), "rotate_position", 0) == 0) {
                WallpaperUtils.putIntPref(getHostActivity(), "rotate_position", 3);
            }
        } else {
            String current_meta_date = WallpaperUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
            last_meta_date.equals(current_meta_date);
        }

        // Removing before posting leaves a single pending configuration fetch even if onCreate
        // runs again on this handler.
        handler2.removeCallbacks(internetCheckRunnable);
        handler2.postDelayed(internetCheckRunnable, 2000);
        checkNotificationOpen();

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int density = dm.densityDpi;
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // Example: a 1080 by 1920 screen at 480 dpi gives " (1080 X 1920 Dpi-480)", with a
            // leading space.
            String szScreenInformation = " (" + screenWidth + " X " + screenHeight + " Dpi-" + density + ")";
            WallpaperUtils.putStringPref(getHostActivity(), "screen_information", szScreenInformation);
            String last_user_ad_update_date = WallpaperUtils.getStringPref(getHostActivity(), "last_user_ad_update_date", "");
            // last_user_ad_update_date is written only while it is empty, so it keeps the date of
            // the first launch that reached this point.
            if (last_user_ad_update_date.length() == 0) {
                WallpaperUtils.putStringPref(getApplicationContext(), "last_user_ad_update_date", WallpaperUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        // Recomputes the same screen string, and the guarded date write finds
        // last_user_ad_update_date already set by the block above unless that block failed.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int density = dm.densityDpi;
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            String szScreenInformation = " (" + screenWidth + " X " + screenHeight + " Dpi-" + density + ")";
            WallpaperUtils.putStringPref(getHostActivity(), "screen_information", szScreenInformation);
            String last_user_ad_update_date = WallpaperUtils.getStringPref(getHostActivity(), "last_user_ad_update_date", "");
            if (last_user_ad_update_date.length() == 0) {
                WallpaperUtils.putStringPref(getApplicationContext(), "last_user_ad_update_date", WallpaperUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        // Setup handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getHostActivity()));

        // Promotes a saved temporary exclusion list to the active one for this launch only.
        // Example: except_ids_temp "12,15" becomes except_ids "12,15" and the temp is cleared, so
        // the next launch resets except_ids to empty.
        WallpaperUtils.putStringPref(getHostActivity(), "except_ids", "");
        String except_ids_temp = WallpaperUtils.getStringPref(getHostActivity(), "except_ids_temp", "");
        if (except_ids_temp.length() > 0) {
            WallpaperUtils.putStringPref(getHostActivity(), "except_ids_temp", "");
            WallpaperUtils.putStringPref(getHostActivity(), "except_ids", "" + except_ids_temp);
        }

        // A ClassCastException, raised when the application context is not MyApplication, is
        // caught and logged.
        try {
            ((MyApplication) getHostActivity().getApplicationContext()).clearSplashExceptIds();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        // The wallpaper folder is created only if storage permission is already granted; no
        // permission request is made here.
        if (hasStoragePermission()) {
            WallpaperUtils.createWallpaperFolder(getHostActivity(), false);
        }
        // A rate_us_count of -1 stops the open counter; otherwise app_open_count rises by one per
        // creation, for example 2 to 3. onSuccess also leaves -1 in place.
        int rate_us_count = WallpaperUtils.getIntPref(getHostActivity(), "rate_us_count", 0);
        if (rate_us_count != -1) {
            ErrorReporter.logDebug(logTag, "----Open 5:- " + WallpaperUtils.getIntPref(getHostActivity(), "app_open_count", 0));
            ErrorReporter.logDebug(logTag, "----Rate 5:- " + WallpaperUtils.getIntPref(getHostActivity(), "rate_us_count", 0));
            int app_open_count = WallpaperUtils.getIntPref(getHostActivity(), "app_open_count", 0);
            WallpaperUtils.putIntPref(getHostActivity(), "app_open_count", app_open_count + 1);
        }

        WallpaperUtils.putBooleanPref(getHostActivity(), "screen_orientation", true);
        if (WallpaperUtils.getBooleanPref(getHostActivity(), "screen_orientation", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Reads the orientation after the portrait request so setupLayout chooses fullscreen from
        // the current value.
        orientation = getScreenOrientation();
        setupLayout();
        updateDataIfStale();
    }

    // Clears the image loader state when the last update is more than a week old
    public void updateDataIfStale() {
        String last_update = WallpaperUtils.getStringPref(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = WallpaperUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        String last_update_date = WallpaperUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd");
        String current_update_date = WallpaperUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd");

        int day_different = WallpaperUtils.daysBetween(last_update_date, current_update_date);
        ErrorReporter.logDebug(logTag, "last_update:" + last_update);
        ErrorReporter.logDebug(logTag, "current_update:" + current_update);
        ErrorReporter.logDebug(logTag, "day_different:" + day_different);
        if (day_different > 7) {
            try {
                ImageLoader ds = ImageLoader.getInstance();
                if (ds != null) {
                    ds.resume();
                    ds.stop();
                    ds.clearMemoryCache();
                    WallpaperUtils.putStringPref(getApplicationContext(), "last_user_update", WallpaperUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }

    /**
     * Re-checks the network, because this runs 2000 ms after the check that scheduled it. The
     * request uses a 60 s timeout, follows redirects, sends the stored "User_Agent" preference
     * (empty by default) and posts ImageUrls.buildStartParams to the base URL, with
     * UpdateResponseHandler receiving the reply.
     */
    public void fetchAppData() {
        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
            try {
                RequestParams params = ImageUrls.buildStartParams(getHostActivity());
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(60000);
                client.setEnableRedirects(true);
                client.setUserAgent(WallpaperUtils.getStringPref(getHostActivity(), "User_Agent", ""));
                client.post(getHostActivity(), ImageUrls.getFullBaseUrl(getHostActivity()), params, new UpdateResponseHandler());
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The float, the pending fetch and the pending dashboard start are removed, so nothing
        // runs against a destroyed activity.
        AdSdk.dismissFloat(this);
        ErrorReporter.logDebug(logTag, "splash onDestroy");
        try {
            handler2.removeCallbacks(internetCheckRunnable);
            handler2.removeCallbacks(startAppRunnable);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        super.onDestroy();
    }

    // Applies the app meta data returned by the server
    private class UpdateResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String current_meta_date = WallpaperUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
                WallpaperUtils.putStringPref(getApplicationContext(), "LAST_META_DATE", current_meta_date);
                // A null body makes this constructor throw, and the outer catch logs it; the date
                // above has already been stored.
                String responceString = new String(responseBody, "UTF-8");
                if (responceString.length() > 0) {
                    Log.e(logTag, "UpdateAppData response:" + responceString);

                    // Reset for every non-empty body, before the JSON is parsed or its status
                    // checked.
                    WallpaperUtils.putIntPref(getHostActivity(), "notification_generate_count", 0);
                    Type responseType = new TypeToken<ResponceData>() {
                    }.getType();
                    ResponceData responceData = new Gson().fromJson(responceString, responseType);
                    // Malformed JSON throws inside fromJson and is logged by the outer catch.
                    // Status 1 or 2 applies the settings and status 3 disables the account; any
                    // other status changes nothing beyond the two preferences written above.
                    if (responceData != null && (responceData.statuscode == 1 || responceData.statuscode == 2)) {
                        // Keeps the raw response text so it can be read again later under
                        // "UPDATEAPPDATA".
                        WallpaperUtils.putStringPref(getHostActivity(), "UPDATEAPPDATA", responceString);
                        WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAccountKey, false);
                        if (responceData.disabled_ad == 1) {
                            WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAdKey, true);
                        } else {
                            WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAdKey, false);
                        }

                        ErrorReporter.logDebug(logTag, "IsAdViewDisabled Call:" + WallpaperUtils.isAccountDisabled(getHostActivity()));

                        // Returning here keeps the account and ad-disable flags already written,
                        // but skips ad ids, ratios, positions and the update check.
                        if (responceData.meta_values == null) {
                            return;
                        }

                        // Each id overwrites the stored preference and the ShareHelper static only
                        // when non-empty, so an empty server value keeps the previous id. A
                        // missing admob_ad_id or fb_ad_id object throws, and the outer catch then
                        // skips every remaining setting.
                        if (!responceData.meta_values.admob_ad_id.banner.equals("")) {
                            WallpaperUtils.putStringPref(getHostActivity(), AppConstants.bannerIdKey, responceData.meta_values.admob_ad_id.banner);
                            ShareHelper.bannerAdUnitId = responceData.meta_values.admob_ad_id.banner;
                        }
                        if (!responceData.meta_values.fb_ad_id.banner.equals("")) {
                            WallpaperUtils.putStringPref(getHostActivity(), AppConstants.fbBannerIdKey, responceData.meta_values.fb_ad_id.banner);
                            ShareHelper.fbBannerAdUnitId = responceData.meta_values.fb_ad_id.banner;
                        }
                        if (!responceData.meta_values.admob_ad_id.interstitial.equals("")) {
                            WallpaperUtils.putStringPref(getHostActivity(), AppConstants.interstitialIdKey, responceData.meta_values.admob_ad_id.interstitial);
                            ShareHelper.interstitialAdUnitId = responceData.meta_values.admob_ad_id.interstitial;
                        }
                        if (!responceData.meta_values.fb_ad_id.interstitial.equals("")) {
                            WallpaperUtils.putStringPref(getHostActivity(), AppConstants.fbInterstitialIdKey, responceData.meta_values.fb_ad_id.interstitial);
                            ShareHelper.fbInterstitialAdUnitId = responceData.meta_values.fb_ad_id.interstitial;
                        }
                        if (!responceData.meta_values.fb_ad_id.nativefb.equals("")) {
                            WallpaperUtils.putStringPref(getHostActivity(), AppConstants.fbNativeAdKey, responceData.meta_values.fb_ad_id.nativefb);
                            ShareHelper.fbNativeAdUnitId = responceData.meta_values.fb_ad_id.nativefb;
                        }

                        WallpaperUtils.putIntPref(getHostActivity(), "google_ad_ratio", responceData.meta_values.ad_ratio.google_ad_ratio);
                        WallpaperUtils.putIntPref(getHostActivity(), "facebook_ad_ratio", responceData.meta_values.ad_ratio.facebook_ad_ratio);
                        // If the fb banner or fb interstitial id is still empty while the server
                        // asks for a facebook ratio of 100, the ratios are forced back to 100/0.
                        // Example: server 0/100 with no stored fb banner id gives stored values
                        // 100 and 0.
                        if ((ShareHelper.fbBannerAdUnitId.equals("") || ShareHelper.fbInterstitialAdUnitId.equals("")) && responceData.meta_values.ad_ratio.facebook_ad_ratio == 100) {
                            WallpaperUtils.putIntPref(getHostActivity(), "google_ad_ratio", 100);
                            WallpaperUtils.putIntPref(getHostActivity(), "facebook_ad_ratio", 0);
                        }

                        int rate_us_count = WallpaperUtils.getIntPref(getHostActivity(), "rate_us_count", 0);
                        // Overwritten only while not -1, so the -1 stop value survives later
                        // responses.
                        if (rate_us_count != -1) {
                            ErrorReporter.logDebug(logTag, "----Open 4:- " + WallpaperUtils.getIntPref(getHostActivity(), "app_open_count", 0));
                            ErrorReporter.logDebug(logTag, "----Rate 4:- " + WallpaperUtils.getIntPref(getHostActivity(), "rate_us_count", 0));
                            WallpaperUtils.putIntPref(getHostActivity(), "rate_us_count", responceData.meta_values.rate_us_count);
                        }

                        WallpaperUtils.putIntPref(getHostActivity(), "PROGRESS_DELAY", responceData.meta_values.progress_delay);
                        // The default 1000 here affects only this log read, since the value was
                        // just written.
                        ErrorReporter.logDebug(logTag, "PROGRESS_DELAY:- " + WallpaperUtils.getIntPref(getHostActivity(), "PROGRESS_DELAY", 1000));
                        // The stored flag is the inverse of the server value: 1 stores false and
                        // any other value stores true.
                        if (responceData.meta_values.rotate_data == 1) {
                            WallpaperUtils.putBooleanPref(getHostActivity(), "rotate_data", false);
                        } else {
                            WallpaperUtils.putBooleanPref(getHostActivity(), "rotate_data", true);
                        }

                        if (responceData.meta_values.show_progress == 1) {
                            WallpaperUtils.putBooleanPref(getHostActivity(), "show_progress", true);
                        } else {
                            WallpaperUtils.putBooleanPref(getHostActivity(), "show_progress", false);
                        }

                        // AdHelper.loadAds runs only when reload_ad_view is not 1.
                        if (responceData.meta_values.reload_ad_view == 1) {
                            WallpaperUtils.putBooleanPref(getHostActivity(), "reload_ad_view", true);
                        } else {
                            WallpaperUtils.putBooleanPref(getHostActivity(), "reload_ad_view", false);
                            AdHelper.loadAds(getHostActivity());
                        }

                        // Each position string is parsed with Integer.parseInt. A non-numeric
                        // value throws NumberFormatException into the outer catch, which skips the
                        // later positions, show_ad_after_days and the update check. Null or empty
                        // values fall back to 7, 5, 3 and 0, matching the first-launch defaults.
                        if (responceData.meta_values.interstitial_position != null && responceData.meta_values.interstitial_position.length() > 0) {
                            WallpaperUtils.putIntPref(getHostActivity(), "interstitial_position", Integer.parseInt(responceData.meta_values.interstitial_position));
                        } else {
                            WallpaperUtils.putIntPref(getHostActivity(), "interstitial_position", 7);
                        }

                        if (responceData.meta_values.direct_position != null && responceData.meta_values.direct_position.length() > 0) {
                            WallpaperUtils.putIntPref(getHostActivity(), "direct_position", Integer.parseInt(responceData.meta_values.direct_position));
                        } else {
                            WallpaperUtils.putIntPref(getHostActivity(), "direct_position", 5);
                        }

                        if (responceData.meta_values.rotate_position != null && responceData.meta_values.rotate_position.length() > 0) {
                            WallpaperUtils.putIntPref(getHostActivity(), "rotate_position", Integer.parseInt(responceData.meta_values.rotate_position));
                        } else {
                            WallpaperUtils.putIntPref(getHostActivity(), "rotate_position", 3);
                        }

                        if (responceData.meta_values.show_ad_after_days != null && responceData.meta_values.show_ad_after_days.length() > 0) {
                            WallpaperUtils.putIntPref(getHostActivity(), "show_ad_after_days", Integer.parseInt(responceData.meta_values.show_ad_after_days));
                        } else {
                            WallpaperUtils.putIntPref(getHostActivity(), "show_ad_after_days", 0);
                        }

                        int update_app_type = responceData.meta_values.update_app;
                        updateAppType = update_app_type;
                        String update_url = responceData.meta_values.update_url;
                        updateUrl = update_url;
                        WallpaperUtils.putIntPref(getHostActivity(), "update_app", updateAppType);
                        WallpaperUtils.putStringPref(getHostActivity(), "update_url", updateUrl);

                        int app_version_code = responceData.meta_values.current_version_code;
                        // The update prompt is considered only for types 1 and 2 and only when the
                        // server's version code is higher than the installed one. Example: 25
                        // against 24 proceeds, while 24 against 24 does nothing.
                        if (update_app_type == 1 || update_app_type == 2) {
                            if (app_version_code > WallpaperUtils.getVersionCode(getHostActivity())) {
                                // Once the dashboard is open, the raw response is sent after 4000
                                // ms as a local broadcast with action packageName +
                                // ".UPDATE_ACTION" and extra key packageName + ".SPLASH_DATA", for
                                // a receiver registered for that action.
                                if (dashboardOpened) {
                                    try {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ErrorReporter.logDebug(logTag, "UpdateAppData Call:" + responceString);
                                                    Bundle localBundle = new Bundle();
                                                    localBundle.putString(getHostActivity().getPackageName() + ".SPLASH_DATA", responceString);
                                                    Intent localIntent = new Intent();
                                                    localIntent.setAction(getHostActivity().getPackageName() + ".UPDATE_ACTION");
                                                    localIntent.putExtras(localBundle);
                                                    LocalBroadcastManager.getInstance(getHostActivity()).sendBroadcast(localIntent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 4000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A mandatory update closes the app from its dialog, so the
                                    // pending dashboard start must not dismiss it.
                                    if (update_app_type == 2)
                                        handler2.removeCallbacks(startAppRunnable);
                                    // The static flag and the "isshowupdateDialog" preference are
                                    // set before the dialog is shown, for both update types.
                                    isUpdateDialogShown = true;
                                    WallpaperUtils.putBooleanPref(getHostActivity(), "isshowupdateDialog", isUpdateDialogShown);
                                    dialogManager.showUpdateApkDialog(getHostActivity(), update_app_type, update_url);
                                }
                            }
                        }
                    } else if (responceData != null && responceData.statuscode == 3) {
                        // Status 3 marks the account disabled and cancels all three runnables on
                        // handler2, so no pending fetch, log or dashboard start runs from this
                        // splash afterwards.
                        WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAccountKey, true);
                        handler2.removeCallbacks(logStateRunnable);
                        handler2.removeCallbacks(internetCheckRunnable);
                        handler2.removeCallbacks(startAppRunnable);
                        // The same delayed local broadcast as in the update branch tells an open
                        // dashboard about the disabled account; on the splash, a message dialog is
                        // shown instead.
                        if (dashboardOpened) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ErrorReporter.logDebug(logTag, "UpdateAppData Call:" + responceString);
                                            Bundle localBundle = new Bundle();
                                            localBundle.putString(getHostActivity().getPackageName() + ".SPLASH_DATA", responceString);
                                            Intent localIntent = new Intent();
                                            localIntent.setAction(getHostActivity().getPackageName() + ".UPDATE_ACTION");
                                            localIntent.putExtras(localBundle);
                                            LocalBroadcastManager.getInstance(getHostActivity()).sendBroadcast(localIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 4000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            dialogManager.showMessageDialog(getHostActivity(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            ErrorReporter.logDebug(logTag, "error:" + error.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only logs the open and rate counts; the comparison of app_open_count with rate_us_count
     * changes no state. It is cancelled on handler2 in the status 3 branch.
     */
    Runnable logStateRunnable = new Runnable() {
        @Override
        public void run() {
            ErrorReporter.logDebug(logTag, "----Open 0:- " + WallpaperUtils.getIntPref(getHostActivity(), "app_open_count", 0));
            ErrorReporter.logDebug(logTag, "----Rate 0:- " + WallpaperUtils.getIntPref(getHostActivity(), "rate_us_count", 0));
            int rate_us_count = WallpaperUtils.getIntPref(getHostActivity(), "rate_us_count", 0);
            if (rate_us_count != -1) {
                if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                    int app_open_count = WallpaperUtils.getIntPref(getHostActivity(), "app_open_count", 0);
                    if (app_open_count >= rate_us_count) {
                        ErrorReporter.logDebug(logTag, "----Open 2:- " + WallpaperUtils.getIntPref(getHostActivity(), "app_open_count", 0));
                        ErrorReporter.logDebug(logTag, "----Rate 2:- " + WallpaperUtils.getIntPref(getHostActivity(), "rate_us_count", 0));
                    }
                }
            } else {
                ErrorReporter.logDebug(logTag, "----Open 1:- " + WallpaperUtils.getIntPref(getHostActivity(), "app_open_count", 0));
                ErrorReporter.logDebug(logTag, "----Rate 1:- " + WallpaperUtils.getIntPref(getHostActivity(), "rate_us_count", 0));
            }
        }
    };
}
