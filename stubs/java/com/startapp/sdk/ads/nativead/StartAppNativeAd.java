package com.startapp.sdk.ads.nativead;

import java.util.ArrayList;

/**
 * Stand-in for the StartApp ad SDK's StartAppNativeAd (the SDK is not served): it never holds an
 * ad.
 */
public class StartAppNativeAd {

    public ArrayList<NativeAdDetails> getNativeAds() {
        return new ArrayList<>();
    }
}
