/*
 * Checks that SplashActivity installs a default uncaught-exception handler that posts crash
 * reports to the local server only while online. In every case that handler passes the exception
 * on to the handler that was set before it. Also checks that ErrorReporter.reportException posts a
 * report with the class, the message and the stack trace. The server writes reports to
 * crash-reports.txt in serverDir, and reports reads that file. The handler in place before the
 * test is put back afterwards so later tests are unaffected.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.crash.ErrorReporter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Crash reports: the splash's crash handler and ErrorReporter post to the server. */
public class CrashReportTest extends HostedTestBase {
    /**
     * Captured when the test object is built, before the splash replaces the default handler.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private String reports() throws Exception {
        File file = new File(serverDir, "crash-reports.txt");
        // Returns an empty string until the server has written its first report.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void crashesAndReportedExceptionsReachTheServerOnlyWhenOnline() throws Exception {
        startServer();
        final List<Throwable> reached = new ArrayList<Throwable>();
        // Installed before the splash is built, so the splash's handler passes exceptions on to
        // this recorder.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reached.add(e));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Read after setup, so this is the handler the splash installed.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        RuntimeException online = new RuntimeException("crash while online");
        handler.uncaughtException(Thread.currentThread(), online);
        // reports throws checked exceptions, so the polling lambda wraps them in AssertionError.
        Host.waitUntil(() -> {
            try {
                return reports().contains("java.lang.RuntimeException: crash while online");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The report includes the stack trace, with a frame from this test class.
        assertTrue(reports().contains("at " + getClass().getName()));
        assertSame(online, reached.get(0));

        ConnectivityManager cm = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Clearing both mobile and wifi network info makes the device look offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        RuntimeException offline = new RuntimeException("crash while offline");
        handler.uncaughtException(Thread.currentThread(), offline);
        // Passing the exception on happens at once, without waiting, even when nothing is posted.
        assertEquals(2, reached.size());
        assertSame(offline, reached.get(1));

        // The network info is restored before the reported exception, so that report can be
        // posted.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        ErrorReporter.reportException(splash, "Where", new IllegalStateException("reported"));
        Host.waitUntil(() -> {
            try {
                return reports().contains("CLASS : Where<br>MESSAGE : reported<br><br>java.lang.IllegalStateException: reported");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Checked after the later report has arrived, to show the offline crash was never written.
        assertFalse(reports().contains("crash while offline"));
    }
}
