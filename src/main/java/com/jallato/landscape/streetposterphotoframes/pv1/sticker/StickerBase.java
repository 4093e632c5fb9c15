/*
 * Base for anything placed on a StickerView: the subclass supplies the size and the drawing, and
 * the class keeps the matrix plus colour, alpha and flip state. StickerView reads and changes the
 * matrix during gestures. The package-private helpers map between the sticker's local box and view
 * coordinates for hit tests and handle placement.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * One item on a StickerView. It is drawn in its own 0..width x 0..height space, which its matrix
 * maps onto the view.
 */
public abstract class StickerBase {
    private final Matrix matrix = new Matrix();
    private int colorPosition;
    private int stickerAlpha = 255;
    private boolean flipped;

    public abstract Drawable getDrawable();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    public int getColorPosition() {
        return colorPosition;
    }

    public void setColorValue(int colorPosition) {
        this.colorPosition = colorPosition;
    }

    public int getStickerAlpha() {
        return stickerAlpha;
    }

    public void setStickerAlpha(int stickerAlpha) {
        this.stickerAlpha = stickerAlpha;
    }

    boolean isFlipped() {
        return flipped;
    }

    void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Hit test works in local space: the view point is mapped back through the inverse matrix and
     * then checked against 0..width x 0..height. A matrix that cannot be inverted, such as one
     * with scale 0, never hits.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    /**
     * Corners on the view, in the order top-left, top-right, bottom-left, bottom-right.
     */
    float[] getCorners() {
        // The x,y pairs sit at indexes 0, 2, 4 and 6. StickerView uses those indexes as its handle
        // ids.
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    float[] getCenter() {
        // Centre of the local box mapped to the view; this is the pivot for handle zoom.
        float[] point = {getWidth() / 2.0F, getHeight() / 2.0F};
        matrix.mapPoints(point);
        return point;
    }
}
