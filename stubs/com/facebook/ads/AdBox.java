/*
 * Part of the stand-in for the second ad SDK; it is not the real library. Builds the plain "Ad"
 * placeholder box that a filled banner or a rendered native ad shows.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

final class AdBox {
    private AdBox() {
    }

    /** widthDp may be AdSize.FULL_WIDTH for a box as wide as its parent. */
    static TextView create(Context context, int widthDp, int heightDp, int backgroundColor, int textColor) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(textColor);
        box.setBackgroundColor(backgroundColor);
        float density = context.getResources().getDisplayMetrics().density;
        int width = widthDp == AdSize.FULL_WIDTH ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(widthDp * density);
        box.setLayoutParams(new ViewGroup.LayoutParams(width, Math.round(heightDp * density)));
        return box;
    }
}
