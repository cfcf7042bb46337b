/*
 * Runs the app end to end and prints what it shows, with no assertions, so only an exception makes
 * it fail. It starts WallpaperServer over the stubs/server data and stores that server's URL as
 * the app's server_url. It gives the package a signature and launches SplashActivity from a
 * launcher intent. It then follows the activity the splash starts to DashboardActivity and prints
 * each grid cell's title. Unlike the tests on HostedTestBase, it declares no Host shadows and does
 * its own storage, server and stop steps.
 */
package com.ixnotix.walls;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.crash.WallpaperUtils;
import com.flowers.free.hd.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.WallpaperServer;

/**
 * The README's start command: the server stand-in and the app, launched in Robolectric the way
 * Android launches it, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Host.mountStorage();
        WallpaperServer server = WallpaperServer.start(0, new File("stubs/server"));
        WallpaperUtils.putStringPref(RuntimeEnvironment.getApplication(), "server_url", "http://localhost:" + server.port() + "/");
        // An installed app is signed; the splash logs the signature's digest.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("0123")};
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, as a real launch would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Splash: " + splash.getString(R.string.app_name));
        // The dashboard is started by the splash, so its intent has to exist before startNext can
        // follow it.
        Host.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        DashboardActivity dashboard = Host.startNext(splash, DashboardActivity.class).get();
        GridView grid = dashboard.findViewById(R.id.grid_wallpapers);
        // The adapter can still be empty when the dashboard appears; reading cells before the
        // count is above zero would print no titles.
        Host.waitUntil(() -> grid.getAdapter().getCount() > 0);
        System.out.println("Dashboard:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // With a null convertView each call inflates a new cell, used only to read its title
            // and never attached to the grid.
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("  " + ((TextView) cell.findViewById(R.id.txt_title)).getText());
        }
        server.stop();
    }
}
