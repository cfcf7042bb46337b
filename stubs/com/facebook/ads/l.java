/*
 * Stand-in for the interstitial listener of the second ad SDK; it is not the real library. It adds
 * the displayed and dismissed callbacks to the banner listener's.
 */
package com.facebook.ads;

public interface l extends e {
    /** The interstitial was displayed. */
    void d(b ad);

    /** The interstitial was dismissed. */
    void e(b ad);
}
