package com.android.urls;

import android.content.Context;

import com.android.crash.WallpaperUtils;
import com.android.objects.ImageData;
import com.flowers.free.hd.wallpaper.R;
import com.loopj.android.http.RequestParams;

import java.io.File;

/**
 * Builds the server addresses and request parameters. The server address is the "server_url"
 * preference, or the server_url string resource when it is not set.
 */
public class ImageUrls {

    /**
     * The trailing slash lets callers append paths directly. "x" becomes "x/", and "images" then
     * gives "x/images".
     */
    public static String getServerUrl(Context context) {
        String serverUrl = WallpaperUtils.getStringPref(context, "server_url", context.getString(R.string.server_url));
        if (!serverUrl.endsWith("/")) {
            serverUrl = serverUrl + "/";
        }
        return serverUrl;
    }

    public static String getFullBaseUrl(Context context) {
        return getServerUrl(context) + "settings";
    }

    public static RequestParams buildStartParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package", context.getPackageName());
        params.put("version_code", String.valueOf(WallpaperUtils.getVersionCode(context)));
        params.put("device_id", WallpaperUtils.getDeviceId(context));
        return params;
    }

    public static String getImagesBaseUrl(Context context) {
        return getServerUrl(context) + "images";
    }

    public static RequestParams buildImageListParams(Context context, String start, String count) {
        RequestParams params = new RequestParams();
        params.put("start", start);
        params.put("count", count);
        return params;
    }

    /**
     * Height comes before width in both the arguments and the query.
     */
    public static String getImageUrl(Context context, ImageData image, int height, int width) {
        return getServerUrl(context) + "image?id=" + image.id + "&height=" + height + "&width=" + width;
    }

    /**
     * This gives the same address as getImageUrl; thumbnails are not sized differently.
     */
    public static String getThumbnailUrl(Context context, ImageData image, int height, int width) {
        return getImageUrl(context, image, height, width);
    }

    /**
     * With useLocal, a wallpaper already saved on the device is read from its file. Otherwise the
     * server renders it; with no width given, the server makes a square of the given height.
     */
    public static String getImageUrlOrLocal(Context context, ImageData image, int quality, boolean useLocal) {
        // If the stored file has been deleted, the server copy is used instead.
        if (useLocal && image.sdcardPath != null && image.sdcardPath.length() > 0
                && new File(image.sdcardPath).exists()) {
            return "file://" + image.sdcardPath;
        }
        // quality is sent as the height.
        return getServerUrl(context) + "image?id=" + image.id + "&height=" + quality;
    }
}
