/*
 * Static helpers shared across the app: preference access, date and size formatting, storage and
 * network checks, the wallpaper folder on external storage, ad pacing, alarm scheduling and
 * image-loader setup. Every preference read and write here goes through one private
 * SharedPreferences file named after the package. The ad-pacing methods share state only through
 * counters kept in that file, so incrementProgressAdCounters and incrementRotateAdCounters must be
 * called between checks for canShowProgressAd and canShowRotateAd to see any progress. Saved
 * wallpapers are files in a "Flowers Wallpaper" folder whose names carry an image id, which
 * getWallpaperList parses and findWallpaperPath and hasWallpaperContaining match by substring.
 * Many methods catch exceptions, log them through ErrorReporter and return a default value instead
 * of throwing.
 */
package com.android.crash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;

import com.android.alarmservice.AlarmReceiver;
import com.android.objects.ImageData;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.flowers.free.hd.wallpaper.R;
import com.ixnotix.walls.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

//class to store common functions

public class WallpaperUtils {
    /**
     * Log tag that most methods here pass to ErrorReporter.logDebug; it is public and not final,
     * so any caller can reassign it.
     */
    public static String TAG = "Utils";

    //function to return int randomNum between given range which is provided
    public static int randomInt(int min, int max) {
        // Inclusive count of possible values, e.g. min 5 and max 7 give a range of 3.
        int range = 1 + (max - min);
        // min + range * random lies in [min, max + 1), so rounding can produce max + 1 (for min 5,
        // max 7 a value of 7.6 rounds to 8), which the clamp below pulls back to max.
        int randomNum = Math.round((float) (min + range * Math.random()));
        if (randomNum >= max) {
            randomNum = max;
        }
        return randomNum;
    }

    /**
     * Counts '_' characters; getWallpaperList accepts only file names with exactly two of them,
     * such as a_b_c.jpg. A null str throws NullPointerException.
     */
    public static int countUnderscores(String str) {
        int counter = 0;
        for (int i = 0; i < str.length(); i++)
            if (str.charAt(i) == '_')
                counter++;
        return counter;
    }

    /**
     * Whole days from startDate to endDate, both in yyyy-MM-dd form. The result is negative when
     * endDate is earlier, and e.g. the 1st to the 4th of a month gives 3. Unparsable input,
     * including the "" that convertDateFormat returns on failure, throws inside the try and leaves
     * the result at 0.
     */
    public static int daysBetween(String startDate, String endDate) {
        int differenceDates = 0;
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // In UTC every day has 24 hours, so a daylight-saving change costs no day.
        dates.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date sDate = dates.parse(startDate);
            Date eDate = dates.parse(endDate);
            if (sDate == null)
                return 0;
            if (eDate == null)
                return 0;
            long duration = eDate.getTime() - sDate.getTime();
            // Integer division truncates toward zero, so a span of 71 hours would count as 2 days;
            // dates parsed at UTC midnight always divide evenly.
            differenceDates = (int) (duration / AppConstants.oneDayMs);
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return differenceDates;
    }

