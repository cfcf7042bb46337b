package com.android.objects;

/**
 * One wallpaper. Gson fills it from the server's image list and carries it between screens as
 * JSON; sdcardPath and lastModified are set only for wallpapers found on the device.
 */
public class ImageData {
    /**
     * ImageUrls puts this as it is into its image queries.
     */
    public String id;
    // The wallpaper's title.
    public String file;
    public String sdcardPath;
    public long lastModified;
}
