/*
 * Stand-in for the native ad view colours of the second ad SDK; it is not the real library.
 */
package com.facebook.ads;

import android.graphics.Color;

public class NativeAdViewAttributes {
    int backgroundColor = Color.WHITE;
    int titleColor = Color.BLACK;
    int buttonColor = Color.BLUE;

    /** Sets the background colour. */
    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    /** Sets the title colour. */
    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleColor = color;
        return this;
    }

    /** Sets the button colour. */
    public NativeAdViewAttributes setButtonColor(int color) {
        buttonColor = color;
        return this;
    }
}
