package com.facebook.ads;

/**
 * Stand-in for the ad SDK's AdError (the SDK is not served). Every load reports NO_FILL.
 */
public class AdError {

    public static final AdError NO_FILL = new AdError();
}
