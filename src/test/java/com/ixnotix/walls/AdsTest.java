/*
 * Checks ad placement through the downloads screen and the exit banner. It covers Google and
 * Facebook banners, the fallback to the other network when a banner ID is empty, a due
 * interstitial shown before the viewer opens, and a request limit when neither network fills. It
 * uses the helpers save, click and cell from DownloadsTest, and preference keys written through
 * WallpaperUtils. filledBanner is the common test for whether a layout's banner has loaded.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.crash.AppConstants;
import com.android.crash.WallpaperUtils;
import com.flowers.free.hd.wallpaper.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class AdsTest extends HostedTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The ad view in the layout once it has filled, else null. */
    private static View filledBanner(ViewGroup adLayout) {
        // Filled means the layout's first child itself has a child. That first child is cast to
        // ViewGroup, so another view type throws ClassCastException.
        if (adLayout.getChildCount() == 0 || ((ViewGroup) adLayout.getChildAt(0)).getChildCount() == 0) {
            return null;
        }
        return adLayout.getChildAt(0);
    }

    private static DownloadActivity downloads() {
        return Robolectric.buildActivity(DownloadActivity.class, new Intent()).setup().get();
    }

    @Test
    public void bannerFillsTheAdLayoutAndBlinksOffOnRotate() throws Exception {
        DownloadsTest.save(1, 13);
        // With reload_ad_view true, the screen builds its own banner. Further down, false makes
        // the screen reuse the application's shared adView.
        WallpaperUtils.putBooleanPref(app, "reload_ad_view", true);
        // The next page turn reaches the rotate position (3).
        WallpaperUtils.putIntPref(app, "ad_counter_rotate", 2);
        DownloadActivity grid = downloads();
        LinearLayout adLayout = grid.findViewById(R.id.adLayout);
        Host.waitUntil(() -> filledBanner(adLayout) instanceof AdView);

        // The page turn reaches the rotate position and hides the ad layout. It is still gone 2900
        // ms later on the main looper clock and visible again after 3100 ms.
        DownloadsTest.click(grid, R.id.frm_next);
        assertEquals(View.GONE, adLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.GONE, adLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, adLayout.getVisibility());

        WallpaperUtils.putBooleanPref(app, "reload_ad_view", false);
        LinearLayout shared = downloads().findViewById(R.id.adLayout);
        Host.waitUntil(() -> filledBanner(shared) != null);
        assertSame(((MyApplication) app).adView, filledBanner(shared));
    }

    @Test
    public void aBannerThatGetsNoAdFallsBackToTheOtherNetwork() throws Exception {
        WallpaperUtils.putBooleanPref(app, "reload_ad_view", true);
        // An empty Google banner ID leads to a Facebook AdView.
        WallpaperUtils.putStringPref(app, AppConstants.bannerIdKey, "");
        WallpaperUtils.putStringPref(app, AppConstants.fbBannerIdKey, "fb-banner");
        LinearLayout facebook = downloads().findViewById(R.id.adLayout);
        Host.waitUntil(() -> filledBanner(facebook) instanceof com.facebook.ads.AdView);

        // The ratios now favour Facebook, but its ID is empty, so the banner falls back to Google.
        WallpaperUtils.putStringPref(app, AppConstants.bannerIdKey, "banner");
        WallpaperUtils.putIntPref(app, "google_ad_ratio", 0);
        WallpaperUtils.putIntPref(app, "facebook_ad_ratio", 100);
        WallpaperUtils.putStringPref(app, AppConstants.fbBannerIdKey, "");
        LinearLayout google = downloads().findViewById(R.id.adLayout);
        Host.waitUntil(() -> filledBanner(google) instanceof AdView);
    }

    @Test
    public void aDueInterstitialShowsBeforeTheViewerOpens() throws Exception {
        DownloadsTest.save(1, 1);
        // The progress count and counter are both 2, so opening an image is a step at which an
        // interstitial is due.
        WallpaperUtils.putIntPref(app, "progress_ad_count", 2);
        WallpaperUtils.putIntPref(app, "ad_counter_progress", 2);
        DownloadActivity grid = downloads();
        // The tap is only meaningful once the first cell exists and the interstitial has loaded.
        Host.waitUntil(() -> DownloadsTest.cell(grid, R.id.image01) != null && grid.interstitialAd.isLoaded());

        grid.findViewById(R.id.image01).performClick();
        // The tap shows the interstitial, so it is no longer loaded, and the viewer does not start
        // at once.
        assertFalse(grid.interstitialAd.isLoaded());
        assertNull(shadowOf(grid).peekNextStartedActivity());
        Host.waitUntil(() -> shadowOf(grid).peekNextStartedActivity() != null);
        assertEquals(ImageViewActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        // Opening the viewer after the ad clears the progress counter.
        assertEquals(0, WallpaperUtils.getIntPref(app, "ad_counter_progress", -1));
    }

    @Test
    public void exitBannerShowsAGoogleRectangleOrFallsBackToTheFacebookNativeView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout google = new LinearLayout(activity);
        new LocalBaseExitBanner().setup(google, activity);
        Host.waitUntil(() -> filledBanner(google) instanceof AdView);
        View box = ((ViewGroup) google.getChildAt(0)).getChildAt(0);
        // The Google exit ad is a 300 by 250 dp box, converted to pixels with the display density.
        assertEquals(Math.round(300 * density), box.getLayoutParams().width);
        assertEquals(Math.round(250 * density), box.getLayoutParams().height);
        assertEquals(View.VISIBLE, google.getVisibility());

        WallpaperUtils.putStringPref(activity, AppConstants.bannerIdKey, "");
        // With the Google ID empty, the layout's last child is the Facebook native view, 300 dp
        // tall.
        WallpaperUtils.putStringPref(activity, AppConstants.fbNativeAdKey, "fb-native");
        LinearLayout facebook = new LinearLayout(activity);
        new LocalBaseExitBanner().setup(facebook, activity);
        Host.waitUntil(() -> facebook.getChildCount() > 0
                && !(facebook.getChildAt(facebook.getChildCount() - 1) instanceof AdView));
        View nativeView = facebook.getChildAt(facebook.getChildCount() - 1);
        assertEquals(Math.round(300 * density), nativeView.getLayoutParams().height);

        // Neither network fills: one attempt each, then no more requests.
        WallpaperUtils.putStringPref(activity, AppConstants.fbNativeAdKey, "");
        LinearLayout none = new LinearLayout(activity);
        // A one-element array, so the anonymous listener can increment it. Each child added to the
        // layout counts as one attempt.
        int[] googleAttempts = {0};
        none.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                googleAttempts[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        new LocalBaseExitBanner().setup(none, activity);
        // Runs at most 20 main-looper tasks, stopping early when idle. A request loop therefore
        // cannot hang the test, and it would show up as more than one added child.
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, googleAttempts[0]);
    }
}
