/*
 * Holds an effect index while the interstitial runs, then hands it back to PhotoSaveActivity. Of
 * the six callbacks, only onError and onInterstitialDismissed act. Loading, display, impressions
 * and clicks leave the effect pending.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Bridges the interstitial to PhotoSaveActivity.selectEffect: the effect is applied once the ad is
 * dismissed or fails.
 */
class PendingEffectAction implements InterstitialAdListener {
    /**
     * A strong reference to the activity, held for as long as the ad SDK keeps this listener.
     */
    final PhotoSaveActivity activity;
    final int index;

    PendingEffectAction(PhotoSaveActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    /**
     * A failed load also ends here, so a missing ad still lets the chosen effect be applied.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        activity.selectEffect(index);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        activity.selectEffect(index);
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }
}
