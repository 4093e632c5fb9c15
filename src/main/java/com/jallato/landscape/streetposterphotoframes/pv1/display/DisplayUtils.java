/*
 * Reads the activity's default display metrics fresh on each call and returns the width or height
 * in pixels, or the density.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.display;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size and density of an activity's display.
 */
public class DisplayUtils {

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Display.getMetrics reports the size for the current rotation, so width and height swap
        // when the device turns.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    public static float getDensity(Activity activity) {
        return metrics(activity).density;
    }
}
