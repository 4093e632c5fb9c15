package com.startapp.sdk.ads.nativead;

import android.graphics.Bitmap;

/**
 * Stand-in for the StartApp ad SDK's NativeAdDetails (the SDK is not served); getPackacgeName is
 * the SDK's own spelling.
 */
public interface NativeAdDetails {

    Bitmap getImageBitmap();

    String getTitle();

    String getDescription();

    String getPackacgeName();
}
