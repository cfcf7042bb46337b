/*
 * Stand-in for the interstitial ad of the second ad SDK; it is not the real library. It makes no
 * network request: a load answers on the main thread after a() returns, failing with no fill when
 * the placement id is null or empty. d() on a loaded ad reports displayed, then posts dismissed; the
 * ad is used up by showing it.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class j implements b {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private l listener;
    private boolean loaded = false;

    // The listener is read when the answer runs, so one set after a() is still called.
    private final Runnable loadAnswer = new Runnable() {
        @Override
        public void run() {
            if (placementId == null || placementId.length() == 0) {
                if (listener != null) {
                    listener.a(j.this, AdError.noFill());
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.a(j.this);
            }
        }
    };

    private final Runnable dismissAnswer = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.e(j.this);
            }
        }
    };

    public j(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Loads the interstitial. */
    public void a() {
        handler.removeCallbacks(loadAnswer);
        loaded = false;
        handler.post(loadAnswer);
    }

    public void a(l listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean c() {
        return loaded;
    }

    /** Shows the ad, only when loaded. */
    public void d() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.d(this);
        }
        handler.post(dismissAnswer);
    }

    /** Destroys the ad; pending answers are dropped. */
    public void b() {
        handler.removeCallbacks(loadAnswer);
        handler.removeCallbacks(dismissAnswer);
        loaded = false;
    }
}
