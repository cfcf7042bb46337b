/*
 * Runs DownloadImageTask against the base class's local HTTP server, or against a one-off chunked
 * server. Each test starts a download and waits for the listener to set result, then checks the
 * file under Flowers Wallpaper, the progress bar and the dialog. start builds the queue item,
 * clears result and executes the task. The fields result and reported are the only channel from
 * the listener back to the test.
 */
package com.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Environment;
import android.widget.ProgressBar;

import com.android.crash.WallpaperUtils;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.flowers.free.hd.wallpaper.R;
import com.ixnotix.walls.Host;
import com.ixnotix.walls.HostedTestBase;
import com.ixnotix.walls.SaveShareTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The download task's outcomes: what it reports, what it leaves on storage, what the bar shows. */
public class DownloadImageTaskTest extends HostedTestBase {
    private Activity activity;
    /**
     * Null means the listener has not reported yet, and Host.waitUntil polls for it to become
     * non-null.
     */
    private Boolean result;
    private MyQueue reported;

    @Before
    public void setUp() throws Exception {
        // Storage permissions are granted so the task can write to external storage. A plain
        // Activity hosts the task's dialog.
        startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MyQueue start(String id, String title) {
        MyQueue item = new MyQueue();
        item.photo = new ImageData();
        item.photo.id = id;
        item.photo.file = title;
        // Cleared on every start because some tests run two downloads, and each wait must see the
        // newer result.
        result = null;
        new DownloadImageTask(activity, item, Configuration.ORIENTATION_PORTRAIT, new DownloadResultListener() {
            @Override
            public void onDownloadResult(Boolean ok, MyQueue photoItem) {
                result = ok;
                reported = photoItem;
            }
        }).execute();
        return item;
    }

    /**
     * The saved path is the folder name, then the id and the title joined by underscores, with
     * .jpg.
     */
    private File saved(String id, String title) {
        return new File(Environment.getExternalStorageDirectory(),
                "Flowers Wallpaper/Flowers Wallpaper_" + id + "_" + title + ".jpg");
    }

    @Test
    public void successSavesReportsTheItemAndFillsTheBar() throws Exception {
        MyQueue item = start("1002", "White Lily");
        // The dialog is taken right after start, while it is the latest one, so its bar can be
        // checked after the task ends.
        DownloadingProgressDialog dialog = (DownloadingProgressDialog) ShadowDialog.getLatestDialog();
        Host.waitUntil(() -> result != null);
        assertTrue(result);
        assertSame(item, reported);
        assertTrue(saved("1002", "White Lily").length() > 0);
        // Success leaves the bar at 100 and the dialog dismissed.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.roung_pg_bar)).getProgress());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aReplyWithoutLengthIsSavedWhole() throws Exception {
        byte[] image = {1, 2, 3, 4, 5};
        // Port 0 on loopback gives a free port. The handler sends a length of 0, which makes the
        // reply chunked.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // 0: chunked, no Content-Length
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        chunked.start();
        try {
            // The server_url preference points the task at this server instead of the shared one.
            WallpaperUtils.putStringPref(activity, "server_url", "http://localhost:" + chunked.getAddress().getPort() + "/");
            start("1002", "White Lily");
            Host.waitUntil(() -> result != null);
            assertTrue(result);
            // All five bytes must be saved even though no length was known in advance.
            assertArrayEquals(image, Files.readAllBytes(saved("1002", "White Lily").toPath()));
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void failedRequestReportsFalseAndLeavesNoFile() throws Exception {
        // The shared server's reply for id 9999 must make the task report false and leave no file.
        start("9999", "Unknown");
        Host.waitUntil(() -> result != null);
        assertFalse(result);
        assertFalse(saved("9999", "Unknown").exists());

        // With the server stopped, the connection fails, and the listener still gets back the same
        // queue item.
        server.stop();
        MyQueue item = start("1003", "Yellow Tulip");
        Host.waitUntil(() -> result != null);
        assertFalse(result);
        assertSame(item, reported);
        assertFalse(saved("1003", "Yellow Tulip").exists());
    }

    @Test
    public void closingTheDialogCancelsAndRemovesThePartialFile() throws Exception {
        start("1004", "Purple Iris");
        File file = saved("1004", "Purple Iris");
        // Polls for up to 10 seconds in 5 ms steps until the file exists, so the close lands
        // mid-download.
        long end = System.currentTimeMillis() + 10000;
        while (!file.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(file.exists());
        // The close button cancels the task. It reports false, and the partly written file is
        // deleted.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgClose).performClick();
        Host.waitUntil(() -> result != null);
        assertFalse(result);
        assertFalse(file.exists());
    }
}
