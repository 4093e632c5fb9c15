/*
 * Per-channel blending arithmetic on packed ARGB ints. colorDodgePixels runs a colour-dodge over
 * whole pixel arrays. fastColorOverlay merges two pixels by keeping the darker value of each
 * channel, and mixes by alpha only when the base pixel is not opaque.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.graphics.Color;

public class ColorBlend {

    private static int clampChannel(int value) {
        if (value < 0) return 0;
        if (value > 255) return 255;
        return value;
    }

    /**
     * Channels are expected in 0..255, which keeps the divisor in 1..256. Example: base 100 with
     * top 128 gives 100*128/128+100 = 200, base 200 gives 400, which is capped to 255, and top 0
     * leaves base unchanged.
     */
    private static int colorDodge(int base, int top) {
        int blended = base * top / (256 - top) + base;
        if (blended > 255) return 255;
        return blended;
    }

    // the blended pixels are written back into layerPixels
    public static void colorDodgePixels(int[] basePixels, int[] layerPixels, int width, int height) {
        // Column-major walk over row-major arrays; basePixels and layerPixels must both hold at least
        // width*height entries, and the output alpha is always 255.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int i = y * width + x;
                int base = basePixels[i];
                int layer = layerPixels[i];
                layerPixels[i] = Color.argb(255,
                        colorDodge(Color.red(base), Color.red(layer)),
                        colorDodge(Color.green(base), Color.green(layer)),
                        colorDodge(Color.blue(base), Color.blue(layer))
                );
            }
        }
    }

    /**
     * When the base alpha is 255, the top alpha is ignored and the result is opaque, with each
     * channel set to the smaller of the two.
     */
    public static int fastColorOverlay(int base, int top) {
        int topAlpha = top >> 24 & 0xFF;

        int baseAlpha = base >> 24 & 0xFF;
        int baseRed = base >> 16 & 0xFF;
        int baseGreen = base >> 8 & 0xFF;
        int baseBlue = base & 0xFF;

        int topRed = top >> 16 & 0xFF;
        int topGreen = top >> 8 & 0xFF;
        int topBlue = top & 0xFF;

        int red = Math.min(baseRed, topRed);
        int green = Math.min(baseGreen, topGreen);
        int blue = Math.min(baseBlue, topBlue);

        // Example: base alpha 0 and top 0x80FF0000 give invAlpha 255 and blendAlpha 255*128/255 =
        // 128, so red is (0 + 255*128)/255 = 128 and alpha is 128.
        if (baseAlpha != 255) {
            baseAlpha = 255 * baseAlpha / 255;
            int invAlpha = 255 - baseAlpha;
            int blendAlpha = invAlpha * topAlpha / 255;

            red = (red * baseAlpha + topRed * blendAlpha) / 255;
            red = clampChannel(red);

            green = (green * baseAlpha + topGreen * blendAlpha) / 255;
            green = clampChannel(green);

            blue = (blue * baseAlpha + topBlue * blendAlpha) / 255;
            blue = clampChannel(blue);

            baseAlpha = clampChannel(baseAlpha + blendAlpha);
        }

        return red << 16 | baseAlpha << 24 | green << 8 | blue;
    }
}
