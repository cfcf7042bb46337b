package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.android.crash.AppConstants;
import com.android.crash.ShareHelper;
import com.flowers.free.hd.wallpaper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

/** The launch: splash, server settings, the dialogs the splash shows, the dashboard start. */
public class LaunchTest extends HostedTestBase {

    /**
     * The package-named preference file, which is where the asserts read the app's stored settings
     * and counters from.
     */
    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Appends lines to the server's settings; a later line overrides an earlier one. */
    private void settings(String... lines) throws Exception {
        // Appending keeps the server's original lines, and each later call's lines come after the
        // earlier ones. The leading newline stops the first new line joining a last line that has
        // no line end.
        Files.write(new File(serverDir, "settings.properties").toPath(),
                ("\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    private static SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Launches the splash and lets its settings fetch (sent at 2 s) come back while the clock
     * stands still, so the reply reaches the splash before the 3 s dashboard start.
     */
    private static SplashActivity launchAndFetch() throws Exception {
        // A stored date is replaced by a dash so the loop below sees a change even if the reply
        // stores the same date as before. An empty value is left as it is, since any stored date
        // differs from it.
        if (!prefs().getString("LAST_META_DATE", "").isEmpty()) {
            prefs().edit().putString("LAST_META_DATE", "-").commit();
        }
        String before = prefs().getString("LAST_META_DATE", "");
        SplashActivity splash = launch();
        // Only 2 s of the paused clock pass here. The later idle() calls run due tasks without
        // moving the clock, so the 3 s dashboard start stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The reply arrives off the main looper's clock, so the loop sleeps 10 ms between idles
        // and fails after 1000 rounds, about ten seconds of sleeping.
        for (int i = 0; before.equals(prefs().getString("LAST_META_DATE", "")); i++) {
            assertTrue("no settings reply", i < 1000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    /**
     * Idling after the click runs whatever the button's handler posted to the main looper before
     * the test checks its effect.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashStoresTheServerSettingsAndOpensTheDashboard() throws Exception {
        startServer();
        settings("admob_banner=srv-banner", "google_ad_ratio=30", "facebook_ad_ratio=70");
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The User_Agent preference is already there before any splash is built, so it is set when
        // the application starts.
        assertTrue(prefs().getString("User_Agent", "").endsWith("(1;1.0)"));

        SplashActivity splash = launchAndFetch();
        assertEquals("#424242", prefs().getString("APP_COLOR_THEME", ""));
        assertEquals("srv-banner", prefs().getString(AppConstants.bannerIdKey, ""));
        assertEquals(30, prefs().getInt("google_ad_ratio", 0));
        assertEquals(70, prefs().getInt("facebook_ad_ratio", 0));
        // The clock stands at 2 s after the fetch, short of the 3 s start, so nothing has been
        // started yet.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        Host.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        IntentForResult dashboard = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(DashboardActivity.class.getName(), dashboard.intent.getComponent().getClassName());
        // The dashboard is started for a result. The splash stays open until that result arrives,
        // as the isFinishing checks on either side of receiveResult show.
        assertEquals(9824, dashboard.requestCode);
        assertFalse(splash.isFinishing());
        shadowOf(splash).receiveResult(dashboard.intent, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutConnectionTheSplashOffersSettingsAndRetriesOnReturn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Null info for both network types makes the splash see no connection; the originals are
        // kept so the network can be restored later.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        SplashActivity cancelled = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cancelled.getString(R.string.connection_title), shadowOf(dialog).getTitle().toString());
        // The negative button of the connection dialog ends the first splash outright.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());

        SplashActivity splash = launch();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button opens system settings for a result under request code 111.
        IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        assertEquals(111, settings.requestCode);

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The network is restored before the cancelled result comes back, so the retry finds a
        // connection and goes on to the dashboard.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Host.waitUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aNewerVersionPromptsAndAMandatoryUpdateClosesOnCancel() throws Exception {
        startServer();
        // A current_version_code of 2 makes the splash show the update prompt. With update_app=1
        // the prompt is optional: cancel leaves the splash running and the dashboard still starts.
        settings("current_version_code=2", "update_app=1");
        SplashActivity optional = launchAndFetch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(optional.getString(R.string.app_update_title), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(optional.isFinishing());
        Host.waitUntil(() -> shadowOf(optional).getNextStartedActivity() != null);

        // The appended update_app=2 overrides the earlier 1, while current_version_code=2 still
        // stands.
        settings("update_app=2");
        SplashActivity mandatory = launchAndFetch();
        // The splash delay passes: a mandatory prompt stays and the dashboard does not open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(mandatory).peekNextStartedActivity());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(mandatory.isFinishing());
    }

    @Test
    public void updateWithoutAnUpdateUrlOpensTheStorePage() throws Exception {
        startServer();
        // An empty update_url makes the positive button open the market details URI for this
        // package instead.
        settings("current_version_code=2", "update_app=1", "update_url=");
        SplashActivity splash = launchAndFetch();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + splash.getPackageName(), store.getDataString());
    }

    @Test
    public void aDisabledServiceShowsItsMessageAndOkClosesTheSplash() throws Exception {
        startServer();
        // statuscode=3 makes the splash store disableAccountKey as true and show the
        // no_service_available message.
        settings("statuscode=3");
        SplashActivity splash = launchAndFetch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.no_service_available), shadowOf(dialog).getMessage().toString());
        assertTrue(prefs().getBoolean(AppConstants.disableAccountKey, false));
        // The clock moves past the 3 s start to check that the dialog holds back the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anEditedSettingsFileChangesTheNextStartUnlessItsStatusIsUnknown() throws Exception {
        startServer();
        settings("google_ad_ratio=40");
        launchAndFetch();
        assertEquals(40, prefs().getInt("google_ad_ratio", 0));

        settings("google_ad_ratio=70");
        launchAndFetch();
        assertEquals(70, prefs().getInt("google_ad_ratio", 0));

        // With statuscode=5 the reply's values are not applied. The ratio stays at 70 and
        // disableAdKey keeps a stored false; the default of true would show up if the key were
        // missing.
        settings("statuscode=5", "google_ad_ratio=10", "disabled_ad=1");
        launchAndFetch();
        assertEquals(70, prefs().getInt("google_ad_ratio", 0));
        assertFalse(prefs().getBoolean(AppConstants.disableAdKey, true));
    }

    @Test
    public void aStatus2ReplyAppliesItsSettingsByTheRules() throws Exception {
        startServer();
        // Empty position values go with stored values of 9, 8, 6 and 4. The asserts expect 7, 5, 3
        // and 0 after the reply, so the stored numbers are not kept. The server's rate_us_count of
        // 9 does not replace the stored -1.
        settings("statuscode=2", "disabled_ad=1", "rotate_data=1", "rate_us_count=9", "interstitial_position=",
                "direct_position=", "rotate_position=", "show_ad_after_days=");
        prefs().edit().putString("LAST_META_DATE", "-").putInt("rate_us_count", -1).putInt("interstitial_position", 9).putInt("direct_position", 8)
                .putInt("rotate_position", 6).putInt("show_ad_after_days", 4).commit();
        launchAndFetch();
        assertTrue(prefs().getBoolean(AppConstants.disableAdKey, false));
        // rotate_data=1 from the server still leaves the stored rotate_data false, while
        // disabled_ad=1 turns the ad-disable flag on.
        assertFalse(prefs().getBoolean("rotate_data", true));
        assertEquals(-1, prefs().getInt("rate_us_count", 0));
        assertEquals(7, prefs().getInt("interstitial_position", 0));
        assertEquals(5, prefs().getInt("direct_position", 0));
        assertEquals(3, prefs().getInt("rotate_position", 0));
        assertEquals(0, prefs().getInt("show_ad_after_days", -1));
    }

    @Test
    public void aFacebookOnlyRatioWithoutFacebookIdsFallsBackToGoogle() throws Exception {
        startServer();
        settings("google_ad_ratio=0", "facebook_ad_ratio=100", "fb_interstitial=");
        ShareHelper.fbInterstitialAdUnitId = ""; // as in a fresh process: no earlier reply gave one
        // With no Facebook interstitial id, the 0/100 Google/Facebook split from the server is
        // stored turned round as 100/0.
        launchAndFetch();
        assertEquals(100, prefs().getInt("google_ad_ratio", 0));
        assertEquals(0, prefs().getInt("facebook_ad_ratio", -1));
    }
}
