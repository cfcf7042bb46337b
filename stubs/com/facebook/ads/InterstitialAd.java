/*
 * Stand-in for the interstitial ad of the second ad SDK; it is not the real library. It makes no
 * network request: a load answers on the main thread after loadAd() returns, failing with no fill
 * when the placement id is null or empty. show() on a loaded ad reports displayed, then posts
 * dismissed; the ad is used up by showing it.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded = false;

    // The listener is read when the answer runs, so one set after loadAd() is still called.
    private final Runnable loadAnswer = new Runnable() {
        @Override
        public void run() {
            if (placementId == null || placementId.length() == 0) {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, AdError.noFill());
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(InterstitialAd.this);
            }
        }
    };

    private final Runnable dismissAnswer = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        }
    };

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Loads the interstitial. */
    public void loadAd() {
        handler.removeCallbacks(loadAnswer);
        loaded = false;
        handler.post(loadAnswer);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the ad, only when loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
        // The real SDK reports dismissed only when the user closes the ad; here it follows at once
        // on the next main-loop turn.
        handler.post(dismissAnswer);
    }

    /** Destroys the ad; pending answers are dropped. */
    public void destroy() {
        handler.removeCallbacks(loadAnswer);
        handler.removeCallbacks(dismissAnswer);
        loaded = false;
    }
}
