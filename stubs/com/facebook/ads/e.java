/*
 * Stand-in for the banner listener of the second ad SDK; it is not the real library.
 */
package com.facebook.ads;

public interface e {
    /** The load failed. */
    void a(b ad, d error);

    /** The ad loaded. */
    void a(b ad);

    /** The ad was clicked. */
    void b(b ad);

    /** The ad logged an impression. */
    void c(b ad);
}
