package com.facebook.ads;

/**
 * Stand-in for the ad SDK's AdListener (the SDK is not served).
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
