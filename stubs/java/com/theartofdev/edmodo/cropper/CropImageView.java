/*
 * Stand-in for Android-Image-Cropper's CropImageView (the library is not served). A view that shows
 * a bitmap fitted to its bounds with a crop window over it. The window starts as the whole image,
 * or as the largest centred window of the aspect ratio when that ratio is fixed. Dragging inside
 * the window moves it; dragging a corner resizes it (keeping a fixed ratio). getCroppedImage()
 * returns the pixels under the window.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library's CropImageView, which is a FrameLayout holding an image view and a crop
 * overlay, this single View draws the image, shade, guidelines and frame itself and maps touches
 * back to bitmap pixels.
 */
public class CropImageView extends View {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    private static final int NONE = -1;
    private static final int MOVE = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * The crop window in bitmap pixels.
     */
    private final RectF crop = new RectF();
    private final float density;
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /**
     * NONE, MOVE, or the corner being dragged: 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom.
     */
    private int handle = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropWindow();
    }

    public void setImageResource(int resId) {
        setImageBitmap(resId == 0 ? null : BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropWindow();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixedAspectRatio = true;
        resetCropWindow();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = new Rect();
        crop.round(rect);
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || rect.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * By default the library insets its initial crop window from the image edges, while this stub
     * starts with no inset.
     */
    private void resetCropWindow() {
        if (bitmap != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (fixedAspectRatio) {
                float ratio = (float) aspectRatioX / aspectRatioY;
                if (width / height > ratio) {
                    width = height * ratio;
                } else {
                    height = width / ratio;
                }
            }
            crop.set((bitmap.getWidth() - width) / 2f, (bitmap.getHeight() - height) / 2f,
                    (bitmap.getWidth() + width) / 2f, (bitmap.getHeight() + height) / 2f);
        }
        invalidate();
    }

    private void updateMatrix() {
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()),
                Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, paint);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF window = new RectF();
        matrix.mapRect(image);
        matrix.mapRect(window, crop);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawRect(image.left, image.top, image.right, window.top, paint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(density);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && handle != NONE)) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3f;
                float y = window.top + window.height() * i / 3f;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(window, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateMatrix();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = findHandle(x, y, 24 * density / matrix.mapRadius(1f));
                if (handle == NONE) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (handle == MOVE) {
                    crop.offset(Math.max(-crop.left, Math.min(x - lastX, bitmap.getWidth() - crop.right)),
                            Math.max(-crop.top, Math.min(y - lastY, bitmap.getHeight() - crop.bottom)));
                } else if (handle != NONE) {
                    resizeCorner(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle = NONE;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * Only the four corners and the interior can be grabbed; the corners are tested in order 0 to
     * 3 within the given reach. The library also lets each side edge be dragged on its own.
     */
    private int findHandle(float x, float y, float reach) {
        float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i;
            }
        }
        return crop.contains(x, y) ? MOVE : NONE;
    }

    /**
     * Moves the dragged corner to (x, y) while the opposite corner stays put, within the image.
     */
    private void resizeCorner(float x, float y) {
        boolean left = handle == 0 || handle == 3;
        boolean top = handle == 0 || handle == 1;
        float anchorX = left ? crop.right : crop.left;
        float anchorY = top ? crop.bottom : crop.top;
        float maxWidth = left ? anchorX : bitmap.getWidth() - anchorX;
        float maxHeight = top ? anchorY : bitmap.getHeight() - anchorY;
        // The floor is a tenth of the image's shorter side in bitmap pixels, capped by the room
        // left to the image edge, rather than the library's minimum window size on screen.
        float minSize = Math.min(Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f, Math.min(maxWidth, maxHeight));
        float width = Math.max(minSize, Math.min(left ? anchorX - x : x - anchorX, maxWidth));
        float height = Math.max(minSize, Math.min(top ? anchorY - y : y - anchorY, maxHeight));
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            width = Math.min(Math.max(width, height * ratio), Math.min(maxWidth, maxHeight * ratio));
            height = width / ratio;
        }
        crop.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }
}
