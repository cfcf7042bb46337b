package com.ixnotix.walls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.crash.AppConstants;
import com.android.crash.WallpaperUtils;
import com.android.download.DownloadingProgressDialog;
import com.android.objects.ImageData;
import com.android.urls.ImageUrls;
import com.flowers.free.hd.wallpaper.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Saving, setting and sharing the shown wallpaper from the details screen. */
public class SaveShareTest extends HostedTestBase {

    /**
     * Both storage permissions, in the order the first request is expected to carry them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private ImageDetailsActivity activity;
    private File saved;

    @Before
    public void openDetails() throws Exception {
        startServer();
        activity = open("1001", "Red Rose");
        // The path is built from the folder name, id 1001 and title Red Rose. The tests check
        // whether this file exists and compare its bytes.
        saved = new File(Environment.getExternalStorageDirectory(),
                "Flowers Wallpaper/Flowers Wallpaper_1001_Red Rose.jpg");
    }

    /** Opens the details screen as the dashboard does and waits until its image is shown. */
    private ImageDetailsActivity open(String id, String title) throws Exception {
        ImageData image = new ImageData();
        image.id = id;
        image.file = title;
        // The extras follow the dashboard's: the image as Gson JSON under Category, start and
        // total as strings, and isHandleimage false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailsActivity.class)
                .putExtra("Category", new Gson().toJson(image))
                .putExtra("start", "0").putExtra("total", "30").putExtra("isHandleimage", false);
        ImageDetailsActivity screen = Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
        Host.waitUntil(() -> screen.findViewById(R.id.frmDownload).isEnabled());
        return screen;
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private Intent waitForChooser() throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // The chooser can start after the tap returns, once the download has finished, so its
        // arrival is waited for rather than read at once.
        Host.waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void downloadSavesServedBytesAndSecondTapDeletes() throws Exception {
        grantStorage();
        // A loaded interstitial and an ad counter preset to 4 are what the later wait for a
        // counter of 0 depends on.
        Host.waitUntil(() -> activity.interstitialAd != null && activity.interstitialAd.isLoaded());
        WallpaperUtils.putIntPref(activity, "ad_counter_progress", 4);
        tap(R.id.frmDownload);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadingProgressDialog);
        assertEquals(activity.getString(R.string.Download_image),
                ((TextView) dialog.findViewById(R.id.txt_roung_pg_title)).getText().toString());
        String success = activity.getString(R.string.Downloaded_successfully);
        Host.waitUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        WallpaperManager wm = WallpaperManager.getInstance(activity);
        ImageData image = new ImageData();
        image.id = "1001";
        // The URL uses the device's desired wallpaper height and width, so the bytes fetched here
        // are the ones served for that size.
        String url = ImageUrls.getImageUrl(activity, image, wm.getDesiredMinimumHeight(), wm.getDesiredMinimumWidth());
        try (InputStream in = new URL(url).openStream()) {
            // Byte equality shows the served file is written as received, with no re-encoding.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        // Saved at the size the device asks for, the display's.
        BufferedImage savedImage = ImageIO.read(saved);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, savedImage.getWidth());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, savedImage.getHeight());
        assertFalse(dialog.isShowing());
        // The interstitial after a download shows and closes, which resets the counters.
        Host.waitUntil(() -> WallpaperUtils.getIntPref(activity, "ad_counter_progress", -1) == 0);

        // A tap when the file already exists deletes it instead of downloading again.
        tap(R.id.frmDownload);
        assertFalse(saved.exists());
        assertEquals(activity.getString(R.string.Deleted_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsWallpaperDownloadsFirstThenOffersTheScannedImage() throws Exception {
        grantStorage();
        // With no file yet, the tap downloads first and then offers ACTION_ATTACH_DATA through a
        // chooser.
        tap(R.id.frmSetAsWallpaper);
        Intent attach = waitForChooser();
        assertTrue(saved.isFile());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The attach intent carries a content URI rather than a file path.
        assertEquals("content", attach.getData().getScheme());

        // Saved now: the chooser comes at once, with no download in between.
        tap(R.id.frmSetAsWallpaper);
        // No wait is needed here: the chooser is started within the tap because the file is
        // already saved.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertNotNull(again);
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) again.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void shareDownloadsFirstThenSendsTheSavedFile() throws Exception {
        grantStorage();
        tap(R.id.frmShare);
        // The progress dialog shows Preparing_to_share while the download runs.
        assertEquals(activity.getString(R.string.Preparing_to_share), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.txt_roung_pg_title)).getText().toString());
        Intent send = waitForChooser();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share sends a file URI of the saved path, unlike the content URI used to set the
        // wallpaper.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(saved.isFile());

        tap(R.id.frmShare);
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(saved), ((Intent) again.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void storagePermissionIsAskedThenRationaleThenSettingsAndGrantDownloads() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        tap(R.id.frmDownload);
        // With nothing granted, the first tap requests both permissions under the download request
        // code.
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertArrayEquals(STORAGE, first.requestedPermissions);
        assertEquals(AppConstants.requestCodeDownload, first.requestCode);

        PackageManager pm = activity.getPackageManager();
        // While a rationale should be shown, the tap asks again for WRITE_EXTERNAL_STORAGE alone.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        tap(R.id.frmDownload);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);

        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        tap(R.id.frmDownload);
        // Activities started by this tap are cleared, so the next started activity read afterwards
        // is the one from the dialog's positive button.
        shadow.clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(AppConstants.requestCodeAppSettings, settings.requestCode);
        // No file is written while the permission is missing.
        assertFalse(saved.exists());

        grantStorage();
        // The result is delivered by hand, as the system would after the settings visit. With both
        // entries PERMISSION_GRANTED, the pending download goes ahead.
        activity.onRequestPermissionsResult(AppConstants.requestCodeDownload, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        String success = activity.getString(R.string.Downloaded_successfully);
        Host.waitUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.isFile());
    }
}
