/*
 * Tests the Downloads grid and its full-screen viewer against JPEG files written straight into
 * external storage. save gives each file a modification time that rises with its number, so
 * newest-first order is descending n. cell and page read what the grid shows, and tap opens the
 * viewer for a cell. Viewer results are handed back with receiveResult, since Robolectric does not
 * deliver them.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.android.crash.AppConstants;
import com.android.objects.ImageData;
import com.flowers.free.hd.wallpaper.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadsTest extends HostedTestBase {

    /** Six-digit ids: no other file name or storage path contains one. */
    static String id(int n) {
        // id(1) is 700001 and id(24) is 700024.
        return String.valueOf(700000 + n);
    }

    static File saved(int n) {
        // Builds the path under AppConstants.externalStoragePath as it stands at call time, with a
        // fixed name part.
        return new File(AppConstants.externalStoragePath, "Flowers Wallpaper/Flowers Wallpaper_" + id(n) + "_Rose.jpg");
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Grants storage and saves wallpapers first..last as small JPEGs, each newer than the one before. */
    static void save(int first, int last) throws Exception {
        grantStorage();
        // One small 8×8 bitmap is compressed into every file.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565);
        for (int n = first; n <= last; n++) {
            File file = saved(n);
            // Creates the folder on the first pass; later calls find it present and change
            // nothing.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Each file is one second newer than the one numbered before it.
            file.setLastModified(1600000000000L + n * 1000L);
        }
    }

    static String cell(Activity grid, int viewId) {
        // An empty cell has a null tag and reads as null.
        ImageData data = (ImageData) grid.findViewById(viewId).getTag();
        return data == null ? null : data.id;
    }

    static String page(Activity grid) {
        return ((TextView) grid.findViewById(R.id.txt_page)).getText().toString();
    }

    /** The intent inside the last chooser started. */
    static Intent chosen(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // chooser started. The chooser carries the real intent as its EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Runs the work the click posted to the main looper, so its effects are visible on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DownloadActivity openDownloads(Intent intent) throws Exception {
        DownloadActivity grid = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        // The grid fills in asynchronously, so the first cell is waited for.
        Host.waitUntil(() -> cell(grid, R.id.image01) != null);
        return grid;
    }

    /** Taps a cell and starts the viewer once it is asked for. */
    static ImageViewActivity tap(DownloadActivity grid, int viewId) throws Exception {
        grid.findViewById(viewId).performClick();
        Host.waitUntil(() -> shadowOf(grid).peekNextStartedActivity() != null);
        return Host.startNext(grid, ImageViewActivity.class).get();
    }

    @Test
    public void downloadsShowSavedWallpapersTwelveAPageNewestFirst() throws Exception {
        // The grid is opened with no files yet, so the no-media view must show.
        grantStorage();
        DownloadActivity empty = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Host.waitUntil(() -> empty.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);

        // Thirteen files give page one wallpapers 13 down to 2 and page two wallpaper 1.
        save(1, 13);
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).create();
        // Holds the thumbnail loads, as slow storage would.
        ImageLoader.getInstance().pause();
        DownloadActivity grid = controller.start().resume().visible().get();
        Host.waitUntil(() -> cell(grid, R.id.image01) != null);
        assertEquals("Downloads", ((Toolbar) grid.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(id(13), cell(grid, R.id.image01));
        assertEquals(id(2), cell(grid, R.id.image12));
        View spinner = grid.findViewById(R.id.progressBar12);
        // The spinner stays visible while its thumbnail is held.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        ImageLoader.getInstance().resume();
        Host.waitUntil(() -> spinner.getVisibility() == View.GONE);
        // -1 means the drawable was not built from a resource, so it is the decoded thumbnail and
        // not a placeholder.
        assertEquals(-1, shadowOf(((ImageView) grid.findViewById(R.id.image12)).getDrawable()).getCreatedFromResId());

        click(grid, R.id.frm_next);
        assertEquals("2", page(grid));
        assertEquals(id(1), cell(grid, R.id.image01));
        // The second page holds a single wallpaper, so its second cell is empty.
        assertNull(cell(grid, R.id.image02));
        // Deleting the only wallpaper of the last page in the viewer steps the grid back a page.
        ImageViewActivity viewer = tap(grid, R.id.image01);
        click(viewer, R.id.frmDownload);
        viewer.onBackPressed();
        // Hands the viewer's result to the grid with no data intent, as Android would on return.
        shadowOf(grid).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", page(grid));
        assertEquals(id(13), cell(grid, R.id.image01));
    }

    @Test
    public void viewerMovesSharesSetsAndDeletesSavedWallpapers() throws Exception {
        save(1, 4);
        // The viewer follows the grid order 4, 3, 2, 1, so the third cell opens wallpaper 2 and
        // next reaches 1.
        ImageViewActivity viewer = tap(openDownloads(new Intent()), R.id.image03);
        click(viewer, R.id.frm_next);
        click(viewer, R.id.frmShare);
        Intent share = chosen(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(saved(1).getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        click(viewer, R.id.frm_previous);
        click(viewer, R.id.frmSetAsWallpaper);
        Intent attach = chosen(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());

        // In the viewer this button deletes the shown file.
        click(viewer, R.id.frmDownload);
        assertFalse(saved(2).exists());
        assertEquals("Deleted successfully.", ShadowToast.getTextOfLatestToast());
        // Deleting the first of three shows the one after it, now first.
        click(viewer, R.id.frm_previous);
        click(viewer, R.id.frmDownload);
        assertFalse(saved(4).exists());
        click(viewer, R.id.frmShare);
        assertEquals(saved(3).getPath(), ((Uri) chosen(viewer).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        click(viewer, R.id.frmDownload);
        assertFalse(saved(3).exists());
        assertTrue(saved(1).exists());

        ConnectivityManager cm = (ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network info left, next shows a Settings/Cancel dialog instead of moving.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        click(viewer, R.id.frm_next);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Settings", offline.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", offline.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Deleting the last remaining wallpaper finishes the viewer.
        click(viewer, R.id.frmDownload);
        assertFalse(saved(1).exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void pickModeReturnsTheChosenFileThroughTheDownloadsScreen() throws Exception {
        save(1, 1);
        // The isHandleimage extra opens the grid in pick mode, where the viewer's button picks the
        // file instead of deleting it.
        DownloadActivity grid = openDownloads(new Intent().putExtra("isHandleimage", true));
        ImageViewActivity viewer = tap(grid, R.id.image01);
        click(viewer, R.id.frmDownload);
        assertTrue(viewer.isFinishing());
        // Hands the viewer's result intent to the grid, which finishes with it.
        shadowOf(grid).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        // The picked file comes back as its absolute path in the sdcardPath extra.
        assertEquals(saved(1).getAbsolutePath(), shadowOf(grid).getResultIntent().getStringExtra("sdcardPath"));
    }

    @Test
    public void exactlyTwoFullPagesStopAtTheSecond() throws Exception {
        // Twenty-four files fill exactly two pages, with 24 to 13 on the first and 12 to 1 on the
        // second.
        save(1, 24);
        DownloadActivity grid = openDownloads(new Intent());
        click(grid, R.id.frm_next);
        assertEquals(id(12), cell(grid, R.id.image01));
        assertEquals(id(1), cell(grid, R.id.image12));
        // On the last full page next stays put, because no third page exists.
        click(grid, R.id.frm_next);
        assertEquals(id(12), cell(grid, R.id.image01));
        click(grid, R.id.frm_previous);
        assertEquals(id(24), cell(grid, R.id.image01));
    }
}
