package com.android.objects;

/**
 * A download request: the wallpaper and what to do with it once it is saved.
 */
public class MyQueue {
    /**
     * A new instance has a null photo and both flags false.
     */
    public ImageData photo;
    public boolean setAsWallpaper;
    public boolean isShare;
}
