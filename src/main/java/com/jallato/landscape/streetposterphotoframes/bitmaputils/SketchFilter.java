package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.graphics.Bitmap;
import android.graphics.Color;

/** @package */
class SketchFilter {

    /**
     * This is read only when toPencilSketch runs, so setBlurRadius must come first.
     */
    private int blurRadius = 6;

    /** @package */
    final Bitmap toPencilSketch(Bitmap source) {

        // get image size
        int w = source.getWidth();
        int h = source.getHeight();
        // Two int buffers of w*h each cost about 8 bytes per pixel, on top of the source and
        // result bitmaps.
        int[] RGB = new int[w * h];
        int[] blendBuffer= new int[w * h];

        // get image pixels
        source.getPixels(RGB, 0, w, 0, 0, w, h);

        // create an inverted gray scale pixel array in the blendBuffer
        int red, green, blue;
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                int offset = (y * w) + x;

                // convert each color to gray scale
                red = Color.red(RGB[offset]);
                green = Color.green(RGB[offset]);
                blue = Color.blue(RGB[offset]);
                // The weights sum to 256, so the shift divides by 256 and keeps the gray level
                // within 0–255.
                int input = (red * 28 + green * 151 + blue * 77) >> 8;
                // apply the gray scale to the color channels
                RGB[offset] = Color.rgb(input, input, input);

                // invert the gray level
                input = 255 - input;

                // write the inverted gray level to the blend buffer
                blendBuffer[offset] = Color.rgb(input, input, input);
            }
        }

        // blur the inverted gray scale image
        StackBlur blur = new StackBlur();
        blur.radius = blurRadius;
        blur.blurPixels(blendBuffer, w, h);

        // blend the gray scale pixels with the blurred inverted buffer
        ColorBlend.colorDodgePixels(RGB, blendBuffer, w, h);

        // create the result image from the blend buffer and return it
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The output is whatever the blur and dodge steps leave in blendBuffer, not the gray RGB
        // array.
        result.setPixels(blendBuffer, 0, w, 0, 0, w, h);
        System.gc();
        return result;
    }

    /** @package */
    final void setBlurRadius(int radius) {
        blurRadius = radius;
    }
}
