/*
 * Blurs a bitmap with the RenderScript intrinsic Gaussian blur: blurBitmap first redraws the input
 * into a new ARGB_8888 bitmap, then blurs that copy using the application context and returns a
 * third bitmap, leaving the caller's bitmap unchanged.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.jallato.landscape.streetposterphotoframes.pv1.AppController;

public class BlurUtils {
    @SuppressLint("NewApi")
    private static Bitmap blurWithRenderScript(Bitmap image, int radius, Context ctx) {
        Bitmap blurredBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(ctx);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation input = Allocation.createFromBitmap(rs, image);
        Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(input);
        theIntrinsic.forEach(output);
        output.copyTo(blurredBitmap);
        rs.destroy();
        return blurredBitmap;
    }

    private static Bitmap copyBitmap(Bitmap source, Bitmap.Config config) {
        Bitmap b = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        Canvas c = new Canvas(b);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        c.drawBitmap(source, 0, 0, null);
        return b;
    }

    public static Bitmap blurBitmap(Bitmap image, int radius) {
        // The U8_4 element used by the blur needs four bytes per pixel, which the ARGB_8888 copy
        // provides whatever config the source has.
        Bitmap blurredBitmap = copyBitmap(image, Bitmap.Config.ARGB_8888);
        return blurWithRenderScript(blurredBitmap, radius, AppController.getInstance().getApplicationContext());
    }
}
