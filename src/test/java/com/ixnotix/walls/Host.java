package com.ixnotix.walls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.crash.AppConstants;
import com.android.crash.WallpaperUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.WallpaperServer;

/** The host's part under Robolectric: storage, the server stand-in, time passing, activity starts. */
public final class Host {
    private Host() {
    }

    /** Mounted storage at the path the app's constants name, as on a device. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app reads storage through this static, so it must name the same directory
        // Robolectric mounts.
        AppConstants.externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Starts the server stand-in on a copy of its data files and points the app's setting at it. */
    public static WallpaperServer startServer(File dataDir) throws Exception {
        dataDir.mkdirs();
        // Copied fresh each start; REPLACE_EXISTING drops edits an earlier test made to the files.
        for (String name : new String[]{"settings.properties", "catalog.txt"}) {
            Files.copy(new File("stubs/server", name).toPath(), new File(dataDir, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // Port 0 lets the system pick a free port; port() reports which.
        WallpaperServer server = WallpaperServer.start(0, dataDir);
        WallpaperUtils.putStringPref(RuntimeEnvironment.getApplication(), "server_url",
                "http://localhost:" + server.port() + "/");
        return server;
    }

    /** Lets the main looper and the clock run until the condition holds (ten seconds at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit, as loader and HTTP work run on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep lets background threads progress; idleFor then moves the main looper's
            // clock 50 ms and runs what is due.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Starts the activity that the given one asked for, the way Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Also fails when the other activity started something else or nothing at all.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        }
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The host's media scanner: each scanned file gets a media content uri, reported back at once. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Nothing is reported without a callback; uris count from 1 per call, so two paths get
            // …/media/1 and …/media/2.
            for (int i = 0; callback != null && i < paths.length; i++) {
                callback.onScanCompleted(paths[i], Uri.parse("content://media/external/images/media/" + (i + 1)));
            }
        }
    }

    /**
     * Robolectric's own WallpaperManager shadow names an SDK 36 class that SDK 35 lacks, so the
     * manager could not even load; this one lets the framework's code run and, as a device does,
     * asks for wallpapers of the display's size.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        @Implementation
        protected int getDesiredMinimumWidth() {
            // Display size, so in portrait the desired width is less than the height.
            return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        }
    }
}
