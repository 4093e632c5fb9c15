/*
 * Two static Bitmap fields shared by every caller; nothing here sets them.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.graphics.Bitmap;

public class BitmapHolder {
    public static Bitmap previewBitmap;
    public static Bitmap resultBitmap;
}
