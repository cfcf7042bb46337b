/*
 * Stand-in for the ad type of the second ad SDK; it is not the real library. Every ad here (banner,
 * interstitial, native) is an Ad.
 */
package com.facebook.ads;

public interface Ad {
}
