/*
 * Holds a chosen effect index while an interstitial runs, then passes it to EffectFragment. Only
 * the error and dismissed callbacks act; the other four are empty and leave the choice pending.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Bridges the interstitial to EffectFragment.selectEffect: the effect is applied once the ad is
 * dismissed or fails.
 */
class EffectAdCallback implements InterstitialAdListener {
    /**
     * A strong reference to the fragment, kept for as long as the ad SDK holds this listener.
     */
    final EffectFragment fragment;
    final int index;

    EffectAdCallback(EffectFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    /**
     * A failed ad still applies the effect, so the user's pick is not lost.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        fragment.selectEffect(index);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        fragment.selectEffect(index);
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
