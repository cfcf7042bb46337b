/*
 * Stand-in for the interstitial listener of the second ad SDK; it is not the real library. It adds
 * the displayed and dismissed callbacks to the banner listener's.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    /** The interstitial was displayed. */
    void onInterstitialDisplayed(Ad ad);

    /** The interstitial was dismissed. */
    void onInterstitialDismissed(Ad ad);
}
