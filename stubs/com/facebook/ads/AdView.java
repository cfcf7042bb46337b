/*
 * Stand-in for the banner view of the second ad SDK; it is not the real library. It makes no
 * network request: a load answers on the main thread after loadAd() returns, failing with no fill
 * when the placement id is null or empty, and otherwise showing a plain "Ad" placeholder box sized
 * from the banner size.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize size;
    private AdListener listener;

    private final Runnable loadAnswer = new Runnable() {
        @Override
        public void run() {
            if (placementId == null || placementId.length() == 0) {
                if (listener != null) {
                    listener.onError(AdView.this, AdError.noFill());
                }
                return;
            }
            TextView box = AdBox.create(getContext(), size.width, size.height, Color.LTGRAY, Color.DKGRAY);
            removeAllViews();
            addView(box, new LayoutParams(box.getLayoutParams().width, box.getLayoutParams().height, Gravity.CENTER));
            // Never calls onAdClicked or onLoggingImpression, which the real SDK reports when the
            // banner is clicked or seen.
            if (listener != null) {
                listener.onAdLoaded(AdView.this);
            }
        }
    };

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the banner. */
    public void loadAd() {
        handler.removeCallbacks(loadAnswer);
        handler.post(loadAnswer);
    }

    /** Destroys the banner; a pending load answer is dropped. */
    public void destroy() {
        handler.removeCallbacks(loadAnswer);
        removeAllViews();
    }
}
