/*
 * Stand-in for the error type of the second ad SDK; it is not the real library. It carries a code
 * and a message.
 */
package com.facebook.ads;

public class AdError {
    /** Code reported when a load gets no ad. */
    static final int NO_FILL = 1001;

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    static AdError noFill() {
        return new AdError(NO_FILL, "No fill");
    }
}
