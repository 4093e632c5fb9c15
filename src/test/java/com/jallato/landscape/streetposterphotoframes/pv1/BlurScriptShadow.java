package com.jallato.landscape.streetposterphotoframes.pv1;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix for Robolectric, which has no RenderScript runtime: its ScriptIntrinsicBlur leaves the output
 * untouched. This one box-blurs the input allocation's bitmap into the output's, as the device's blur does.
 */
@Implements(ScriptIntrinsicBlur.class)
public class BlurScriptShadow {
    /**
     * Used when setRadius is never called.
     */
    private int radius = 5;
    private Allocation input;

    @Implementation
    protected void setRadius(float radius) {
        // Rounds to whole pixels. For example, 2.5 becomes 3 and 2.4 becomes 2.
        this.radius = Math.round(radius);
    }

    @Implementation
    protected void setInput(Allocation input) {
        this.input = input;
    }

    @Implementation
    protected void forEach(Allocation output) {
        // Reads each Allocation's private mBitmap, so only allocations backed by a bitmap work
        // here.
        Bitmap in = ReflectionHelpers.getField(input, "mBitmap");
        Bitmap out = ReflectionHelpers.getField(output, "mBitmap");
        int w = in.getWidth(), h = in.getHeight();
        int[] pixels = new int[w * h];
        in.getPixels(pixels, 0, w, 0, 0, w, h);
        // First h rows of w pixels (step 1, rows w apart), then w columns of h pixels (step w,
        // columns 1 apart). The two 1-D passes make a square box blur.
        pixels = pass(pass(pixels, h, w, 1, w), w, h, w, 1);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each pixel with its neighbours within radius along one axis (step apart), per line. */
    private int[] pass(int[] src, int lines, int length, int step, int lineStep) {
        int[] dst = new int[src.length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int[] sum = new int[4];
                int n = 0;
                // The window is cut off at the edges, so fewer pixels are averaged there. With
                // radius 5, pixel 0 averages pixels 0 to 5, which is 6 values.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int c = src[line * lineStep + k * step];
                    // Sums all four bytes separately, alpha included.
                    for (int b = 0; b < 4; b++) sum[b] += (c >>> (b * 8)) & 0xff;
                }
                int c = 0;
                // Integer division rounds each channel average down.
                for (int b = 0; b < 4; b++) c |= (sum[b] / n) << (b * 8);
                dst[line * lineStep + i * step] = c;
            }
        }
        return dst;
    }
}
