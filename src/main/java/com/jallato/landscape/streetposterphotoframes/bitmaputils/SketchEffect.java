package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pencil sketch built from a darkened inverted grayscale colour-dodged onto plain grayscale.
 */
public class SketchEffect {

    private static void toGrayscale(int[] pixelsRGB, int w, int h) {
        int r, g, b, i, v;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                i = y * w + x;
                r = Color.red(pixelsRGB[i]);
                g = Color.green(pixelsRGB[i]);
                b = Color.blue(pixelsRGB[i]);


                // Weights sum to 256, so the shift keeps v within 0..255.
                v = (77 * r + 151 * g + 28 * b) >> 8;
                pixelsRGB[i] = Color.rgb(v, v, v);
            }
        }
    }

    // darkest channels over three rows, reaching radius pixels to either side of the center
    private static int applyOnReverseGrayscaleMatrix(int[] pixelsRGB, int w, int h,
                                                     int centerIndex, int radius) {
        // Starts from -1, all channels 255 with full alpha, so the first overlay simply takes the
        // darker of white and the pixel.
        int blended = -1;
        int centerX = centerIndex % w;
        int centerY = centerIndex / w;

        for (int relativeY = -1; relativeY <= 1; relativeY++) {
            int y = centerY + relativeY;
            if (y < 0 || y >= h) {
                continue;
            }
            int y_offset = y * w;

            // Radius 0 scans the center column alone.
            for (int relativeX = -radius; relativeX <= radius; relativeX++) {
                int x = centerX + relativeX;
                if (x < 0 || x >= w) {
                    continue;
                }
                blended = ColorBlend.fastColorOverlay(blended, pixelsRGB[x + y_offset]);
            }
        }

        return blended;
    }

    private int radius = 2;

    /**
     * returns a bitmap with pencil-sketch effect
     */
    public final Bitmap createSketch(Bitmap originalBitmap) {

        int w = originalBitmap.getWidth(),
                h = originalBitmap.getHeight(),
                image_size = w * h;
        // Holds w*h ints; a large bitmap needs several such arrays at once.
        int[] pixelsRGB = new int[image_size];

        // inverted grayscale
        {
            originalBitmap.getPixels(pixelsRGB, 0, w, 0, 0, w, h);

            int r = 0, g = 0, b = 0, v;

            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    r = Color.red(pixelsRGB[i]);
                    g = Color.green(pixelsRGB[i]);
                    b = Color.blue(pixelsRGB[i]);

                    v = 255 - ((77 * r + 151 * g + 28 * b) >> 8);
                    pixelsRGB[i] = Color.rgb(v, v, v);
                }
            }
        }

        // Each output pixel is the darkest inverted value in its window, which widens dark strokes
        // to both sides.
        int[] darkenedPixels = new int[image_size];
        {
            int i = 0;
            int r = radius;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    darkenedPixels[i++] = applyOnReverseGrayscaleMatrix(pixelsRGB, w, h, y * w + x, r);
                }
            }
        }

        // Reloads the source into the same buffer, discarding the inverted image now that
        // darkenedPixels holds its result.
        originalBitmap.getPixels(pixelsRGB, 0, w, 0, 0, w, h);
        toGrayscale(pixelsRGB, w, h);

        // Writes the blend into darkenedPixels, which is the array copied into the result below.
        ColorBlend.colorDodgePixels(pixelsRGB, darkenedPixels, w, h);
        Bitmap returnBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        returnBitmap.setPixels(darkenedPixels, 0, w, 0, 0, w, h);
        System.gc();

        return returnBitmap;
    }

    // output image is of the same size as source image

    /**
     * @param radius horizontal reach of the darkening window
     */
    public final void setRadius(int radius) {
        this.radius = radius;
    }
}
