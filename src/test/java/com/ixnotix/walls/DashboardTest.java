/*
 * Drives the dashboard against the local server. It covers the first page of the grid, opening a
 * wallpaper's details, the three screen buttons, the splash's late settings reply, pick mode and
 * the back-to-exit dialog. launchThroughSplash starts the app as the launcher would, waits for the
 * splash to store its settings and start the next screen, and then starts the dashboard. It keeps
 * the splash so tests can refetch settings or hand it the dashboard's result. loaded blocks until
 * the grid adapter has items, and tap waits for and consumes the next started activity.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.crash.WallpaperUtils;
import com.android.objects.ImageData;
import com.flowers.free.hd.wallpaper.R;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/** The dashboard: browsing, opening a wallpaper, the splash's late reply, pick mode and exit. */
public class DashboardTest extends HostedTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by launchThroughSplash, so only tests that launch through the splash may use it.
     */
    private SplashActivity splash;

    /** Starts the app from its launcher entry; the splash opens the dashboard after its settings reply. */
    private DashboardActivity launchThroughSplash() throws Exception {
        startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Waits for both conditions: the settings reply stored under LAST_META_DATE, and the
        // splash having started its next activity.
        Host.waitUntil(() -> !WallpaperUtils.getStringPref(app, "LAST_META_DATE", "").isEmpty()
                && shadowOf(splash).peekNextStartedActivity() != null);
        return loaded(Host.startNext(splash, DashboardActivity.class).get());
    }

    private static DashboardActivity loaded(DashboardActivity dashboard) throws Exception {
        GridView grid = dashboard.findViewById(R.id.grid_wallpapers);
        Host.waitUntil(() -> grid.getAdapter().getCount() > 0);
        return dashboard;
    }

    private static Intent tap(DashboardActivity dashboard, int position) throws Exception {
        GridView grid = dashboard.findViewById(R.id.grid_wallpapers);
        // No view is passed, and the position doubles as the row id.
        grid.performItemClick(null, position, position);
        Host.waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** Waits for a shown dialog with the given message and returns it. */
    private static AlertDialog awaitDialog(String message) throws Exception {
        // Matches on the message so an older dialog still marked as latest is skipped.
        // String.valueOf turns the CharSequence message into a String for the comparison.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Context ownerOf(AlertDialog dialog) {
        Context context = dialog.getContext();
        // Unwraps ContextWrapper layers until it reaches an Activity. A context that is neither
        // throws ClassCastException.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    // Job 5: the first page in the grid and in MyApplication, a tap opens the details, the three controls.
    @Test
    public void browseOpensWallpaperAndScreens() throws Exception {
        startServer();
        DashboardActivity dashboard = loaded(Robolectric.buildActivity(DashboardActivity.class).setup().get());
        GridView grid = dashboard.findViewById(R.id.grid_wallpapers);
        // The first page holds 12 of 30 items, and cells 0, 2 and 11 are checked for their titles.
        assertEquals(12, grid.getAdapter().getCount());
        String[] titles = {"Red Rose", "Yellow Tulip", "Lotus Pond"};
        int[] cells = {0, 2, 11};
        for (int i = 0; i < cells.length; i++) {
            View cell = grid.getAdapter().getView(cells[i], null, grid);
            assertEquals(titles[i], ((TextView) cell.findViewById(R.id.txt_title)).getText().toString());
        }
        MyApplication application = (MyApplication) dashboard.getApplication();
        assertEquals(12, application.getImageDataList().size());
        assertEquals(30, application.getTotalCount());

        Intent details = tap(dashboard, 2);
        assertEquals(ImageDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The tapped item travels as Gson JSON in the Category extra, with its position and the
        // total as strings.
        ImageData image = new Gson().fromJson(details.getStringExtra("Category"), ImageData.class);
        assertEquals("1003", image.id);
        assertEquals("Yellow Tulip", image.file);
        assertEquals("2", details.getStringExtra("start"));
        assertEquals("30", details.getStringExtra("total"));
        // The default of true makes a missing extra fail, so outside pick mode the flag must be
        // present and false.
        assertFalse(details.getBooleanExtra("isHandleimage", true));

        int[] controls = {R.id.btn_downloads, R.id.btn_about, R.id.btn_privacy};
        Class<?>[] screens = {DownloadActivity.class, AboutUsActivity.class, PrivacyPolicy.class};
        // Each getNextStartedActivity call consumes one intent, so each button is matched to the
        // screen it opened.
        for (int i = 0; i < controls.length; i++) {
            dashboard.findViewById(controls[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // Job 3: a settings reply that arrives after the dashboard opened is handed over by local broadcast.
    @Test
    public void lateSplashReplyShowsOnDashboard() throws Exception {
        DashboardActivity dashboard = launchThroughSplash();
        File settings = new File(serverDir, "settings.properties");
        // Appends an update flag and a higher version code to the server's settings, then
        // refetches. The update dialog must be owned by the dashboard.
        Files.write(settings.toPath(), "update_app=1\ncurrent_version_code=99\n".getBytes(), StandardOpenOption.APPEND);
        splash.fetchAppData();
        assertSame(dashboard, ownerOf(awaitDialog(dashboard.getString(R.string.app_update_msg))));

        // Writing without APPEND replaces the settings with statuscode 3 alone. The dialog's
        // positive button then finishes the dashboard.
        Files.write(settings.toPath(), "statuscode=3\n".getBytes());
        splash.fetchAppData();
        AlertDialog noService = awaitDialog(dashboard.getString(R.string.no_service_available));
        noService.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(dashboard::isFinishing);
    }

    // Job 13: in pick mode, Save after a step (an interstitial is due) returns the saved path to the caller.
    @Test
    public void pickModeReturnsTheChosenPath() throws Exception {
        startServer();
        DownloadsTest.grantStorage();
        // A GET_CONTENT request for images starts the dashboard in pick mode, and the tap then
        // carries isHandleimage true.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        DashboardActivity dashboard = loaded(Robolectric.buildActivity(DashboardActivity.class, pick).setup().get());
        Intent intent = tap(dashboard, 0);
        assertTrue(intent.getBooleanExtra("isHandleimage", false));
        ImageDetailsActivity details = Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
        // The download button is only enabled once the current image is ready, so the test waits
        // for it before and after the step.
        Host.waitUntil(() -> details.findViewById(R.id.frmDownload).isEnabled());
        details.findViewById(R.id.frm_next).performClick();
        Host.waitUntil(() -> details.findViewById(R.id.frmDownload).isEnabled());
        details.findViewById(R.id.frmDownload).performClick();
        Host.waitUntil(details::isFinishing);

        // The details result is delivered to the dashboard by hand. The dashboard then finishes
        // with RESULT_OK and sdcardPath. The path is that of the wallpaper reached after the step,
        // not the tapped Red Rose.
        shadowOf(dashboard).receiveResult(intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertTrue(dashboard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
        String path = new File(Environment.getExternalStorageDirectory(),
                "Flowers Wallpaper/Flowers Wallpaper_1002_White Lily.jpg").getAbsolutePath();
        assertEquals(path, shadowOf(dashboard).getResultIntent().getStringExtra("sdcardPath"));
    }

    // Job 20: back asks to exit with a banner; Cancel stays, Exit closes the dashboard and then the splash.
    @Test
    public void backAsksToExitWithBanner() throws Exception {
        DashboardActivity dashboard = launchThroughSplash();
        dashboard.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Idling the main looper lets the exit banner load into the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout banner = dialog.findViewById(R.id.exit_adLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((AdView) banner.getChildAt(0)).getChildCount() > 0);

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(dashboard.isFinishing());

        dashboard.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(dashboard::isFinishing);
        // The dashboard's result is delivered to the splash by hand, and the splash then finishes
        // too.
        shadowOf(splash).receiveResult(dashboard.getIntent(), shadowOf(dashboard).getResultCode(), shadowOf(dashboard).getResultIntent());
        assertTrue(splash.isFinishing());
    }
}
