package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's NativeAdView template renderer (the SDK is not served). No native ad
 * ever loads, so the rendered view is empty.
 */
public class NativeAdView {

    public enum Type {
        HEIGHT_300
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new View(context);
    }
}
