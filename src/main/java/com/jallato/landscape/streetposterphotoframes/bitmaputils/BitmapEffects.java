/*
 * Draws effects onto Android bitmaps using Canvas, Paint and ColorMatrix. The white fade, the
 * frame overlay and the blend change the passed bitmap in place. Saturation and down-scaling
 * return a bitmap to the caller. The methods share no state, so they can be called in any order.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

/**
 * Standalone bitmap effects
 * @package */
class BitmapEffects {

    /** @package */
    static void fadeToWhite(Bitmap bitmap, float percent) {
        // Draws into the passed bitmap itself, so that bitmap must be mutable; nothing new is
        // returned.
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // Maps percent 0–100 to an alpha of 0–255 by truncation: 50 gives 0.5 × 255 = 127.5, which
        // becomes 127.
        int fraction = (int)(( (double) percent / 100) * 255);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(fraction, 255, 255, 255));
        canvas.drawRect(new Rect(0,0,bitmap.getWidth(), bitmap.getHeight()), paint);
    }

    /** @package */
    static void applyFrameOverlay (Context context, Bitmap topBitmap, int frameRes, PorterDuff.Mode mode) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses half the memory per pixel of ARGB_8888 but keeps no alpha channel for the
        // frame.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(frameRes);
        Bitmap bitmapImage = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Rect rectSource = new Rect(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
        //decode and superimpose the frame
        if (topBitmap.getWidth() > topBitmap.getHeight()) {
            // needs rotate 90
            Matrix m = new Matrix();
            // Only a target wider than it is tall gets the 90-degree turn; square and portrait
            // targets use the frame as decoded.
            m.postRotate(90);
            bitmapImage = Bitmap.createBitmap(
                    bitmapImage, 0, 0,
                    bitmapImage.getWidth(), bitmapImage.getHeight(),
                    m, true);
        }
        try {

            int sourceWidth = topBitmap.getWidth();
            int sourceHeight = topBitmap.getHeight();
            int targetWidth = bitmapImage.getWidth();
            int targetHeight = bitmapImage.getHeight();

            float widthRatio = (float) sourceWidth / targetWidth;
            float heightRatio = (float) sourceHeight/ targetHeight;
            // The larger ratio scales the frame to cover the whole target, and the overflow is
            // cropped evenly on both sides. A 1000×800 target with an 800×1200 frame gives ratios
            // 1.25 and 0.667, so the frame becomes 1000×1500 and yOffset is -350, trimming 350
            // pixels at top and bottom.
            float maxRatio = Math.max(widthRatio, heightRatio);
            float newWidth = targetWidth * maxRatio;
            float newHeight = targetHeight * maxRatio;
            float xOffset = (sourceWidth - newWidth) / 2;
            float yOffset = (sourceHeight - newHeight) / 2;
            RectF overlay = new RectF(xOffset, yOffset, xOffset + newWidth, yOffset + newHeight);

            Bitmap alignedOverlay = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.RGB_565);
            Canvas canvasFrame = new Canvas(alignedOverlay);
            canvasFrame.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvasFrame.drawBitmap(bitmapImage, null, overlay, null);
            // The scaled copy now holds the frame, so the decoded frame is freed at once.
            bitmapImage.recycle();
            // from here on the aligned overlay is the bitmap to release
            bitmapImage = alignedOverlay;
            Rect rectDest = new Rect(0, 0, alignedOverlay.getWidth(), alignedOverlay.getHeight());

            //continue other stuff
            Canvas canvas = new Canvas();
            canvas.setBitmap(topBitmap);
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(mode));
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // The source and destination rectangles both span the target size, so the overlay
            // lands pixel for pixel and the mode decides how its colours mix with the target's.
            canvas.drawBitmap(alignedOverlay, rectDest, rectSource, paint);
        } catch (NullPointerException e) {

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            // Runs on success and on failure. After the reassignment above it frees the aligned
            // overlay; if an error came earlier, it frees the decoded frame.
            if (bitmapImage != null && !bitmapImage.isRecycled()) {
                bitmapImage.recycle();
            }
            System.gc();
        }
    }

    /**
     * Increments the saturation to the bitmap by percentage, negative percentages
     * will desaturate the bitmap
     * @param bitmap target to apply effect to
     * @param percentage the saturation change in percent
     * @return a new Bitmap with the saturation applied
     * @package
     */
    static Bitmap adjustSaturation(Bitmap bitmap, int percentage) {
        double exposureAmount = percentage, magnitude;
        double saturationFactor = saturationFactor(percentage);
        // Maps percentage to a ColorMatrix saturation, where 1 leaves colours unchanged and 0
        // gives grayscale. For example, 0 gives 0.5 × 2.0 = 1.0, -100 gives 0, 50 gives 0.75 × 2.8
        // = 2.1, and 100 gives 1.0 × 4.0 = 4.0.
        magnitude = (exposureAmount + 100) / 200d * saturationFactor;
        // The source is only read; the result is a new ARGB_8888 bitmap of the same size.
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        ColorMatrix cm = new ColorMatrix(); cm.reset();
        cm.setSaturation((float)magnitude);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return target;
    }

    private static float saturationFactor(int percentage)
    {
        // Step multiplier for the saturation formula; it rises with the percentage, so positive
        // values saturate more steeply than a straight line would.
        if (percentage <= 0) return 2.0f;
        else if (percentage <= 20) return 2.4f;
        else if (percentage <= 50) return 2.8f;
        else if (percentage <= 80) return 3.4f;
        return 4.0f;
    }

    static void blendOnto(Bitmap bottom, Bitmap top, PorterDuff.Mode mode) {
        Canvas canvas = new Canvas();
        // The second argument is the canvas target: bottom is stretched to top's full size and
        // drawn onto top, which is changed in place.
        canvas.setBitmap(top);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Rect rectSource = new Rect(0, 0, bottom.getWidth(), bottom.getHeight());
        Rect rectDestination = new Rect(0, 0, top.getWidth(), top.getHeight());
        canvas.drawBitmap(bottom, rectSource, rectDestination, paint);
    }

    static Bitmap scaleDown(Bitmap origBitmap, double dividingFactor) {
        Bitmap scaled;
        // Factors of 1 or less return the same instance rather than a copy, so callers must not
        // recycle both.
        if (dividingFactor <= 1) scaled = origBitmap;
        else {

            // Each side is divided and then floored: 1000×750 with factor 2.5 becomes 400×300.
            int maxWidth = (int) Math.floor((double) origBitmap.getWidth() / dividingFactor);
            int maxHeight = (int) Math.floor((double) origBitmap.getHeight() / dividingFactor);

            scaled = Bitmap.createScaledBitmap(origBitmap, maxWidth, maxHeight, true);
        }

        return scaled;
    }

}
