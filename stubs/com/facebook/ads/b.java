/*
 * Stand-in for the ad SDK's short name of Ad; it is not the real library. It adds nothing to Ad.
 */
package com.facebook.ads;

public interface b extends Ad {
}
