/*
 * Stand-in for the interstitial ad of the ad SDK in this package; it is not the real library. It
 * makes no network request: a load answers on the main thread after loadAd returns, failing with no
 * fill when the ad unit id is null or empty. show() on a loaded ad reports opened, then posts
 * closed; the ad is used up by showing it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    // The listener is read when the answer runs, so one set after loadAd is still called.
    private final Runnable loadAnswer = new Runnable() {
        @Override
        public void run() {
            if (adUnitId == null || adUnitId.length() == 0) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
                return;
            }
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }
    };

    private final Runnable closeAnswer = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    };

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.removeCallbacks(loadAnswer);
        loaded = false;
        handler.post(loadAnswer);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
        }
        // The real ad reports closed only when the user dismisses it; here it follows on the next
        // main-loop turn.
        handler.post(closeAnswer);
    }
}
