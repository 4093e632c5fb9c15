package com.jallato.landscape.streetposterphotoframes.pv1.ads;

/**
 * Receives a preloaded native ad: a com.facebook.ads.NativeAd or a StartAppNativeAd.
 */
public interface NativeAdLoadListener {

    /**
     * The parameter is typed Object because ad may be either class, so callers cast it.
     */
    void onNativeAdLoaded(Object ad);
}
