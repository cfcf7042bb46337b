/*
 * Stand-in for the ad size class of the ad SDK in this package; it is not the real library. It only
 * carries the width and height (in dp) that the placeholder box is drawn with.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** Width value meaning "as wide as the parent". */
    static final int FULL_WIDTH = -1;

    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * Height 50 always; real SDK varies.
     */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
