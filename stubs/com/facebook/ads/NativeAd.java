/*
 * Stand-in for the native ad of the second ad SDK; it is not the real library. It makes no network
 * request: a load answers on the main thread after loadAd() returns, failing with no fill when the
 * placement id is null or empty. A loaded ad is drawn by NativeAdView.render.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private NativeAdListener listener;

    private final Runnable loadAnswer = new Runnable() {
        @Override
        public void run() {
            if (placementId == null || placementId.length() == 0) {
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.noFill());
                }
                return;
            }
            // onMediaDownloaded is never sent, unlike the real SDK after fetching media.
            if (listener != null) {
                listener.onAdLoaded(NativeAd.this);
            }
        }
    };

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void loadAd() {
        handler.removeCallbacks(loadAnswer);
        handler.post(loadAnswer);
    }

    /** Destroys the ad; a pending load answer is dropped. */
    public void destroy() {
        handler.removeCallbacks(loadAnswer);
    }
}
