/*
 * Stand-in for the native ad view of the second ad SDK; it is not the real library. render draws
 * the plain "Ad" placeholder box: full width, the template's height, the background colour, the
 * title colour for the text and a border in the button colour.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

public final class NativeAdView {
    public enum Type {
        HEIGHT_300(300);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    private NativeAdView() {
    }

    /**
     * nativeAd is ignored here; the real SDK fills the view from it.
     */
    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        TextView box = AdBox.create(context, AdSize.FULL_WIDTH, type.height, attributes.backgroundColor, attributes.titleColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(attributes.backgroundColor);
        background.setStroke(Math.round(2 * context.getResources().getDisplayMetrics().density), attributes.buttonColor);
        box.setBackground(background);
        return box;
    }
}
