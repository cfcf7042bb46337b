/*
 * Stand-in for the ad request class of the ad SDK in this package; it is not the real library. The
 * request carries nothing: test device ids are accepted and ignored, since no ad is ever fetched.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code reported when a load gets no ad. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
