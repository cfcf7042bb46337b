/*
 * Tests the wallpaper details screen against a local HTTP server whose catalog and settings files
 * the tests rewrite between clicks. openFromDashboard opens the screen by tapping a dashboard cell
 * once the first page of twelve has loaded. shownId works out which wallpaper is on screen by
 * finding the shown bitmap in the image loader's memory cache, and awaitShown polls on that. The
 * checks also read the app's preferences and the MyApplication image list, which the screen fills
 * as it fetches more pages.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.crash.AppConstants;
import com.android.crash.WallpaperUtils;
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.flowers.free.hd.wallpaper.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The details screen: full image, pinch zoom, next/previous with paging, the page reply rules. */
public class DetailsTest extends HostedTestBase {
    /**
     * The application context used to read and write preferences. The screen under test writes to
     * the same preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Cell positions are zero-based and map to wallpaper ids from 1001: position 11 shows 1012 and
     * position 10 shows 1011.
     */
    private ImageDetailsActivity openFromDashboard(int position) throws Exception {
        startServer();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        GridView grid = dashboard.findViewById(R.id.grid_wallpapers);
        // Taps are only made once the adapter holds the whole first page.
        Host.waitUntil(() -> grid.getAdapter().getCount() == 12);
        // Passes a null view with the position used as both position and row id, which is enough
        // for the grid's click listener.
        grid.performItemClick(null, position, position);
        Host.waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        // startNext fails unless the intent the dashboard started names ImageDetailsActivity.
        return Host.startNext(dashboard, ImageDetailsActivity.class).get();
    }

    /** The id of the wallpaper a view shows, from the loader's cache key of its bitmap. */
    private static String shownId(ImageView view) {
        // Any drawable that is not a BitmapDrawable, or no drawable at all, gives a null bitmap,
        // so the loop finds nothing.
        Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        for (String key : cache.keys()) {
            // Compares by reference, so the view must hold the very instance the loader cached. An
            // equal copy would not match.
            if (shown != null && cache.get(key) == shown) {
                // Keeps only the digits after "id=" in the cache key: a key ending in
                // "images?id=1012" gives "1012". A key with no such part would come back whole.
                return key.replaceAll(".*id=(\\d+).*", "$1");
            }
        }
        // Null means nothing from the cache is shown, which the failed-request check relies on.
        return null;
    }

    /** Waits until the view shows the wallpaper and the actions are enabled again. */
    private static void awaitShown(ImageDetailsActivity details, int viewId, String id) throws Exception {
        ImageView view = details.findViewById(viewId);
        try {
            // Both conditions must hold in the same poll, so a bitmap shown while the actions are
            // still disabled does not count.
            Host.waitUntil(() -> id.equals(shownId(view)) && details.findViewById(R.id.frmDownload).isEnabled());
        } catch (AssertionError e) {
            // Replaces the bare timeout with the id last seen, to show which wallpaper was shown
            // instead.
            throw new AssertionError("expected wallpaper " + id + " but shown " + shownId(view));
        }
    }

    private static float shownWidth(ImageView view) {
        // Maps the drawable's own bounds through the view's image matrix, giving its on-screen
        // size: a 500-pixel-wide bitmap scaled by 2 measures 1000.
        RectF rect = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        return rect.width();
    }

