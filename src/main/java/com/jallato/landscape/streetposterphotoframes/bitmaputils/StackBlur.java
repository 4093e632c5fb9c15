/*
 * Blurs packed pixels in place with a stack blur. A horizontal pass reads pix row by row into
 * separate red, green and blue short arrays, then a vertical pass reads those arrays column by
 * column and writes the result back into pix. Both passes slide a window of 2 x radius + 1 pixels,
 * held in the ring buffer stack, and update running sums rather than re-adding the whole window
 * for each pixel. A radius of 0 or less leaves the pixels unchanged.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

class StackBlur {
    /**
     * blurPixels reads this value once at its start, so it must be set before the call.
     */
    int radius = 3;

    // Stack blur of packed RGB pixels, first along rows, then along columns; the result is fully opaque.
    final void blurPixels(int[] pix, int w, int h) {
        int radius = this.radius;
        if (radius > 0) {
            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            // For radius 3, div is 7 and divsum is ((7 + 1) / 2) squared, which is 16, the total
            // of the weights 1, 2, 3, 4, 3, 2, 1 across the window.
            int div = radius + radius + 1;
            short[] r = new short[wh];
            short[] g = new short[wh];
            short[] b = new short[wh];
            // vmin caches the clamped index of the pixel entering the window; it is filled during
            // the first row or column and reused by every later one.
            int[] vmin = new int[Math.max(w, h)];
            int divsum = (div + 1) >> 1;
            divsum *= divsum;
            int dvLength = divsum * 256;
            // dv turns a weighted sum into an average by table lookup; the largest sum, 255 x
            // divsum, stays below dvLength, which is 256 x divsum, so every index is in range.
            short[] dv = new short[dvLength];
            for (int i = 0; i < dvLength; i++) {
                dv[i] = (short) (i / divsum);
            }
            int[][] stack = new int[div][3];
            int r1 = radius + 1;
            int yi = 0;
            int yw = 0;
            for (int y = 0; y < h; y++) {
                int rsum = 0;
                int gsum = 0;
                int bsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;
                int rinsum = 0;
                int ginsum = 0;
                int binsum = 0;
                for (int i = -radius; i <= radius; i++) {
                    // Indexes below 0 or above wm are clamped, so the edge pixel is repeated to
                    // fill the window at each border.
                    int p = pix[Math.min(wm, Math.max(i, 0)) + yi];
                    int[] sir = stack[i + radius];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = p & 0xff;
                    // The weight falls from radius + 1 at the centre to 1 at each end; the left
                    // half and the centre go into the out sums, the right half into the in sums.
                    int rbs = r1 - Math.abs(i);
                    rsum += sir[0] * rbs;
                    gsum += sir[1] * rbs;
                    bsum += sir[2] * rbs;
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }
                int stackpointer = radius;
                for (int x = 0; x < w; x++) {
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];
                    // Subtracting the out sum lowers every left-side weight by one as the window
                    // moves one pixel on.
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    // Adding div keeps the value non-negative; the slot it reaches holds the
                    // oldest entry, which is then overwritten with the entering pixel.
                    int stackstart = stackpointer - radius + div;
                    int[] sir = stack[stackstart % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    if (y == 0) {
                        vmin[x] = Math.min(x + radius + 1, wm);
                    }
                    int p = pix[vmin[x] + yw];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = p & 0xff;
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    // The new centre pixel moves from the in sums to the out sums, ready for the
                    // next step.
                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[stackpointer % div];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    yi++;
                }
                yw += w;
            }
            for (int x = 0; x < w; x++) {
                // yp starts radius rows above the column; Math.max clamps those rows to row 0, and
                // yp stops advancing once i reaches hm.
                int yp = -radius * w;
                int rsum = 0;
                int gsum = 0;
                int bsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;
                int rinsum = 0;
                int ginsum = 0;
                int binsum = 0;
                for (int i = -radius; i <= radius; i++) {
                    int jw = Math.max(0, yp) + x;
                    int[] sir = stack[i + radius];
                    sir[0] = r[jw];
                    sir[1] = g[jw];
                    sir[2] = b[jw];
                    int rbs = r1 - Math.abs(i);
                    rsum += r[jw] * rbs;
                    gsum += g[jw] * rbs;
                    bsum += b[jw] * rbs;
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                    if (i < hm) {
                        yp += w;
                    }
                }
                int stackpointer = radius;
                yi = x;
                for (int y = 0; y < h; y++) {
                    // The alpha byte is set to 0xff, so every output pixel is opaque.
                    pix[yi] = dv[rsum] << 16 | 0xff000000 | dv[gsum] << 8 | dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int stackstart = stackpointer - radius + div;
                    int[] sir = stack[stackstart % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    if (x == 0) {
                        // Unlike the row pass, vmin here holds a row offset (row x w), not a pixel
                        // index within a row.
                        vmin[y] = Math.min(y + r1, hm) * w;
                    }
                    int p = vmin[y] + x;
                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[stackpointer];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    yi += w;
                }
            }
            // This only asks the runtime to collect the temporary arrays; the blurred pixels do
            // not depend on it.
            System.gc();
        }
    }
}
