/*
 * Wraps the Facebook Audience Network SDK behind static helpers. Each builder creates a new ad
 * object for a fixed placement id, attaches a listener and calls loadAd. Many entry points are
 * aliases that forward to createFacebookBanner, createFallbackBanner, showInterstitial or a
 * loadNativeAd overload, so every caller shares the same placement ids. The public static counters
 * are shared state that this class never reads or writes.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

/**
 * The app's ad facade over the ad SDKs, plus the rotation indexes and counters the screens share.
 */
public class AdManager {

    /**
     * Placement ids passed to the SDK constructors, one for each ad kind.
     */
    private static final String BANNER_PLACEMENT_ID = "banner";
    private static final String INTERSTITIAL_PLACEMENT_ID = "interstitial";
    private static final String NATIVE_PLACEMENT_ID = "native";

    /**
     * Public static indexes and counters that no method here touches; they live as long as the
     * process.
     */
    public static int index, bannerIndex, adIndex, adImageIndex, appBannerIndex, appIndex, circleAdIndex,
            promoIndex, promoAppIndex;
    public static int clickCount, fullScreenAdType, adCycle, adFormat, adClickCount;
    public static int latestVersionCode;
    public static long lastClickTime;

    public AdManager(Context context) {
    }

    public static void init(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Creates a new InterstitialAd on each call. The listener is set before loadAd so it receives
     * the load result.
     */
    public static void showInterstitial(Activity activity, InterstitialAdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(activity, INTERSTITIAL_PLACEMENT_ID);
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd();
    }

    public static void showInterstitialAd(Activity activity, InterstitialAdListener listener) {
        showInterstitial(activity, listener);
    }

    /**
     * Builds a native ad with the caller's listener and starts loading it; all load events go to
     * that listener.
     */
    public static void loadNativeAd(Context context, ViewGroup container, NativeAdListener listener) {
        NativeAd nativeAd = new NativeAd(context, NATIVE_PLACEMENT_ID);
        nativeAd.setAdListener(listener);
        nativeAd.loadAd();
    }

    public static void showNativeAd(Activity activity, ViewGroup container, NativeAdListener listener) {
        loadNativeAd(activity, container, listener);
    }

    /**
     * Hands the NativeAd object to listener once it has loaded. Errors and the other events are
     * dropped, so when a load fails the listener is never called.
     */
    public static void loadNativeAd(Context context, final NativeAdLoadListener listener) {
        // Declared final so the anonymous listener can pass this same instance to
        // onNativeAdLoaded.
        final NativeAd nativeAd = new NativeAd(context, NATIVE_PLACEMENT_ID);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onNativeAdLoaded(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    public static void showNativeAd(final Context context, final FrameLayout container) {
        // The cast holds because the loader above only ever passes a NativeAd. The container's old
        // views are removed before the rendered HEIGHT_300 template is added.
        loadNativeAd(context, ad -> {
            container.removeAllViews();
            container.addView(NativeAdView.render(context, (NativeAd) ad, NativeAdView.Type.HEIGHT_300));
        });
    }

    public static void showFallbackAd(Context context, FrameLayout container) {
        showNativeAd(context, container);
    }

    /**
     * Returns the view at once with loading already started. The caller adds it to a layout and
     * learns the outcome through listener.
     */
    public static View createFacebookBanner(Activity activity, AdListener listener) {
        AdView adView = new AdView(activity, BANNER_PLACEMENT_ID);
        adView.setAdListener(listener);
        adView.loadAd();
        return adView;
    }

    /**
     * This and the three aliases below forward unchanged, so a change made in createFacebookBanner
     * reaches every banner caller.
     */
    public static View createBannerAd(Activity activity, AdListener listener) {
        return createFacebookBanner(activity, listener);
    }

    public static View createBannerAdView(Activity activity, AdListener listener) {
        return createFacebookBanner(activity, listener);
    }

    public static View createBannerView(Activity activity, AdListener listener) {
        return createFacebookBanner(activity, listener);
    }

    public static View loadBanner(Activity activity, AdListener listener) {
        return createFacebookBanner(activity, listener);
    }

    /**
     * The app has no banner of its own to fall back to, so the slot gets an empty view.
     */
    public static View createFallbackBanner(Activity activity) {
        View view = new View(activity);
        // Set to GONE, so the placeholder takes no space in whatever layout it joins.
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Each of these five aliases returns a new hidden placeholder view.
     */
    public static View createFallbackBannerAd(Activity activity) {
        return createFallbackBanner(activity);
    }

    public static View createFallbackView(Activity activity) {
        return createFallbackBanner(activity);
    }

    public static View createAdView(Activity activity) {
        return createFallbackBanner(activity);
    }

    public static View createPlaceholderAd(Activity activity) {
        return createFallbackBanner(activity);
    }

    public static View loadFallbackBanner(Activity activity) {
        return createFallbackBanner(activity);
    }
}
