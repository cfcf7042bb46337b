/*
 * Stand-in for the ad SDK's short name of AdError; it is not the real library. It adds nothing to
 * AdError.
 */
package com.facebook.ads;

public class d extends AdError {
    public d(int code, String message) {
        super(code, message);
    }
}
