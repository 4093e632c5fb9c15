/*
 * Maps each pixel's red, green and blue through rows 0, 1 and 2 of a lookup table, keeping alpha,
 * and returns the pixels in a new ARGB_8888 bitmap.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.graphics.Bitmap;

public class ColorLookupFilter {

    private int[][] colorTable;

    public final Bitmap applyColorTable(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int x = 0, y = 0;

        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                int pixelIndex = x + y * width;
                int pixelValue = pixels[pixelIndex];
                if (colorTable != null) {

                    int b = colorTable[2][pixelValue & 0xFF];
                    int g = colorTable[1][(pixelValue >> 8) & 0xFF];
                    int r = colorTable[0][(pixelValue >> 16) & 0xFF];
                    pixelValue = pixelValue & 0xFF000000 | (r << 16) | g << 8 | b;
                }
                pixels[pixelIndex] = pixelValue;
            }
        }
        // The table is cleared after one pass, so a later call copies the pixels unchanged.
        colorTable = null;
        Bitmap bmResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (bmResult == null) {
            return bitmap;
        }

        bmResult.setPixels(pixels, 0, width, 0, 0, width, height);
        // The input is recycled once the copy is filled, so callers must use only the returned
        // bitmap.
        bitmap.recycle();
        System.gc();
        return bmResult;
    }
}
