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
    public NativeAdViewAttributes a(int color) {
        backgroundColor = color;
        return this;
    }

    /** Sets the title colour. */
    public NativeAdViewAttributes b(int color) {
        titleColor = color;
        return this;
    }

    /** Sets the button colour. */
    public NativeAdViewAttributes c(int color) {
        buttonColor = color;
        return this;
    }
}
