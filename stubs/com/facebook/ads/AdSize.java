/*
 * Stand-in for the banner sizes of the second ad SDK; it is not the real library. A size is a width
 * and a height in dp; FULL_WIDTH means as wide as the parent.
 */
package com.facebook.ads;

public final class AdSize {
    static final int FULL_WIDTH = -1;

    /** 320 x 50. */
    public static final AdSize BANNER_320_50 = new AdSize(320, 50);
    /** Full width x 50. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(FULL_WIDTH, 50);
    /** Full width x 90. */
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(FULL_WIDTH, 90);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
