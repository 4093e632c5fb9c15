package com.facebook.ads;

/**
 * Stand-in for the ad SDK's Ad (the SDK is not served): an ad that loads.
 */
public interface Ad {

    void loadAd();
}
