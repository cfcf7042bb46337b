/*
 * Stand-in for the native ad listener of the second ad SDK; it is not the real library. It adds the
 * media callback to the banner listener's.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    /** The ad's media was downloaded. */
    void onMediaDownloaded(Ad ad);
}
