/*
 * Tests the static helpers in WallpaperUtils against the Robolectric application's preferences.
 * The helpers cover the progress and rotate ad counters, when an ad is due and which network
 * serves it, date and size formatting, and listing saved wallpapers. The private helpers write and
 * read integer preferences. progressTurn and rotateTurn imitate one step of the app: they bump the
 * counters, then ask whether an ad may show. Preferences persist from one call to the next within
 * a test, so each assertion sees the state left by the steps before it.
 */
package com.android.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.android.crash.WallpaperUtils.*;

import android.content.Context;

import com.android.objects.ImageData;
import com.ixnotix.walls.HostedTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class WallpaperUtilsTest extends HostedTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A missing key reads as -1, so an unset preference fails the equality and range checks rather
     * than passing for 0.
     */
    private int pref(String key) {
        return getIntPref(context, key, -1);
    }

    /**
     * Takes alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a value that is not an Integer throws
     * ClassCastException.
     */
    private void put(Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            putIntPref(context, (String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
        }
    }

    /**
     * Checks that a redrawn count falls in the inclusive range low to high. The key doubles as the
     * failure message.
     */
    private void assertDrawn(String key, int low, int high) {
        assertTrue(key, pref(key) >= low && pref(key) <= high);
    }

    /**
     * Increments before asking, so the check sees the counters as they are after this step.
     */
    private boolean progressTurn() {
        incrementProgressAdCounters(context);
        return canShowProgressAd(context);
    }

    private boolean rotateTurn() {
        incrementRotateAdCounters(context);
        return canShowRotateAd(context);
    }

    @Test
    public void progressAdFiresAtTheThresholdOnceAndAtTheExactPosition() {
        // Both counters start one short of the count 5, with the position at 7. The first turn
        // fires and the count moves to 8. The next turn is quiet. The one after fires again,
        // leaving the counter at 0 and a new count drawn from 5 to 7.
        put("interstitial_position", 7, "progress_ad_count", 5, "progress_ad_counter", 4, "ad_counter_progress", 4);
        assertTrue(progressTurn());
        assertEquals(8, pref("progress_ad_count"));
        assertFalse(progressTurn());
        assertTrue(progressTurn());
        assertEquals(0, pref("progress_ad_counter"));
        assertDrawn("progress_ad_count", 5, 7);
        // Passing the position without an ad resets.
        put("progress_ad_counter", 7, "ad_counter_progress", 1, "progress_ad_count", 8);
        // Only the check is called, with no increment, so the check itself must apply the reset.
        assertFalse(canShowProgressAd(context));
        assertEquals(0, pref("progress_ad_counter"));
        assertDrawn("progress_ad_count", 5, 7);
    }

    @Test
    public void rotateAdFiresAtTheThresholdOnceAndAtTheExactPosition() {
        // With position 3, count 2 and both counters at 1, one turn fires the ad. It clears
        // ad_counter_rotate and moves the count to 4.
        put("rotate_position", 3, "rotate_ad_count", 2, "rotate_ad_counter", 1, "ad_counter_rotate", 1);
        assertTrue(rotateTurn());
        assertEquals(0, pref("ad_counter_rotate"));
        assertEquals(4, pref("rotate_ad_count"));
        // Passing the position without an ad resets.
        assertFalse(rotateTurn());
        assertEquals(0, pref("rotate_ad_counter") + pref("ad_counter_rotate"));
        assertDrawn("rotate_ad_count", 1, 3);
        // Setting the count to 4 with ad_counter_rotate at 2 sets up the next turn to fire, after
        // which both counters are back at 0.
        put("rotate_ad_count", 4, "ad_counter_rotate", 2);
        assertTrue(rotateTurn());
        assertEquals(0, pref("rotate_ad_counter") + pref("ad_counter_rotate"));
        assertDrawn("rotate_ad_count", 1, 3);
    }

    @Test
    public void adIsDueAfterTheGivenDaysAndProvidersFollowTheirRatios() {
        long day = 24L * 60 * 60 * 1000;
        // The last ad date is stored in the dd-MM-yyyy form one day back. That is due under the
        // default setting, not due once show_ad_after_days is 3, and due again at ten days back.
        putStringPref(context, "last_user_ad_update_date",
                formatDate(System.currentTimeMillis() - day, "dd-MM-yyyy"));
        assertTrue(isAdDue(context));
        put("show_ad_after_days", 3);
        assertFalse(isAdDue(context));
        putStringPref(context, "last_user_ad_update_date",
                formatDate(System.currentTimeMillis() - 10 * day, "dd-MM-yyyy"));
        assertTrue(isAdDue(context));

        // Repeating 200 times shows the default ratios pick provider 1 on every call. After the
        // ratios are set to 0 and 100, every call picks 2.
        for (int i = 0; i < 200; i++) {
            assertEquals(1, chooseAdProvider(context));
        }
        put("google_ad_ratio", 0, "facebook_ad_ratio", 100);
        for (int i = 0; i < 200; i++) {
            assertEquals(2, chooseAdProvider(context));
        }
    }

    @Test
    public void datesAndSizes() {
        // daysBetween reads yyyy-MM-dd, returns a signed count, and gives 0 when either date
        // cannot be parsed.
        assertEquals(20, daysBetween("2024-01-05", "2024-01-25"));
        assertEquals(-20, daysBetween("2024-01-25", "2024-01-05"));
        assertEquals(0, daysBetween("someday", "2024-01-25"));
        assertEquals("2023-12-25", convertDateFormat("25-12-2023", "dd-MM-yyyy", "yyyy-MM-dd"));

        // getFutureTimeMillis(2) is checked 100 times. Every result must land on the day two days
        // ahead, between 06:01 and 18:59 inclusive.
        Calendar target = Calendar.getInstance();
        target.add(Calendar.DAY_OF_YEAR, 2);
        for (int i = 0; i < 100; i++) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(getFutureTimeMillis(2));
            int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
            assertEquals(target.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            assertTrue(minute >= 6 * 60 + 1 && minute <= 18 * 60 + 59);
        }

        // Below 1024 the number is shown with grouping and no unit. 1023 × 1024 bytes is 1,023KB.
        // 5,000,000,000 bytes divided by 1,048,576 is 4768.37, shown as 4,768MB.
        assertEquals("1,023", formatFileSize(1023));
        assertEquals("1,023KB", formatFileSize(1023 * 1024));
        assertEquals("4,768MB", formatFileSize(5000000000L));
    }

    @Test
    public void savedWallpapersAreListedNewestFirst() throws Exception {
        // File names follow the folder name, an id and a title. The file with id 114 has no title,
        // and the one with 115 has an underscore inside its title. Only 112 and 113 are expected
        // in the list.
        File folder = new File(AppConstants.externalStoragePath, "Flowers Wallpaper");
        folder.mkdirs();
        String[] names = {"Flowers Wallpaper_112_Red Rose.jpg", "Flowers Wallpaper_113_Lily.jpg",
                "Flowers Wallpaper_114.jpg", "Flowers Wallpaper_115_Sweet_Pea.jpg"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            file.createNewFile();
            // Modification times rise by one second per file, so 113 is newer than 112 and must
            // come first.
            file.setLastModified(1600000000000L + i * 1000L);
        }
        ArrayList<ImageData> list = getWallpaperList();
        assertEquals(2, list.size());
        assertEquals("113", list.get(0).id);
        assertEquals("Lily", list.get(0).file);
        assertEquals("112", list.get(1).id);
        assertEquals("Red Rose", list.get(1).file);
    }
}
