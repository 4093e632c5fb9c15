package com.facebook.ads;

/**
 * Stand-in for the ad SDK's InterstitialAdListener (the SDK is not served).
 */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
