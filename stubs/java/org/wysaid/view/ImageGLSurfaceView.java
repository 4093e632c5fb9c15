/*
 * Stand-in for CGE / GPUImage-Plus's ImageGLSurfaceView (org.wysaid:gpuimage-plus), which is not
 * served and whose renderer is native OpenGL code. This plain View keeps the image it is given and
 * draws it in the chosen display mode. It does NOT render filters: the filter config and intensity
 * are only kept, and getResultBitmap() hands back a copy of the unfiltered image.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ImageGLSurfaceView extends View {

    public enum DisplayMode {
        DISPLAY_SCALE_TO_FILL, DISPLAY_ASPECT_FILL, DISPLAY_ASPECT_FIT
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bitmap);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private DisplayMode displayMode = DisplayMode.DISPLAY_SCALE_TO_FILL;
    private String filterConfig;
    private float filterIntensity = 1f;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        postInvalidate();
    }

    /**
     * There is no GL surface: the callback runs once on the UI thread after the view is attached.
     */
    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        if (callback != null) {
            post(callback::surfaceCreated);
        }
    }

    public void getResultBitmap(QueryResultBitmapCallback callback) {
        Bitmap bmp = bitmap;
        // The callback runs at once on the caller's thread, whereas the library calls it later
        // from its GL thread.
        callback.get(bmp == null ? null
                : bmp.copy(bmp.getConfig() != null ? bmp.getConfig() : Bitmap.Config.ARGB_8888, false));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float scaleX = getWidth() / (float) bitmap.getWidth();
        float scaleY = getHeight() / (float) bitmap.getHeight();
        if (displayMode == DisplayMode.DISPLAY_ASPECT_FIT) {
            scaleX = scaleY = Math.min(scaleX, scaleY);
        } else if (displayMode == DisplayMode.DISPLAY_ASPECT_FILL) {
            scaleX = scaleY = Math.max(scaleX, scaleY);
        }
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scaleX) / 2f, (getHeight() - bitmap.getHeight() * scaleY) / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
