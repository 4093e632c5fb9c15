/*
 * Static bitmap helpers for a photo-frame editor: cropping to the visible pixels, scaling to a
 * width, a height or a box, compositing a frame over content, writing JPEG files and clearing
 * directories. applyMaskedFrame draws the content, scaled by scaleToWidth or scaleToHeight and
 * centred, then composites diffFrame over it with SRC_IN, so diffFrame survives only where the
 * content left alpha. createBlurredFrame does the same over a blurred inset rectangle instead of
 * content. saveJpegAndScan hands the written file to MediaScanNotifier, which reports back to the
 * calling activity. The five public static bitmap fields are shared across callers, and nothing in
 * this file reads or writes them.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap frameBitmap;
    public static Bitmap tempBitmap;
    public static Bitmap overlayBitmap;
    public static Bitmap cachedBitmap;
    public static Bitmap backgroundBitmap;

    /**
     * Scans every pixel row by row, with x walking rows and y walking columns, and keeps the
     * bounding box of pixels with nonzero alpha. If no pixel has alpha, right stays -1, below
     * left, and null is returned. For a 10x10 bitmap whose visible pixels lie in columns 2 to 5 of
     * rows 3 to 4, the result is the 4x2 region starting at (2,3).
     */
    public static Bitmap cropToContent(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int left = w;
        int right = -1;
        int top = h;
        int bottom = -1;

        for (int x = 0; x < h; x++) {
            for (int y = 0; y < w; y++) {
                int pixelColor = bitmap.getPixel(y, x);
                // Alpha is the top byte of the packed ARGB int, and the mask removes the sign
                // extension left by the shift.
                int alpha = (pixelColor >> 24) & 0xFF;

                if (alpha > 0) {
                    if (y < left) left = y;
                    if (y > right) right = y;
                    if (x < top) top = x;
                    if (x > bottom) bottom = x;
                }
            }
        }

        if (right < left || bottom < top) {
            return null;
        }

        // One is added to each size because right and bottom are inclusive indices.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Works depth first, so each directory is already empty when its own delete runs, since
     * File.delete fails on a directory that still has entries.
     */
    public static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            // listFiles returns null for a plain file, which is only deleted below.
            File[] contents = f.listFiles();
            for (File file : contents) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
        }
        f.delete();
    }

    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        DisplayMetrics displayMetrics = r.getSystem().getDisplayMetrics();
        // Multiplies by the display density and truncates toward zero, so 3dp at density 2.625
        // gives 7 px.
        return (int) (dp * displayMetrics.density);
    }

    public static Bitmap decodeBitmapFile(String pathName) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Returns null when the file can't be decoded. ARGB_8888 gives four bytes per pixel and a
        // full alpha channel.
        return BitmapFactory.decodeFile(pathName, bitmapOptions);
    }

    /**
     * Starts an asynchronous load through the Universal Image Loader singleton, and results arrive
     * through the listener. An OutOfMemoryError thrown here is dropped without output, while other
     * exceptions are printed.
     */
    public static void loadImageSafely(String uri, com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener, boolean OOMException) {
        try {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(uri, listener);
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever result holds when an exception is caught, which is null if it struck before
     * createBitmap.
     */
    public static Bitmap applyMaskedFrame(Bitmap diffFrame, Bitmap mediaContent) {
        Bitmap result = null;
        try {
            // Scale the content to the frame's width or height
            Bitmap scaledContent = null;
            // A portrait frame scales the content to its width, and a landscape or square one to
            // its height. For a 600x800 frame and 1000x500 content, scaleToWidth gives 600x300,
            // and it is drawn at y = 400 - 150 = 250.
            if (diffFrame.getWidth() < diffFrame.getHeight()) {
                scaledContent = scaleToWidth(mediaContent, diffFrame.getWidth());
            } else {
                scaledContent = scaleToHeight(mediaContent, diffFrame.getHeight());
            }

            // Fall back to ARGB_8888 when the content has no config
            Bitmap.Config config = mediaContent.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }

            // Draw the content, masked by diffFrame
            result = Bitmap.createBitmap(diffFrame.getWidth(), diffFrame.getHeight(), config);
            Canvas canvas = new Canvas(result);
            // Integer halving can shift the centred content up or left by one pixel, and any part
            // that overflows the canvas is clipped.
            canvas.drawBitmap(scaledContent, canvas.getWidth() / 2 - scaledContent.getWidth() / 2,
                    canvas.getHeight() / 2 - scaledContent.getHeight() / 2,
                    null);

            Paint paint = new Paint();
            // SRC_IN draws diffFrame's own pixels weighted by the alpha already on the canvas, so
            // the result shows diffFrame where the content covered and is transparent elsewhere.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(diffFrame, 0, 0, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Keeps the aspect ratio inside maxwidth by maxheight minus 120, with the int casts truncating
     * both sizes.
     */
    public static Bitmap scaleToFit(Bitmap source, int maxwidth, int maxheight) {
        float bWidth = source.getWidth();
        float bHeight = source.getHeight();
        float tWidth = maxwidth;
        float tHeight = maxheight - 120;
        float ratioBW = bWidth / bHeight;
        float ratioBH = bHeight / bWidth;
        // A source taller than the target's aspect is fitted to the height, any other to the
        // width. For example, 400x1000 into 720x1000 gives a target height of 880 and a result of
        // 352x880.
        boolean isTaller = bHeight / tHeight > bWidth / tWidth;
        if (isTaller) {
            float newwidth = ratioBW * tHeight;
            return Bitmap.createScaledBitmap(source, (int) newwidth, (int) tHeight, false);
        } else {
            float newheight = ratioBH * tWidth;
            return Bitmap.createScaledBitmap(source, (int) tWidth, (int) newheight, false);
        }
    }

    private static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        float ratio = ((float) bitmap.getWidth() / bitmap.getHeight());
        // The width is truncated, so 1000x300 scaled to height 100 gives 333x100.
        int width = (int) (height * ratio);
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // Integer math multiplies before dividing so the quotient keeps its precision: 1000x500 to
        // width 600 gives a height of 300.
        int nh = bitmap.getHeight() * width / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, nh, false);
    }

    /**
     * Writes the bitmap as a quality 100 JPEG, then starts a media scan. The activity must
     * implement MediaScanNotifier.OnScanFinishedListener, or the notifier throws, and the catch
     * below logs it. A failed write is passed on to the caller. The file is closed on every path.
     */
    public static void saveJpegAndScan(Activity activity,
                                          File filename, Bitmap photoBitmap, boolean save, boolean share) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);
            // The JPEG is built in memory first, then written to the file in one call.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            fos.write(baos.toByteArray());
            // Closing before the scan means the scanner reads a complete file; the second close in
            // finally does nothing on a FileOutputStream.
            fos.close();
            // The save and share flags are only passed through to the activity's onScanFinished
            // callback.
            new MediaScanNotifier(activity, filename, null, save, share);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap createBlurredFrame(Bitmap diffFrame, int radius) {
        Bitmap result = null;
        try {
            result = Bitmap
                    .createBitmap(diffFrame.getWidth(), diffFrame.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));

            // The rectangle is inset by radius on every side so the blur spreading outward stays
            // inside the bitmap: for a 500x400 frame and radius 20 it runs from (20,20) to
            // (480,380).
            Path p = new Path();
            p.moveTo(radius, radius);
            p.lineTo(canvas.getWidth() - radius, radius);
            p.lineTo(canvas.getWidth() - radius, canvas.getHeight() - radius);
            p.lineTo(radius, canvas.getHeight() - radius);
            p.lineTo(radius, radius);
            p.close();
            canvas.drawPath(p, paint);
            // Keeps diffFrame's pixels only where the blurred rectangle left alpha, so the frame's
            // edges fade out.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(diffFrame, 0, 0, paint);
        } catch (Exception e) {
        }

        return result;
    }

}
