/*
 * Checks the daily wallpaper notification without opening any screen first. The application, which
 * Robolectric creates before the test, has already scheduled exactly one alarm. The test hands it
 * a page of two images through setImageDataList and takes the title of the one stored as
 * APP_NOTIFY_DATA JSON. It then fires the alarm and checks the posted notification, the generate
 * counter and the single alarm left. Finally it launches the splash from the notification's intent
 * and checks the open counter.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.objects.ImageData;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The daily wallpaper notification: scheduled at app start, shown when the alarm fires. */
public class NotificationTest extends HostedTestBase {

    private static ImageData image(String id, String title) {
        ImageData image = new ImageData();
        image.id = id;
        // The title goes in file, which is the field the test later reads the stored title from.
        image.file = title;
        return image;
    }

    /**
     * Tomorrow in local time at hour:minute with zero seconds and milliseconds; tomorrowAt(6, 1)
     * is 06:01:00.000 tomorrow.
     */
    private static long tomorrowAt(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void theDailyAlarmPostsTheStoredWallpaperAndSchedulesTheNext() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        long at = scheduled.get(0).triggerAtTime;
        // Only the window is checked: the first alarm falls tomorrow between 06:01 and 18:59, both
        // ends included.
        assertTrue(at >= tomorrowAt(6, 1) && at <= tomorrowAt(18, 59));

        ArrayList<ImageData> page = new ArrayList<ImageData>();
        page.add(image("1", "Red Rose"));
        page.add(image("2", "White Lily"));
        app.setImageDataList(page);
        // The test does not fix which of the two images is stored, so the expected title is read
        // back from the stored JSON.
        String title = new Gson().fromJson(prefs.getString("APP_NOTIFY_DATA", ""), ImageData.class).file;

        shadowOf(alarms).fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(title, posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, prefs.getInt("notification_generate_count", 0));
        // After the fired alarm, one alarm is still scheduled, for the next notification.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // Building the splash from the notification's saved intent is what raises
        // notification_open to 1.
        Robolectric.buildActivity(SplashActivity.class, open).setup();
        assertEquals(1, prefs.getInt("notification_open", 0));
    }
}
