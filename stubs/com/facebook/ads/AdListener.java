/*
 * Stand-in for the banner listener of the second ad SDK; it is not the real library.
 */
package com.facebook.ads;

public interface AdListener {
    /** The load failed. */
    void onError(Ad ad, AdError error);

    /** The ad loaded. */
    void onAdLoaded(Ad ad);

    /** The ad was clicked. */
    void onAdClicked(Ad ad);

    /** The ad logged an impression. */
    void onLoggingImpression(Ad ad);
}
