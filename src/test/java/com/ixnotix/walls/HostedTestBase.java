package com.ixnotix.walls;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import server.WallpaperServer;

/** Every test runs the app on the host: mounted storage, a media scanner, and, when asked, the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.MediaScanner.class, Host.Wallpapers.class})
public abstract class HostedTestBase {
    protected WallpaperServer server;
    protected File serverDir;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void hostUp() {
        Host.mountStorage();
        // Saved before any splash replaces it, so hostDown can put back the runner's own handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** Starts the server stand-in on a fresh copy of its data files (edit serverDir's copies). */
    protected void startServer() throws Exception {
        // A new temporary directory each time, so settings appended by one test never reach the
        // next.
        serverDir = Files.createTempDirectory("server").toFile();
        server = Host.startServer(serverDir);
    }

    @After
    public void hostDown() {
        // Null in tests that never call startServer.
        if (server != null) {
            server.stop();
        }
        // Each splash installs its crash handler process-wide; a new process starts without it.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        // The loader is a process singleton; the next test's application configures it afresh.
        ImageLoader.getInstance().destroy();
    }
}
