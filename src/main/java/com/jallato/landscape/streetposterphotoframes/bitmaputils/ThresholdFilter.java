/*
 * Turns a bitmap into an opaque black-and-white copy: each pixel's weighted brightness, from 0 to
 * 255, becomes white when it is above the threshold and black otherwise.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.graphics.Bitmap;
import android.graphics.Color;

class ThresholdFilter {
    private int threshold = 104;

    final Bitmap applyThreshold(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[(width * height)];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int i = (y * width) + x;
                int color = pixels[i];
                // weighted sum: 28 * blue + 77 * red + 151 * green, scaled down by 256
                int luminace = ((28 * (color & 0xFF)) + (77 * ((0xFF0000 & color) >> 16)) + (151 * ((0xFF00 & color) >> 8))) >> 8 > this.threshold ? 255 : 0;
                pixels[i] = Color.rgb(luminace, luminace, luminace);
            }
        }
        Bitmap filtered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        filtered.setPixels(pixels, 0, width, 0, 0, width, height);
        System.gc();
        return filtered;
    }

    /**
     * The comparison is strict, so a value of 255 or more makes every pixel black and any negative
     * value makes every pixel white.
     */
    final void setThreshold(int thresholdValue) {
        this.threshold = thresholdValue;
    }
}
