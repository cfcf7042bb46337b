package com.ixnotix.walls;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.flowers.free.hd.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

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
        WallpaperServer server = Host.startServer(Files.createTempDirectory("server").toFile());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Splash: " + splash.getString(R.string.app_name));
        Host.waitUntil(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        DashboardActivity dashboard = Host.startNext(splash, DashboardActivity.class).get();
        GridView grid = dashboard.findViewById(R.id.grid_wallpapers);
        Host.waitUntil(() -> grid.getAdapter().getCount() > 0);
        System.out.println("Dashboard:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("  " + ((TextView) cell.findViewById(R.id.txt_title)).getText());
        }
        server.stop();
    }
}
