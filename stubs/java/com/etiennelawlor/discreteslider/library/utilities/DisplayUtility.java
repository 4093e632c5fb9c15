/*
 * Stand-in for DiscreteSlider's DisplayUtility (com.github.lawloretienne:discreteslider). The served
 * 0.0.9 aar is built on the pre-AndroidX support library, so the app cannot use it.
 */
package com.etiennelawlor.discreteslider.library.utilities;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUtility {

    private DisplayUtility() {
    }

    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
