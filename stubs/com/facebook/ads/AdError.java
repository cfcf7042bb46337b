/*
 * Stand-in for the error type of the second ad SDK; it is not the real library. It carries a code
 * and a message; `d` is the other name the callers use for it.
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

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }

    static d noFill() {
        return new d(NO_FILL, "No fill");
    }
}
