/*
 * Holds application-wide state shared by the app's activities. At startup it stores a user-agent
 * string in preferences, configures the universal image loader singleton and creates a reusable
 * toast. It owns a single banner AdView that activities borrow through getAdView, which either
 * detaches it from its previous parent or creates it through loadAd. The ad listener maintains
 * adLoaded, which gates pause and resume, and destroyAdView tears the banner down. It also holds
 * the current ImageData list, asks the media scanner to index saved files, and resets the
 * excluded-id preferences once enough ids have been excluded.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.crash.AppConstants;
import com.android.crash.ErrorReporter;
import com.android.crash.ShareHelper;
import com.android.crash.WallpaperUtils;
import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {

    private String logTag = getClass().getSimpleName();
    /**
     * Kept as one list object for the application's lifetime; setImageDataList replaces its
     * contents in place, so references returned by getImageDataList see new data.
     */
    private ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();
    private int totalCount = 0;
    /**
     * Shared banner, null until loadAd runs and again after destroyAdView. After a failed load it
     * still points at the destroyed view.
     */
    public AdView adView;
    /**
     * Set true only by the listener's onAdLoaded callback; reset by loadAd, by a failed load and
     * by destroyAdView.
     */
    public boolean adLoaded = false;
    Toast toast;

    public void initImageLoader() {
        try {
            // The second argument asks for external cache storage when available; the unlimited
            // disk cache below writes into this directory with no size cap.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            ErrorReporter.logDebug(logTag, "cacheDir:" + cacheDir.getAbsolutePath());
            // Default display options: images are kept in memory and on disk, rotated according to
            // EXIF tags, decoded as ARGB_8888 and scaled to exactly the target view size.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            // Three loading threads. denyCacheImageMultipleSizesInMemory keeps one bitmap size per
            // image URI in memory, and the weak memory cache lets the garbage collector reclaim
            // bitmaps under pressure.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache()) // memory cache implementation
                    .diskCache(new UnlimitedDiskCache(cacheDir)) // disc cache implementation
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            // Initialize the image loader with this configuration.
            ImageLoader.getInstance().init(config);
        } catch (Exception e1) {
            ErrorReporter.logException(e1);
        }
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }


    public void showToast(Activity activity, final String error) {
        // Toasts must be touched on the main thread, so the update is posted through the activity.
        // One Toast instance is reused, so a new message replaces the text on screen instead of
        // queuing behind it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(error);
                    // Messages over 40 characters get the long duration: a 41-character message
                    // shows long, and a 40-character one shows short.
                    toast.setDuration(error.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
        });
    }

    public void loadAd(final Context context) {
        try {
            // Reset before the new view is built, so callers see not-loaded until the new request
            // succeeds.
            adLoaded = false;
            adView = new AdView(context);
            // The ad unit id comes from a stored preference and falls back to the built-in default
            // when none is stored.
            adView.setAdUnitId(WallpaperUtils.getStringPref(context, AppConstants.bannerIdKey, ShareHelper.bannerAdUnitId));
            adView.setAdSize(AdSize.SMART_BANNER);
            final AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(ShareHelper.testDeviceIdOne)
                    .addTestDevice(ShareHelper.testDeviceIdTwo)
                    .addTestDevice(ShareHelper.testDeviceIdThree)
                    .build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // On failure the view is destroyed and the reload_ad_view preference is set to
                    // true. The adView field is left pointing at the destroyed view, so hasAdView
                    // still returns true.
                    try {
                        adLoaded = false;
                        try {
                            if (adView!=null) {
                                adView.destroy();
                            }
                            WallpaperUtils.putBooleanPref(context, "reload_ad_view", true);
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Asks the media scanner to index one file. When the scan reports a content URI on KitKat or
     * later, that media-store row is deleted and ACTION_MEDIA_MOUNTED is broadcast with the URI.
     * On older releases the broadcast names the external storage root instead. With a null URI
     * only the path is logged.
     */
    public void scanMediaFile(final File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{
                            file.getAbsolutePath()
                    }, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            ErrorReporter.logDebug(logTag, "Gallery Refreshed Successfully");

                            try {
                                if (path != null) {
                                    ErrorReporter.logDebug(logTag, "Gallery Refreshed path:" + path);
                                }
                                if (uri != null) {
                                    ErrorReporter.logDebug(logTag, "Gallery Refreshed uri:" + uri);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        getApplicationContext().getContentResolver().delete(uri, null, null);
                                        getApplicationContext().sendBroadcast(
                                                new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                                    } else {
                                        Intent intent = new Intent(
                                                Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                                + Environment.getExternalStorageDirectory()));
                                        sendBroadcast(intent);
                                    }
                                }
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }

                        }
                    });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

    }

    public void setImageDataList(ArrayList<ImageData> imageDataList) {
        // Contents are copied in place. The argument must be a different object from
        // this.imageDataList, because clear would empty it before addAll copies anything.
        this.imageDataList.clear();
        this.imageDataList.addAll(imageDataList);
        try {
            // Needs at least two items, so a list of one stores nothing. One randomly chosen item
            // is serialized with Gson and saved under APP_NOTIFY_DATA.
            if (imageDataList.size() > 1) {
                ImageData imageData = imageDataList.get(WallpaperUtils.randomInt(0,imageDataList.size()-1));
                Gson gson = new Gson();
                String strImageData = gson.toJson(imageData);
                ErrorReporter.logDebug(logTag, "Category::" + strImageData);
                WallpaperUtils.putStringPref(getApplicationContext(), "APP_NOTIFY_DATA", strImageData);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    public AdView getAdView(Context context) {
        // A view can have only one parent, so the shared banner is removed from the layout that
        // last held it before the caller adds it elsewhere.
        if (adView != null) {
            ErrorReporter.logDebug(logTag, "getAdView:!null");
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        } else {
            ErrorReporter.logDebug(logTag, "getAdView:null");
            // Creates a new banner and starts loading it. If constructing the AdView throws, the
            // field stays null and null is returned.
            loadAd(context);
        }
        return adView;
    }
    public ArrayList<ImageData> getImageDataList() {
        return imageDataList;
    }

    /**
     * Sends the same scan request as scanMediaFile, but the completion callback only logs the path
     * and URI; nothing is deleted or broadcast.
     */
    public void rescanMediaFile(final File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{
                            file.getAbsolutePath()
                    }, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            ErrorReporter.logDebug(logTag, "Gallery Refreshed Successfully");
                            try {
                                if (uri != null) {
                                    ErrorReporter.logDebug(logTag, "Gallery Refreshed uri:" + uri);
                                }
                                if (path != null) {
                                    ErrorReporter.logDebug(logTag, "Gallery Refreshed path:" + path);

                                }
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }
                    });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void destroyAdView(Context context) {
        try {
            ErrorReporter.logDebug(logTag, "call:addDestory");
            if (adView != null) {
                try {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
                // The view is detached first so the destroyed view does not stay in any layout.
                // The field is then cleared, so the next getAdView builds a fresh banner.
                adView.destroy();
            }
            adView =null;
            adLoaded = false;
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }


    public boolean hasAdView() {
        return adView != null;
    }
    public boolean isAdLoading() {
        // && binds tighter than ||, so this reads (view exists and loaded) or (view exists and
        // still loading); with no view the result is false.
        if (adView != null && adLoaded || adView != null && adView.isLoading()) {
            ErrorReporter.logDebug(logTag, "isAdloading:true");
            return true;
        }
        ErrorReporter.logDebug(logTag, "isAdloading:false");
        return false;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void resumeAdView() {
        // Resume and pause are forwarded only after a load has succeeded.
        if (adView != null && adLoaded) {
            adView.resume();
        }
    }

    public void pauseAdView() {
        if (adView != null && adLoaded) {
            adView.pause();
        }
    }


    public void clearSplashExceptIds() {
        // Resets the except_ids preference to an empty string once the excluded ids reach a
        // threshold of total minus (total mod 12 plus 12). Example: total 50 gives 50 mod 12 = 2,
        // so the threshold is 50 - 14 = 36, and 36 or more excluded ids triggers the reset. With a
        // total under 12 the threshold is negative, so any non-empty list is reset.
        int total = WallpaperUtils.getIntPref(getApplicationContext(), "total_image_ids", 0);
        ArrayList<String> imageDataIds = WallpaperUtils.splitIds(WallpaperUtils.getStringPref(getApplicationContext(), "except_ids", ""));

        ErrorReporter.logDebug("checkSplashExpectIds", "except_ids:"+WallpaperUtils.getStringPref(getApplicationContext(), "except_ids", ""));
        ErrorReporter.logDebug("checkSplashExpectIds", "imageDataIds:"+imageDataIds.size());
        ErrorReporter.logDebug("checkSplashExpectIds", "total:"+total);
        int diff = total % 12 ;
        diff = diff + 12;
        int total_module = total - diff;
        ErrorReporter.logDebug("checkSplashExpectIds", "total_module:"+total_module);
        if (imageDataIds.size()>0&&total>0 &&imageDataIds.size() >= total_module ){
            WallpaperUtils.putStringPref(getApplicationContext(), "except_ids", "");
        }
    }

    public void clearExceptIds() {
        // Uses the same threshold as clearSplashExceptIds but counts ids from except_ids_temp;
        // when the threshold is met, except_ids is the preference that gets emptied. Example:
        // total 24 gives 24 - (0 + 12) = 12.
        int total = WallpaperUtils.getIntPref(getApplicationContext(), "total_image_ids", 0);
        ArrayList<String> imageDataIds = WallpaperUtils.splitIds(WallpaperUtils.getStringPref(getApplicationContext(), "except_ids_temp", ""));

        ErrorReporter.logDebug("checkExpectIds", "except_ids_temp:"+WallpaperUtils.getStringPref(getApplicationContext(), "except_ids_temp", ""));
        ErrorReporter.logDebug("checkExpectIds", "imageDataIds:"+imageDataIds.size());
        ErrorReporter.logDebug("checkExpectIds", "total:"+total);
        int diff = total % 12 ;
        diff = diff + 12;
        int total_module = total - diff;
        ErrorReporter.logDebug("checkExpectIds", "total_module:"+total_module);
        if (imageDataIds.size()>0&&total>0 && imageDataIds.size() >= total_module){
            WallpaperUtils.putStringPref(getApplicationContext(), "except_ids", "");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WallpaperUtils.updateNotificationService(true,getApplicationContext());
        try {
            // Two package info lookups read the version code and name of this package, giving a
            // suffix such as (12;1.2). The suffix is appended to the system http.agent property
            // and the result is stored under User_Agent.
            String AppVersionName = "("+getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";"
                    + getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName+")";

            String user_agent = System.getProperty("http.agent")+AppVersionName;
            WallpaperUtils.putStringPref(getApplicationContext(),"User_Agent",user_agent);
            ErrorReporter.logDebug("onCreate", "http.agent:"+WallpaperUtils.getStringPref(getApplicationContext(),"User_Agent",""));
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.logException(e);
        }
        // The image loader singleton is initialized here, at process start, before any activity
        // can request images.
        initImageLoader();
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }
}