    //function to return future time in miliseconds
    public static long getFutureTimeMillis(int freq) {
        // This one-day duration is returned only if something below throws.
        long futureMillis = AppConstants.oneDayMs;
        try {
            ErrorReporter.logDebug(TAG, "freq:" + freq);
            // Calendar uses the device's default time zone, so the chosen hour is local time.
            Calendar cal = Calendar.getInstance();
            Date currentTime = cal.getTime();
            // Moves freq days ahead, then replaces the time of day with a random hour from 6 to 18
            // and a random minute from 1 to 59. With freq 1 the result is some time tomorrow
            // between 06:01 and 18:59; with freq 0 it can fall earlier today than now.
            cal.add(Calendar.DAY_OF_YEAR, freq);
            cal.set(Calendar.HOUR_OF_DAY, randomInt(6, 18));
            cal.set(Calendar.MINUTE, randomInt(1, 59));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date nextDay = cal.getTime();

            // The formatted strings feed only the debug logs; hh with aa is a 12-hour clock with
            // an AM/PM marker.
            SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS aa", Locale.US);
            String now = format1.format(currentTime);
            String future = format1.format(nextDay);

            ErrorReporter.logDebug(TAG, now);
            ErrorReporter.logDebug(TAG, future);
            futureMillis = nextDay.getTime();
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return futureMillis;
    }

    //function to return a readable file size
    public static String formatFileSize(long filesize) {
        // Stays null for sizes under 1024, which print as a bare number with no unit.
        String strSuffix = null;
        String str = "";
        try {
            // Integer division truncates at each step, so 1536 bytes becomes "1KB". At most two
            // divisions happen, so gigabyte sizes still print in MB.
            if (filesize >= 1024) {
                strSuffix = "KB";
                filesize /= 1024;
                if (filesize >= 1024) {
                    strSuffix = "MB";
                    filesize /= 1024;
                }
            }
            StringBuilder buf = new StringBuilder(
                    Long.toString(filesize));
            // Inserts a comma every three digits from the right. For example, 2,000,000,000 bytes
            // becomes 1907 after two divisions; endIndex 1 gives "1,907", and "MB" is then
            // appended.
            int endIndex = buf.length() - 3;
            while (endIndex > 0) {
                buf.insert(endIndex, ',');
                endIndex -= 3;
            }
            if (strSuffix != null)
                buf.append(strSuffix);
            str = buf.toString();
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return str;
    }

    /**
     * Formats an epoch-millisecond timestamp in the default locale and time zone. An invalid
     * pattern throws from the SimpleDateFormat constructor, which is outside the try, so it
     * reaches the caller.
     */
    public static String formatDate(long timestamp, String dateFormat) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String str = "";
        try {
            str = dateFormatter.format(new Date(timestamp));
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return str;
    }

    /**
     * Returns the absolute path of the wallpaper folder under AppConstants.externalStoragePath.
     * The result is "" when storage is not mounted, the write permission is missing, or the folder
     * still does not exist after both creation attempts.
     */
    public static String createWallpaperFolder(final Activity activity, boolean showConfirmDialog) {
        String wallpaperPath = "";
        ErrorReporter.logDebug(TAG, "canReadWritePermission");
        if (isExternalStorageMounted() && hasWritePermission(activity)) {
            ErrorReporter.logDebug(TAG, "isSDcardMounted && hasExternalStoragePermission");
            File file = new File(AppConstants.externalStoragePath, "Flowers Wallpaper");
            ErrorReporter.logDebug(TAG, "External Storage: " + file.getAbsolutePath());
            if (!file.exists()) {
                ErrorReporter.logDebug(TAG, "!file.exists() try 1");
                if (!file.mkdirs()) {
                    ErrorReporter.logDebug(TAG, "Problem creating wallpaper folder");
                }
            }
            //second attempt to create the same folder
            file = new File(AppConstants.externalStoragePath, "Flowers Wallpaper");
            if (!file.exists()) {
                ErrorReporter.logDebug(TAG, "!file.exists() try 2");
                if (!file.mkdirs()) {
                    ErrorReporter.logDebug(TAG, "Problem creating wallpaper folder");
                }
            }
            // Only a folder that exists after both mkdirs attempts sets the returned path.
            file = new File(AppConstants.externalStoragePath, "Flowers Wallpaper");
            if (file.exists()) {
                wallpaperPath = file.getAbsolutePath();
                ErrorReporter.logDebug(TAG, "External Storage dirPath: " + wallpaperPath);
            }
            File sdcard = new File(AppConstants.externalStoragePath);
            // Prompts only when the storage root exists but the folder could not be made, and only
            // if the caller asked for a dialog. The returned path stays "" in either case.
            if (sdcard.exists() && !file.exists()) {
                if (showConfirmDialog) {
                    try {
                        // Wraps the activity in createDialogThemeWrapper so the dialog gets the
                        // Holo or light theme for the running API level.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(WallpaperUtils.createDialogThemeWrapper(activity));
                        builder.setMessage(R.string.sdcard_scan_message);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.btn_sdcard_scan, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
                                    intent.putExtra("android.intent.extra.KEY_CONFIRM", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivityForResult(intent, AppConstants.requestCodeSdcardScan);
                                } catch (Exception exception) {
                                    // A failure to start the activity is reported against the
                                    // activity with the "CreateDir" label, not just logged.
                                    ErrorReporter.reportException(activity, "CreateDir", exception);
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    if (dialog != null)
                                        dialog.dismiss();
                                } catch (Exception exception) {
                                    ErrorReporter.logException(exception);
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        // Buttons exist only after show(), so their colour is set after it. An
                        // unparsable APP_COLOR_THEME value makes Color.parseColor throw
                        // IllegalArgumentException; the catch below handles it and the buttons
                        // keep their theme colours.
                        int accentColorChoice = Color.parseColor(getStringPref(activity, "APP_COLOR_THEME", "#424242"));
                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColorChoice);
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColorChoice);
                    } catch (Exception exception) {
                        ErrorReporter.logException(exception);
                    }
                }
            }
        }
        return wallpaperPath;
    }

    /**
     * Parses date with the fromPattern pattern and re-formats it with toPattern. A parse failure
     * returns "". Callers such as daysBetween then treat that "" as a bad date.
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        // Both patterns use the default locale, so month or day names in either pattern depend on
        // the device language.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(fromPattern, Locale.getDefault());
        String str = "";
        try {
            Date myDate = dateFormatter.parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat(toPattern, Locale.getDefault());
            str = formatter.format(myDate);
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return str;
    }

    //function to return ImageString as comma separated
    public static String joinImageIds(ArrayList<ImageData> imgResList) {
        // A comma goes before every id except the first, so an empty list yields "".
        StringBuilder commaSepValueBuilder = new StringBuilder();
        for (ImageData imgRes : imgResList) {
            if (commaSepValueBuilder.length() > 0)
                commaSepValueBuilder.append(",");
            // Each id must be non-null; a null id throws NullPointerException at trim and aborts
            // the whole join.
            commaSepValueBuilder.append(imgRes.id.trim());
        }
        String imgString = commaSepValueBuilder.toString();
        // Also removes spaces inside ids, so ids " 12" and "3 4" produce "12,34".
        imgString = imgString.replace(" ", "");
        return imgString;
    }

    //increments the common counter and broadcasts the new value
    public static void incrementCommonCounter(Activity activity) {
        // Common_Counter starts at 0 when absent, so the first call stores 1.
        int value = getIntPref(activity, "Common_Counter", 0) + 1;
        putIntPref(activity, "Common_Counter", value);
        try {
            // apply() updates the in-memory preferences immediately, so this read returns the
            // value just written even before it reaches disk.
            Intent intent = new Intent("android.intent.action.SETCOMMONPREF").putExtra("some_msg", getIntPref(activity, "Common_Counter", 0));
            activity.sendBroadcast(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //show custom toast
    public static void forwardToApp(Activity activity, String message) {
        // Casts the application context to MyApplication. Any other Application type throws
        // ClassCastException, which is caught and logged, and no toast appears.
        try {
           ((MyApplication) activity.getApplicationContext()).showToast(activity, message);
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
    }

    public static void removeFromDownloads(Context context, File fileDeleted) {
        try {
            String debugMsg;
            if (fileDeleted.exists()) {
                ErrorReporter.logDebug("removeFromDownload", "exists");
                if (fileDeleted.delete()) {
                    debugMsg = " deleted from download folder";
                    ErrorReporter.logDebug("removeFromDownload", debugMsg);
                }
            } else {
                debugMsg = " file not exist to delete from download folder";
                ErrorReporter.logDebug("removeFromDownload", debugMsg);
            }
            // Runs whether or not the file existed or was deleted, so the media index can drop its
            // entry for the path.
            WallpaperUtils.scanMediaFile(context, fileDeleted);
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
    }

    private static boolean isSystemApp(ApplicationInfo info) {
        // FLAG_SYSTEM marks apps installed in the system image, including updated ones; every
        // other app counts as user-installed in countUserInstalledApps.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    //WRITE PREF
    public static void putIntPref(Context context, String key, int prefValue) {
        // Every put*Pref method writes to the same private file named after the package, the file
        // the get*Pref methods read. apply() writes to disk asynchronously, and failures only
        // print a stack trace.
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, prefValue);
            editor.apply();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //WRITE PREF
    public static void putBooleanPref(Context context, String key, Boolean prefValue) {
        // A null prefValue fails when it is unboxed for putBoolean; the NullPointerException is
        // caught here and nothing is stored.
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, prefValue);
            editor.apply();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //WRITE PREF
    public static void putStringPref(Context context, String key, String prefValue) {
        // A null prefValue removes the key, so a later getStringPref returns its default.
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, prefValue);
            editor.apply();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void updateNotificationService(boolean repeat, Context context) {
        // REPEAT_TIME is read only for the log line; the repeat flag alone decides whether the
        // alarm is rescheduled or cancelled.
        String previousRepeatTime = getStringPref(context, "REPEAT_TIME", "N/A");
        ErrorReporter.logDebug(TAG, "notification service previous repeated " + previousRepeatTime);
        if (repeat) {
            restartAlarm(context);
        } else {
            stopAlarm(context);
        }
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts as mounted; a read-only mount returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
            return true;
        }
        return false;
    }

    public static boolean isAccountDisabled(Context context) {
        // False until the flag under AppConstants.disableAccountKey is stored as true.
        return getBooleanPref(context, AppConstants.disableAccountKey, false);
    }

    //function to check a particular Wallpaper name list
    public static boolean hasWallpaperContaining(Context context, String imageId) {
        boolean hasAnySuchWallpaper = false;
        // Looks in Environment.getExternalStorageDirectory(), not
        // AppConstants.externalStoragePath, which createWallpaperFolder and getWallpaperList use.
        File file = new File(Environment.getExternalStorageDirectory(), "Flowers Wallpaper");
        boolean existFolder = file.isDirectory();
        if (existFolder) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                String wallpaperPath = files[i].getAbsolutePath();
                // Matches a substring of the full path, so id 12 also matches a file named
                // ..._123_...; the first match ends the scan.
                if (wallpaperPath.contains(imageId)) {
                    hasAnySuchWallpaper = true;
                    break;
                }
            }
        }
        return hasAnySuchWallpaper;
    }

    //function to create theme binded content contexts
    public static ContextThemeWrapper createDialogThemeWrapper(Activity activity) {
        ContextThemeWrapper wrapper;
        // API 11 and later use the Holo light dialog theme; older versions fall back to the plain
        // light no-title theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            wrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
        }
        return wrapper;
    }

    //function to find a particular Wallpaper names list
    public static String findWallpaperPath(Context context, String imageId) {
        // Uses the same substring matching as hasWallpaperContaining and returns the first hit in
        // listFiles order, which the platform does not sort. Returns null when the folder is
        // absent or nothing matches.
        File file = new File(Environment.getExternalStorageDirectory(), "Flowers Wallpaper");
        boolean existFolder = file.isDirectory();
        if (existFolder) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                String wallpaperPath = files[i].getAbsolutePath();
                if (wallpaperPath.contains(imageId)) {
                    return wallpaperPath;
                }
            }
        }
        return null;
    }

    //READ PREF
    public static int getIntPref(Context context, String key, int defaultValue) {
        // Unlike the writers, the readers do not catch exceptions. A value stored under key with
        // another type makes getInt throw ClassCastException.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    //READ PREF
    public static String getStringPref(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    //function to check available wallpaper names list
    public static ArrayList<ImageData> getWallpaperList() {
        // Stays empty when storage is not mounted or the folder is not a directory.
        ArrayList<ImageData> wallpapers = new ArrayList<>();
        File file = null;
        boolean existFolder = false;

        if (WallpaperUtils.isExternalStorageMounted()) {
            file = new File(AppConstants.externalStoragePath, "Flowers Wallpaper");
            existFolder = file.isDirectory();
        }

        if (existFolder) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                ImageData resLocal = new ImageData();
                if (files[i].getAbsolutePath().contains("Flowers Wallpaper")) {
                    String fileName = files[i].getName();
                    // Skips any file whose name does not contain exactly two underscores.
                    int count = countUnderscores(fileName);
                    String data[];
                    //expected file name: prefix_id_title.jpg
                    if (count == 2) {
                        // Limit 3 yields the prefix, id and title; e.g. flower_123_Red Rose.jpg
                        // gives id 123 and title "Red Rose.jpg" before the extension is stripped.
                        data = fileName.split("_", 3);
                        String id = data[1];
                        String filetitle = data[2];
                        // Removes every occurrence of ".jpg", not only a suffix; other extensions
                        // stay in the title.
                        filetitle = filetitle.replace(".jpg", "");
                        if (filetitle == null || id == null) {
                            continue;
                        } else {
                            resLocal.id = id;
                            resLocal.file = filetitle;
                            resLocal.sdcardPath = files[i].getAbsolutePath();
                            // The file's modification time is kept so the list can be ordered by
                            // it below.
                            resLocal.lastModified = files[i].lastModified();
                            wallpapers.add(resLocal);
                        }
                    }
                }
            }
            //newest files first
            class ImageComparator implements Comparator<ImageData> {
                /**
                 * Sorts by lastModified in descending order: a newer lhs returns -1 and comes
                 * first. Collections.sort is stable, so files with equal times keep their
                 * listFiles order.
                 */
                public int compareImages(ImageData lhs, ImageData rhs) {
                    return lhs.lastModified < rhs.lastModified ? 1 : (lhs.lastModified == rhs.lastModified ? 0 : -1);
                }

                @Override
                public int compare(ImageData lhs, ImageData rhs) {
                    return compareImages(lhs, rhs);
                }
            }
            Collections.sort(wallpapers, new ImageComparator());
        }
        return wallpapers;
    }

    //function to convert string of words to string array
    public static ArrayList<String> splitIds(String str) {
        // Spaces are dropped anywhere in the string. split discards trailing empty strings, so
        // "1,2," gives [1, 2], while "" gives a list holding one empty string.
        str = str.replace(" ", "");
        List<String> strList = Arrays.asList(str.split(","));
        // Copies into a new ArrayList because Arrays.asList is fixed-size; callers can add to or
        // remove from the result.
        return new ArrayList<String>(strList);
    }

    public static void scanMediaFile(Context context, File file) {
        // Uses the same MyApplication cast as forwardToApp; a context whose application is another
        // type is caught and logged.
        try {
            ((MyApplication) context.getApplicationContext()).scanMediaFile(file);
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
    }

    /**
     * True unless the server has turned ads off; true if the flag has never been set.
     */
    public static boolean shouldShowAd(Context context) {
        return !getBooleanPref(context, AppConstants.disableAdKey, false);
    }

    //READ PREF
    public static boolean getBooleanPref(Context context, String key, Boolean defaultValue) {
        // defaultValue is unboxed at the getBoolean call, so passing null throws
        // NullPointerException whether or not the key exists.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void registerFile(Context context, File photofile) {
        // Delegates to MyApplication.rescanMediaFile, unlike scanMediaFile, which calls
        // MyApplication.scanMediaFile.
        try {
           ((MyApplication) context.getApplicationContext()).rescanMediaFile(photofile);
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
    }

    public static boolean isExternalStorageMountedState() {
        // Applies the same MEDIA_MOUNTED-only test as isExternalStorageMounted; the storage-size
        // methods below use this one.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
            return true;
        }
        return false;
    }

    //function to check whether enough days have passed to show an ad
    public static boolean isAdDue(Context context) {
        // A missing last_user_ad_update_date falls back to a fixed early date, so the first check
        // sees a large gap. This method never writes that key.
        String last_update = getStringPref(context, "last_user_ad_update_date", "01-01-2016");
        String current_update = formatDate(new Date().getTime(), "dd-MM-yyyy");
        // Both dates are converted to the yyyy-MM-dd form that daysBetween parses. If either
        // conversion fails, the resulting "" makes daysBetween return 0.
        int day_different = daysBetween(convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        ErrorReporter.logDebug("checkForAdLoad", "last_update:" + last_update);
        ErrorReporter.logDebug("checkForAdLoad", "current_update:" + current_update);
        ErrorReporter.logDebug("checkForAdLoad", "day_different:" + day_different);
        boolean isUserAdDue;
        // A zero interval means an ad is always due. Otherwise the gap must exceed the interval
        // strictly: with 3, an ad is due after 4 days, not after 3.
        if (getIntPref(context, "show_ad_after_days", 0) == 0) {
            isUserAdDue = true;
        } else {
            if (day_different > getIntPref(context, "show_ad_after_days", 0)) {
                isUserAdDue = true;
            } else {
                isUserAdDue = false;
            }
        }
        return isUserAdDue;
    }

    //function to check which AD should load based on user settings
    public static int chooseAdProvider(Context context) {
        int random = 0;
        int googleRatio = getIntPref(context, "google_ad_ratio", 100);
        int facebookRatio = getIntPref(context, "facebook_ad_ratio", 0);
        // Draws from 1 to googleRatio + facebookRatio, and values above googleRatio select
        // Facebook; with 70 and 30, draws 71 to 100 return 2. The defaults 100 and 0 always give
        // 1. With both ratios at 0, randomInt(1, 0) clamps to 0, which also returns 1.
        random = WallpaperUtils.randomInt(1, googleRatio + facebookRatio);
        ErrorReporter.logDebug("GetRandomAd", "Google Ratio: " + googleRatio);
        ErrorReporter.logDebug("GetRandomAd", "Facebook Ratio: " + facebookRatio);
        ErrorReporter.logDebug("GetRandomAd", "Random Number: " + random);
        //1 for Google, 2 for Facebook Ads
        return ((random > googleRatio) ? 2 : 1);
    }

    //function to get the free internal memory size
    public static String getFreeInternalStorage() {
        String str = "";
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // getBlockSize and getAvailableBlocks return int but are widened to long before the
            // multiply, so the byte count does not overflow on large volumes.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return formatFileSize(availableBlocks * blockSize);
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return str;
    }

    public static Typeface getMediumTypeface(Context context) {
        Typeface face = null;
        try {
            // Builds a new Typeface from the asset on every call; returns null only if loading
            // throws.
            face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return face;
    }

    //function to get the total internal memory size
    public static String getTotalInternalStorage() {
        String str = "";
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // Total space is block count times block size in bytes, formatted by formatFileSize.
            long totalBlocks = stat.getBlockCount();
            return formatFileSize(totalBlocks * blockSize);
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return str;
    }

    public static Typeface getRegularTypeface(Context context) {
        Typeface face = null;
        try {
            // Builds a new Typeface on every call, like getMediumTypeface; returns null if loading
            // throws.
            face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return face;
    }

    //function to get the free external memory size
    public static String getFreeExternalStorage() {
        String str = "";
        try {
            // Returns "" when storage is not mounted or StatFs throws.
            if (isExternalStorageMountedState()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                return formatFileSize(availableBlocks * blockSize);
            }
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return str;
    }

    //function to get the Total EXternal Memory size
    public static String getTotalExternalStorage() {
        String str = "";
        try {
            // Returns "" when storage is not mounted or StatFs throws.
            if (isExternalStorageMountedState()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                return formatFileSize(totalBlocks * blockSize);
            }
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return str;
    }

    //function to check available network
    public static boolean isNetworkAvailable(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Mobile is checked first, then Wi-Fi. A connection still being set up already
                // counts, and other network types such as Ethernet are not considered.
                NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    status = true;
                } else {
                    if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
                        status = true;
                    }
                }
            }
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return status;
    }

    //function to get device id
    public static String getDeviceId(Context context) {
        // Every path returns a non-null string: the literal fallback replaces a null, empty or
        // unreadable ANDROID_ID.
        String android_id = "No DeviceId";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id == null || android_id.length() <= 0) {
                android_id = "No DeviceId";
            }
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
            android_id = "No DeviceId";
        }
        return android_id;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return versionCode;
    }

    public static int getScreenWidth(Context context) {
        // 480 is returned only if reading the display metrics throws; widthPixels follows the
        // current orientation.
        int screenWidth = 480;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return screenWidth;
    }

    //function to increment the persistent notification count value
    public static void incrementNotificationCount(Context context) {
        // The count starts at 0 when absent, so the first call stores 1.
        int value = getIntPref(context, "notification_generate_count", 0);
        value++;
        putIntPref(context, "notification_generate_count", value);
    }

    //function to reset the progress counters
    public static void resetProgressAdCounters(Context context) {
        // Both progress counters restart at 0 and a new target is drawn. The range is
        // interstitial_position - 2 to interstitial_position when the position exceeds 3,
        // otherwise 1 to the position; the default 7 yields 5, 6 or 7.
        int interstitial_position = getIntPref(context, "interstitial_position", 7);
        putIntPref(context, "progress_ad_counter", 0);
        putIntPref(context, "ad_counter_progress", 0);
        int max_value = interstitial_position;
        int min_value = 1;
        if (max_value > 3)
            min_value = max_value - 2;
        putIntPref(context, "progress_ad_count", randomInt(min_value, max_value));
        // The value is read back only for the debug log.
        int progress_ad_count = getIntPref(context, "progress_ad_count", 0);
        ErrorReporter.logDebug(TAG, "canShowAd set after progress_ad_count:" + progress_ad_count);
    }

    //function to increment the progress counters
    public static void incrementProgressAdCounters(Context context) {
        //Increment the PROGRESS_AD_COUNTER
        int value = getIntPref(context, "progress_ad_counter", 0);
        // Both counters grow by one per call. canShowProgressAd compares ad_counter_progress with
        // the target and progress_ad_counter with interstitial_position, and resets them
        // separately.
        value++;
        putIntPref(context, "progress_ad_counter", value);

        //Increment the AD_COUNTER_PROGRESS
        int value2 = getIntPref(context, "ad_counter_progress", 0);
        value2++;
        putIntPref(context, "ad_counter_progress", value2);

        ErrorReporter.logDebug(TAG, "PROGRESS_AD_COUNTER *** " + getIntPref(context, "progress_ad_counter", 0));
        ErrorReporter.logDebug(TAG, "AD_COUNTER_PROGRESS *** " + getIntPref(context, "ad_counter_progress", 0));
    }

    /**
     * This method will confirm if the ad can be displayed or not
     */
    public static boolean canShowProgressAd(Context context) {
        // Checks three cases in order. If ad_counter_progress equals interstitial_position, an ad
        // shows and a new target is drawn. Otherwise, if progress_ad_counter has reached the
        // position, the ad is skipped and a new target is drawn. Otherwise an ad shows once
        // ad_counter_progress reaches progress_ad_count.
        boolean canShowAd = false;
        try {
            int progress_ad_counter = getIntPref(context, "progress_ad_counter", 0);
            int interstitial_position = getIntPref(context, "interstitial_position", 7);
            int ad_counter = getIntPref(context, "ad_counter_progress", 0);
            // Before any target has been stored, the target defaults to interstitial_position.
            int progress_ad_count = getIntPref(context, "progress_ad_count", interstitial_position);
            ErrorReporter.logDebug(TAG, "#### canShowAd progress_ad_counter:" + progress_ad_counter);
            ErrorReporter.logDebug(TAG, "#### canShowAd interstitial_position:" + interstitial_position);
            ErrorReporter.logDebug(TAG, "#### canShowAd ad_counter_progress:" + ad_counter);
            ErrorReporter.logDebug(TAG, "#### canShowAd progress_ad_count:" + progress_ad_count);
            if (ad_counter == interstitial_position) {
                //Reset counter value
                canShowAd = true;
                // Only progress_ad_counter is zeroed here; ad_counter_progress keeps its value.
                putIntPref(context, "progress_ad_counter", 0);
                //Reset Interstitial Ad Counter Value to generate random number
                int max_value = interstitial_position;
                int min_value = 1;
                if (max_value > 3)
                    min_value = max_value - 2;
                // Uses the same draw as resetProgressAdCounters: position - 2 to position above 3,
                // otherwise 1 to the position, so a position of 3 draws 1, 2 or 3.
                putIntPref(context, "progress_ad_count", (max_value > 3) ? randomInt(min_value, max_value) : randomInt(1, max_value));
                int progress_ad_count1 = getIntPref(context, "progress_ad_count", 0);
                ErrorReporter.logDebug(TAG, "canShowAd set after progress_ad_count:" + progress_ad_count1);
            } else {
                if (progress_ad_counter >= interstitial_position) {
                    canShowAd = false;
                    //Reset counter value to zero
                    putIntPref(context, "progress_ad_counter", 0);
                    //Reset Interstitial Ad Counter Value to generate random number
                    int max_value = interstitial_position;
                    int min_value = 1;
                    if (max_value > 3)
                        min_value = max_value - 2;
                    putIntPref(context, "progress_ad_count", (max_value > 3) ? randomInt(min_value, max_value) : randomInt(1, max_value));
                    int progress_ad_count1 = getIntPref(context, "progress_ad_count", 0);
                    ErrorReporter.logDebug(TAG, "canShowAd set without progress_ad_count:" + progress_ad_count1);
                } else {
                    int ad_counter_progress = getIntPref(context, "ad_counter_progress", 0);
                    ErrorReporter.logDebug(TAG, "canShowAd check ad_counter_progress:" + ad_counter_progress);
                    // Worked case with position 7 and target 6, after six increments: 6 is not 7,
                    // progress_ad_counter 6 is below 7, and 6 >= 6, so an ad shows and the target
                    // becomes 8. The next increment brings ad_counter_progress to 7, which meets
                    // the first case.
                    if (ad_counter_progress >= progress_ad_count) {
                        canShowAd = true;
                        putIntPref(context, "progress_ad_count", interstitial_position + 1);
                        progress_ad_count = getIntPref(context, "progress_ad_count", 0);
                        ErrorReporter.logDebug(TAG, "canShowAd set rotate progress_ad_count:" + progress_ad_count);
                    }
                }
            }
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return canShowAd;
    }

    //function to increment the rotate counters
    public static void incrementRotateAdCounters(Context context) {
        //Increment the ROTATE_AD_COUNTER
        int value = getIntPref(context, "rotate_ad_counter", 0);
        value++;
        // Same paired counters as the progress ones, consumed by canShowRotateAd.
        putIntPref(context, "rotate_ad_counter", value);

        //Increment the AD_COUNTER_ROTATE
        int value2 = getIntPref(context, "ad_counter_rotate", 0);
        value2++;
        putIntPref(context, "ad_counter_rotate", value2);
    }

    /**
     * This method will confirm if the ad can be displayed or not
     */
    public static boolean canShowRotateAd(Context context) {
        // Follows the same three cases as canShowProgressAd, with rotate_position defaulting to 3.
        // Every branch that shows or skips an ad here also zeroes ad_counter_rotate.
        boolean canShowAd = false;
        try {
            int rotate_ad_counter = getIntPref(context, "rotate_ad_counter", 0);
            int rotate_position = getIntPref(context, "rotate_position", 3);
            int ad_counter = getIntPref(context, "ad_counter_rotate", 0);
            int rotate_ad_count = getIntPref(context, "rotate_ad_count", rotate_position);
            ErrorReporter.logDebug(TAG, "canShowRotateAd #######################################");
            ErrorReporter.logDebug(TAG, "canShowRotateAd rotate_ad_counter:" + rotate_ad_counter);
            ErrorReporter.logDebug(TAG, "canShowRotateAd rotate_position:" + rotate_position);
            ErrorReporter.logDebug(TAG, "canShowRotateAd ad_counter:" + ad_counter);
            ErrorReporter.logDebug(TAG, "canShowRotateAd rotate_ad_count:" + rotate_ad_count);

            if (ad_counter == rotate_position) {
                //Reset counter value
                canShowAd = true;
                putIntPref(context, "rotate_ad_counter", 0);
                putIntPref(context, "ad_counter_rotate", 0);
                //Reset Interstitial Ad Counter Value to generate random number
                int max_value = rotate_position;
                int min_value = 1;
                if (max_value > 3)
                    min_value = max_value - 2;
                // With the default position 3, max_value > 3 is false, so the new target is 1, 2
                // or 3.
                putIntPref(context, "rotate_ad_count", (max_value > 3) ? randomInt(min_value, max_value) : randomInt(1, max_value));
                int progress_ad_count = getIntPref(context, "rotate_ad_count", 0);
                ErrorReporter.logDebug(TAG, "canShowRotateAd set after rotate_ad_count:" + progress_ad_count);
            } else {
                if (rotate_ad_counter >= rotate_position) {
                    canShowAd = false;
                    //Reset counter value to zero
                    putIntPref(context, "rotate_ad_counter", 0);
                    putIntPref(context, "ad_counter_rotate", 0);
                    //Reset Interstitial Ad Counter Value to generate random number
                    int max_value = rotate_position;
                    int min_value = 1;
                    if (max_value > 3)
                        min_value = max_value - 2;
                    putIntPref(context, "rotate_ad_count", (max_value > 3) ? randomInt(min_value, max_value) : randomInt(1, max_value));
                    int progress_ad_count = getIntPref(context, "rotate_ad_count", 0);
                    ErrorReporter.logDebug(TAG, "canShowRotateAd set without rotate_ad_count:" + progress_ad_count);
                } else {
                    int ad_counter_rotate = getIntPref(context, "ad_counter_rotate", 0);
                    ErrorReporter.logDebug(TAG, "canShowRotateAd check ad_counter:" + ad_counter_rotate);
                    // Worked case with position 3 and target 2, after two increments: 2 is not 3,
                    // rotate_ad_counter 2 is below 3, and 2 >= 2, so an ad shows,
                    // ad_counter_rotate restarts at 0 and the target becomes 4. On the next
                    // increment rotate_ad_counter reaches 3 and the second case resets both
                    // counters without an ad.
                    if (ad_counter_rotate >= rotate_ad_count) {
                        canShowAd = true;
                        //Reset counter value to zero
                        putIntPref(context, "ad_counter_rotate", 0);
                        putIntPref(context, "rotate_ad_count", rotate_position + 1);
                        rotate_ad_count = getIntPref(context, "rotate_ad_count", 0);
                        ErrorReporter.logDebug(TAG, "canShowRotateAd set rotate rotate_ad_count:" + rotate_ad_count);
                    }
                }
            }
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return canShowAd;
    }

    /**
     * Calls stopAlarm and then startAlarm. Each creates its own AlarmReceiver and swallows its own
     * failures, so a failed cancel does not prevent the set.
     */
    public static void restartAlarm(Context context) {
        //STOP Scheduling
        stopAlarm(context);
        //START Scheduling
        startAlarm(context);
    }

    //START Scheduler
    public static void startAlarm(Context context) {
        try {
            // A fresh AlarmReceiver is built only to call setAlarm; failures are logged at debug
            // level and not reported.
            AlarmReceiver noti = new AlarmReceiver();
            noti.setAlarm(context);
        } catch (Exception e) {
            ErrorReporter.logDebug(TAG, "In Stop Profile " + e.toString());
        }
    }

    //STOP Scheduler
    public static void stopAlarm(Context context) {
        try {
            // A fresh AlarmReceiver is built only to call cancelAlarm; the success message is
            // logged only when no exception occurs.
            AlarmReceiver noti = new AlarmReceiver();
            noti.cancelAlarm(context);
            ErrorReporter.logDebug(TAG, "after stoping : Alarm is not active");
        } catch (Exception e) {
            ErrorReporter.logDebug(TAG, "In Stop Profile " + e.toString());
        }
    }

    public static int countUserInstalledApps(Context context) {
        // Counts installed packages that lack FLAG_SYSTEM; stays 0 if the package query throws.
        int count = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                if (!isSystemApp(packageInfo)) {
                    count++;
                }
            }
        } catch (Exception exception) {
            ErrorReporter.logException(exception);
        }
        return count;
    }

    // function to check whether this APP has external storage write permission or not
    public static boolean hasWritePermission(Context context) {
        // Checks the write permission for the current process or an IPC caller; this is the gate
        // createWallpaperFolder needs before touching storage.
        return (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    //get image loader
    public static ImageLoader getImageLoader(Context context) {
        // Sets up the Universal Image Loader singleton with an unlimited disk cache in a Flowers
        // Wallpaper folder, weak-reference memory caching, exact scaling, and RGB_565 bitmaps,
        // which use two bytes per pixel instead of four.
        ImageLoader imageLoader = null;
        try {
            File cacheDir = StorageUtils.getOwnCacheDirectory(context, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Flowers Wallpaper");
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(options)
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .memoryCache(new WeakMemoryCache())
                    .build();
            imageLoader = ImageLoader.getInstance();
            // ImageLoader keeps its first configuration. A later init on an initialized instance
            // only logs a warning, so repeated calls reuse the first setup.
            imageLoader.init(config);
        } catch (Exception exception) {
            //fall back to a loader without a disc cache
            try {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                        .resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // The fallback omits diskCache, so the library chooses its default cache. A second
                // failure is swallowed, and null is returned only if getInstance was never
                // reached.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                        .defaultDisplayImageOptions(options)
                        .memoryCache(new WeakMemoryCache())
                        .build();
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);
            } catch (Exception exception2) {
            }
        }
        return imageLoader;
    }
}
