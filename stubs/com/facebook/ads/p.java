/*
 * Stand-in for the native ad listener of the second ad SDK; it is not the real library.
 */
package com.facebook.ads;

public interface p {
    /** The ad loaded. */
    void a(Ad ad);

    /** The load failed. */
    void a(Ad ad, AdError error);

    /** The ad was clicked. */
    void b(Ad ad);

    /** The ad logged an impression. */
    void c(Ad ad);

    /** The ad's media was downloaded. */
    void d(Ad ad);
}