    /** Two fingers half apart left and right of the view's centre. */
    private static MotionEvent fingers(int action, View view, float half) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            // Finger 0 sits half to the left of the centre and finger 1 half to the right: in a
            // 480-wide view with half 40 they land at x 200 and 280.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -half : half);
            coords[i].y = view.getHeight() / 2f;
        }
        // Builds a two-pointer touchscreen event with no meta or button state and a precision of
        // 1.
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    // Job 6: the full image CENTER_CROP, pinch zoom, next/previous with paging and ad counters, offline.
    @Test
    public void fullImageZoomsAndPagesOnFromTheServer() throws Exception {
        // Opens the last cell of the first page, so the next step past it needs a new page.
        ImageDetailsActivity details = openFromDashboard(11);
        ImageView photo = details.findViewById(R.id.imgFullPhoto);
        awaitShown(details, R.id.imgFullPhoto, "1012");
        // A square wallpaper in a portrait view is as wide as the view is high.
        float fitted = shownWidth(photo);
        // Center-crop scales the square by view height over its side, so its shown width equals
        // the view height, within one pixel.
        assertEquals(photo.getHeight(), fitted, 1);
        // The first finger goes down exactly where finger 0 of fingers(..., 40) will be, so the
        // pinch starts with no jump.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, photo.getWidth() / 2f - 40, photo.getHeight() / 2f, 0));
        // Sets pointer index 1 in the action bits, so the second finger joins as a pointer-down.
        photo.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), photo, 40));
        // Spreads the fingers from 80 pixels apart to 300 in eleven moves, a ratio of 3.75, well
        // above the 1.5 the check needs.
        for (int half = 50; half <= 150; half += 10) {
            photo.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, photo, half));
        }
        assertTrue(shownWidth(photo) > fitted * 1.5f);

        // The counters move once the banner is up.
        Host.waitUntil(() -> ((ViewGroup) details.findViewById(R.id.adLayout)).getChildCount() > 0);
        // Baselines are read only after the banner is up, so the two clicks below account for the
        // whole change.
        int progress = WallpaperUtils.getIntPref(app, "ad_counter_progress", 0);
        int rotate = WallpaperUtils.getIntPref(app, "rotate_ad_counter", 0);
        details.findViewById(R.id.frm_next).performClick();
        awaitShown(details, R.id.imgFullPhoto, "1013");
        MyApplication application = (MyApplication) details.getApplication();
        // Stepping past index 11 fetched the second page of twelve. Its first entry, at index 12,
        // is the Orchid wallpaper with id 1013.
        assertEquals(24, application.getImageDataList().size());
        assertEquals("Orchid", application.getImageDataList().get(12).file);
        details.findViewById(R.id.frm_previous).performClick();
        awaitShown(details, R.id.imgFullPhoto, "1012");
        // Next and previous each advance both counters by one, hence the +2 on each.
        assertEquals(progress + 2, WallpaperUtils.getIntPref(app, "ad_counter_progress", 0));
        assertEquals(rotate + 2, WallpaperUtils.getIntPref(app, "rotate_ad_counter", 0));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the mobile and wifi network info makes the screen see no connection, so
        // next shows the settings dialog instead of loading.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        details.findViewById(R.id.frm_next).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(details.getString(R.string.btn_settings), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(details.getString(R.string.btn_cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    // Rules: the page reply for each status code, asked for by next at the end of the loaded list.
    @Test
    public void pageRepliesFollowTheirStatusCode() throws Exception {
        ImageDetailsActivity details = openFromDashboard(11);
        View next = details.findViewById(R.id.frm_next);
        MyApplication application = (MyApplication) details.getApplication();
        File catalog = new File(serverDir, "catalog.txt");
        // The untouched catalog lines, kept so the file can be restored and extended later.
        List<String> all = Files.readAllLines(catalog.toPath());
        awaitShown(details, R.id.imgFullPhoto, "1012");

        // 0 (the server has no more): a toast, and the step is undone, so previous shows the 11th.
        Files.write(catalog.toPath(), all.subList(0, all.size() - 18));
        next.performClick();
        Host.waitUntil(() -> details.getString(R.string.No_images_found).equals(ShadowToast.getTextOfLatestToast()));
        details.findViewById(R.id.frm_previous).performClick();
        // Previous from 1012 lands on 1011 only if the failed step left the index at 11. Had it
        // stayed advanced, previous would return to 1012.
        awaitShown(details, R.id.imgFullPhoto, "1011");
        next.performClick();
        awaitShown(details, R.id.imgFullPhoto, "1012");

        // A failed request (here the server's 404) undoes the step as well.
        String serverUrl = WallpaperUtils.getStringPref(app, "server_url", "");
        // The screen reads the URL preference for each request, so changing it here redirects the
        // next page fetch.
        WallpaperUtils.putStringPref(app, "server_url", serverUrl + "missing/");
        next.performClick();
        // Waits for the failed step to settle: no cached wallpaper on screen and the actions
        // enabled again.
        Host.waitUntil(() -> shownId(details.findViewById(R.id.imgFullPhoto)) == null
                && details.findViewById(R.id.frmDownload).isEnabled());
        // Restores the real URL before the next step so later fetches succeed.
        WallpaperUtils.putStringPref(app, "server_url", serverUrl);
        details.findViewById(R.id.frm_previous).performClick();
        awaitShown(details, R.id.imgFullPhoto, "1011");
        next.performClick();
        awaitShown(details, R.id.imgFullPhoto, "1012");

        // 2 (ads off for this user): the next page is added and ads are turned off.
        List<String> more = new ArrayList<>(all);
        // Twelve more entries in the catalog's id|name|colour format, so the catalog reaches past
        // every page this test asks for.
        for (int id = 2001; id <= 2012; id++) {
            more.add(id + "|Extra " + id + "|#123456");
        }
        Files.write(catalog.toPath(), more);
        File settings = new File(serverDir, "settings.properties");
        // The server reads this file on each request, so rewriting it changes the next reply.
        Files.write(settings.toPath(), "disabled_ad=1\n".getBytes());
        next.performClick();
        // The list growing from 12 to 24 shows the page was added even with this reply.
        Host.waitUntil(() -> application.getImageDataList().size() == 24);
        assertTrue(WallpaperUtils.getBooleanPref(app, AppConstants.disableAdKey, false));

        // 1: the page after is added and ads are on again.
        Files.write(settings.toPath(), "statuscode=1\n".getBytes());
        // Twelve clicks move from index 12 to 24, the first slot of the third page, which triggers
        // the next fetch.
        for (int i = 12; i < 24; i++) {
            next.performClick();
        }
        Host.waitUntil(() -> application.getImageDataList().size() == 36);
        // The default is true, so a pass means false was actually stored.
        assertFalse(WallpaperUtils.getBooleanPref(app, AppConstants.disableAdKey, true));

        // 3: the account is disabled and the no-service message's OK closes the screen.
        Files.write(settings.toPath(), "statuscode=3\n".getBytes());
        // Twelve more clicks reach index 36 and ask for the fourth page.
        for (int i = 24; i < 36; i++) {
            next.performClick();
        }
        // The reply arrives after the click returns, so the dialog is waited for rather than read
        // at once.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(details.getString(R.string.no_service_available), shadowOf(dialog).getMessage().toString());
        // The default is false, so a pass means the account flag was stored as true.
        assertTrue(WallpaperUtils.getBooleanPref(app, AppConstants.disableAccountKey, false));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(details::isFinishing);
    }

    // At image quality 0 the shown bitmap is saved; stepping on while it saves keeps that bitmap.
    @Test
    public void savingTheShownBitmapSurvivesSteppingOn() throws Exception {
        // Granting storage first lets the save run without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Position 10 opens wallpaper 1011, so stepping on still has a next wallpaper on the
        // loaded page.
        ImageDetailsActivity details = openFromDashboard(10);
        // Set once the screen has asked for its image, so it keeps the loaded bitmap.
        WallpaperUtils.putIntPref(app, "image_quality_frequency", 0);
        awaitShown(details, R.id.imgFullPhoto, "1011");
        // Download and next are clicked back to back, so the save overlaps the load of the
        // following wallpaper and must still write 1011.
        details.findViewById(R.id.frmDownload).performClick();
        details.findViewById(R.id.frm_next).performClick();
        String success = details.getString(R.string.Downloaded_successfully);
        Host.waitUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        // The saved name is the folder name, the id and the wallpaper's name, joined with
        // underscores.
        File saved = new File(Environment.getExternalStorageDirectory(), "Flowers Wallpaper/Flowers Wallpaper_1011_Daisy Meadow.jpg");
        // A missing file also has length 0, so this checks both that the file exists and that it
        // is non-empty.
        assertTrue(saved.length() > 0);
    }

    // The last wallpaper is reached with next and shown; a rotation shows it in the landscape view.
    @Test
    public void lastWallpaperShowsAndSurvivesRotation() throws Exception {
        startServer();
        // The list as the dashboard keeps it, here all thirty wallpapers.
        String url = WallpaperUtils.getStringPref(app, "server_url", "") + "images?count=30";
        // Fetches all thirty wallpapers straight from the server and keeps the imageData list of
        // the parsed Category, as the dashboard would.
        ArrayList<ImageData> list = new Gson().fromJson(new InputStreamReader(new URL(url).openStream()), Category.class).imageData;
        ((MyApplication) app).setImageDataList(list);
        ((MyApplication) app).setTotalCount(30);
        // start and total are passed as strings. Index 28 holds id 1029.
        Intent intent = new Intent(app, ImageDetailsActivity.class).putExtra("Category", new Gson().toJson(list.get(28)))
                .putExtra("start", "28").putExtra("total", "30").putExtra("isHandleimage", false);
        ActivityController<ImageDetailsActivity> controller = Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup();
        ImageDetailsActivity details = controller.get();
        awaitShown(details, R.id.imgFullPhoto, "1029");
        // Next moves to index 29, the last, without any page fetch.
        details.findViewById(R.id.frm_next).performClick();
        awaitShown(details, R.id.imgFullPhoto, "1030");

        Configuration land = new Configuration(details.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Only the orientation differs from the current configuration.
        controller.configurationChange(land);
        awaitShown(details, R.id.imgFullPhoto_land, "1030");
        // After rotation the portrait image view is hidden and the landscape one shows the
        // wallpaper.
        assertEquals(View.GONE, details.findViewById(R.id.imgFullPhoto).getVisibility());
    }
}
