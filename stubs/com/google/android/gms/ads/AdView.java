/*
 * Stand-in for the banner view of the ad SDK in this package; it is not the real library. It makes
 * no network request: a load answers on the main thread after loadAd returns, failing with no fill
 * when the ad unit id is null or empty, and otherwise showing a plain "Ad" placeholder box sized
 * from the ad size.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loading = false;

    // The answer to a load. The listener is read here, not in loadAd, so one set after loadAd is
    // still called.
    private final Runnable loadAnswer = new Runnable() {
        @Override
        public void run() {
            loading = false;
            // The real SDK throws IllegalStateException from loadAd when the unit id is unset;
            // here it reports no fill.
            if (adUnitId == null || adUnitId.length() == 0) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
                return;
            }
            showPlaceholder();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.removeCallbacks(loadAnswer);
        loading = true;
        handler.post(loadAnswer);
    }

    public boolean isLoading() {
        return loading;
    }

    public void pause() {
        // Nothing refreshes, so there is nothing to pause.
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacks(loadAnswer);
        loading = false;
        removeAllViews();
    }

    private void showPlaceholder() {
        TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.DKGRAY);
        box.setBackgroundColor(Color.LTGRAY);
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width == AdSize.FULL_WIDTH ? LayoutParams.MATCH_PARENT : Math.round(adSize.width * density);
        int height = Math.round(adSize.height * density);
        removeAllViews();
        addView(box, new LayoutParams(width, height, Gravity.CENTER));
    }
}
