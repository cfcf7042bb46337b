/*
 * Holds the default ad unit ids and test device ids as mutable statics, plus two intent helpers.
 * One opens the app's store listing and the other shares a saved wallpaper file through the system
 * chooser. Both helpers log any failure instead of throwing.
 */
package com.android.crash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareHelper {

    // Fallback ad ids, used until the server sends others; the second network has none of its own.
    public static String bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
    public static String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static String fbBannerAdUnitId = "";
    public static String fbInterstitialAdUnitId = "";
    public static String fbNativeAdUnitId = "";

    // Test device ids.
    public static String testDeviceIdOne = "25804CCDA8919CFCAD2CCD290EA4DC19";
    public static String testDeviceIdTwo = "FC37AE6EC6944657780318DE877F36FC";
    public static String testDeviceIdThree = "5AC7F759E696157E9CF705B195C631D0";

    /**
     * Opens the app's store page, or its web page when no store app is installed.
     */
    public static void rateApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception e1) {
                ErrorReporter.logException(e1);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    public static void shareWallpaper(Activity activity, String path, String title) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            share.putExtra(Intent.EXTRA_SUBJECT, title);
            share.putExtra(Intent.EXTRA_TEXT, title);
            // The title serves as subject, text and chooser heading.
            activity.startActivity(Intent.createChooser(share, title));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
}
