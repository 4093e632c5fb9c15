/*
 * Holds two static index-to-name maps and picks a resource id by bitmap size.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.graphics.Bitmap;

import java.util.HashMap;

class ResourceNameMaps {
    static final HashMap<Integer, String> lineImageNames = new LineFrameMap();
    static final HashMap<Integer, String> line2ImageNames = new LineFrame2Map();

    static int chooseByImageSize(Bitmap bitmap, int smallResId, int largeResId) {
        // The larger id is chosen only when the shorter side exceeds 480; a 720 x 480 bitmap gets
        // smallResId.
        if (Math.min(bitmap.getWidth(), bitmap.getHeight()) > 480) {
            return largeResId;
        }
        return smallResId;
    }
}
