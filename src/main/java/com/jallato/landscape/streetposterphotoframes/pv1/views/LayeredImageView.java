/*
 * Composites a background, a movable image shown through a mask, and a frame overlay into one
 * view. setLayers must be called before the first layout, because onSizeChanged reads the mask and
 * image sizes. It fits the mask into the view, then fits the image into the mask's fitted
 * rectangle. Touch events go to MatrixTouchHandler, which changes contentMatrix and calls
 * onMatrixChanged back, so the clip rectangle follows the image and the view redraws.
 * captureBitmap renders the whole view into a new bitmap.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.MatrixTouchHandler;

public class LayeredImageView extends View implements MatrixTouchHandler.OnMatrixChangeListener {
    private final Paint maskPaint;
    /**
     * viewMatrix fits the mask, and the background drawn with it, into the view. contentMatrix
     * places both the image and the frame and is the matrix MatrixTouchHandler edits, so the frame
     * moves with the image.
     */
    private final Matrix viewMatrix;
    private final Matrix contentMatrix;
    private final RectF clipBounds;
    private final MatrixTouchHandler touchHandler;
    private Bitmap maskBitmap;
    private Bitmap imageBitmap;      // Base image
    private Bitmap frameBitmap;      // Frame overlay
    private Bitmap backgroundBitmap;
    private Paint backgroundPaint;   // Paint configuration for the background

    public LayeredImageView(Context context) {
        super(context);
        this.viewMatrix = new Matrix();
        this.maskPaint = new Paint();
        this.contentMatrix = new Matrix();
        this.clipBounds = new RectF();
        // With SRC_IN, each mask pixel inside the layer survives only where the image was drawn,
        // weighted by the image's alpha, and it takes the place of the image's colour there.
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.touchHandler = new MatrixTouchHandler(this.contentMatrix, this);
    }

    private void drawLayers(Canvas canvas) {
        canvas.clipRect(clipBounds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layer is needed so SRC_IN masks only the image drawn in this layer, not the
            // background already on the canvas.
            canvas.saveLayer(clipBounds, null);
        } else {
            canvas.saveLayer(clipBounds, null, Canvas.ALL_SAVE_FLAG);
        }
        canvas.drawBitmap(imageBitmap, this.contentMatrix, null);
        canvas.drawBitmap(maskBitmap, viewMatrix, this.maskPaint);
        canvas.drawBitmap(frameBitmap, this.contentMatrix, null);
        canvas.restore();
    }

    private void updateClipBounds() {
        // Mapping the full image rectangle through contentMatrix gives its current on-screen box;
        // with a rotation, mapRect returns the axis-aligned box around the rotated corners.
        this.clipBounds.set(0.0f, 0.0f, this.imageBitmap.getWidth(), this.imageBitmap.getHeight());
        this.contentMatrix.mapRect(this.clipBounds);
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        updateClipBounds();
        invalidate();
    }

    /**
     * Any failure yields null instead of throwing, including OutOfMemoryError and the exception
     * createBitmap throws before layout, when the width or height is 0.
     */
    public Bitmap captureBitmap() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    public void setBitmaps(Bitmap imageBitmap, Bitmap frameBitmap) {
        this.imageBitmap = imageBitmap;
        this.frameBitmap = frameBitmap;
    }

    public void setLayers(Bitmap maskBitmap, Bitmap imageBitmap, Bitmap frameBitmap, Bitmap bgBitmap, Paint bgPaint) {
        this.maskBitmap = maskBitmap;
        this.imageBitmap = imageBitmap;
        this.frameBitmap = frameBitmap;
        this.backgroundBitmap = bgBitmap;
        this.backgroundPaint = bgPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw background first
        canvas.drawBitmap(backgroundBitmap, viewMatrix, backgroundPaint);
        // Then draw all other layers
        drawLayers(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a 1000x500 mask in a 1080x1920 view scales by min(1.08, 3.84) = 1.08 to
        // 1080x540, centred at y 690 to 1230. A 2000x2000 image is then fitted into that box at
        // scale 0.27, giving 540x540 at x 270 to 810.
        RectF imageRect = new RectF(0.0f, 0.0f, maskBitmap.getWidth(), maskBitmap.getHeight());
        RectF viewRect = new RectF(0.0f, 0.0f, w, h);
        viewMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        // mapRect(dst, src) writes the mapped mask rectangle into viewRect, so the image is fitted
        // to the mask's on-screen box, not to the whole view.
        viewMatrix.mapRect(viewRect, imageRect);
        imageRect.set(0.0f, 0.0f, imageBitmap.getWidth(), imageBitmap.getHeight());
        contentMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        updateClipBounds();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            touchHandler.onTouchEvent(event);
        } catch (Exception e) {
        }
        // Returning true even when the handler throws keeps this view receiving the rest of the
        // gesture.
        return true;
    }
}
