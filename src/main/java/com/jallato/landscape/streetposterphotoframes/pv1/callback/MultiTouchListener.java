/*
 * Turns raw touch events into changes to a view's translation, scale and rotation properties. Each
 * event reduces up to two pointers to parent coordinates, a midpoint, a finger distance and an
 * angle. A move with the same pointer count as the previous event applies the difference from the
 * stored values, and every event then stores the new ones. A change in pointer count only resets
 * the stored values, so adding or lifting a finger does not make the view jump.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.callback;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch listener that drags, pinch-scales and two-finger-rotates the view it is set on, as its
 * flags allow. A companion ImageView, if given, takes the same transform after every step.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * An empty type with no methods.
     */
    public interface OnMultiTouchListener {
    }

    private final boolean isRotateEnabled;
    private final boolean isTranslateEnabled;
    private final boolean isScaleEnabled;
    private final ImageView companionView;
    /**
     * The pointer count of the previous event, or 0 after an up or cancel. A move applies changes
     * only when its own count matches this.
     */
    private int lastCount;
    private float lastX;
    private float lastY;
    /**
     * The last finger distance in pixels. A value of 0 gives no baseline, and scaling is skipped
     * for that step.
     */
    private float lastDistance;
    private float lastAngle;

    public MultiTouchListener(boolean isRotateEnabled, boolean isTranslateEnabled, boolean isScaleEnabled, OnMultiTouchListener callback) {
        this(isRotateEnabled, isTranslateEnabled, isScaleEnabled, (ImageView) null);
    }

    public MultiTouchListener(boolean isRotateEnabled, boolean isTranslateEnabled, boolean isScaleEnabled, ImageView companionView) {
        this.isRotateEnabled = isRotateEnabled;
        this.isTranslateEnabled = isTranslateEnabled;
        this.isScaleEnabled = isScaleEnabled;
        this.companionView = companionView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The masked action, so ACTION_POINTER_UP is recognised whichever pointer index it
        // carries.
        int action = event.getActionMasked();
        // Pointers in the parent's coordinates, which do not move with the view; a pointer going up
        // is left out.
        float[] points = new float[4];
        int count = 0;
        // Stops after two pointers, so a third finger has no effect.
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()) {
                continue;
            }
            points[count * 2] = event.getX(i);
            points[count * 2 + 1] = event.getY(i);
            count++;
        }
        // getMatrix covers translation, scale and rotation about the pivot, but not the layout
        // offset, which the next loop adds.
        view.getMatrix().mapPoints(points);
        for (int i = 0; i < count; i++) {
            points[i * 2] += view.getLeft();
            points[i * 2 + 1] += view.getTop();
        }
        float x = count == 2 ? (points[0] + points[2]) / 2 : points[0];
        float y = count == 2 ? (points[1] + points[3]) / 2 : points[1];
        // With one pointer, these read the unused second slot and mean nothing. They are applied
        // only when the previous event also had two pointers.
        float distance = (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
        float angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));

        // Example: when a second finger lands (ACTION_POINTER_DOWN, count 2 against lastCount 1),
        // nothing is applied and only the new baseline is stored, so the first two-finger move
        // scales from that point.
        if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
            if (count == 2) {
                // Example: fingers 200 px apart on the last event and 220 px apart now give a
                // scale of 1.1. It is multiplied into both axes, so the aspect ratio is kept.
                float scale = isScaleEnabled && lastDistance > 0 ? distance / lastDistance : 1.0F;
                // The previous midpoint in view-local coordinates, found through the inverse of
                // the current matrix. It has to be computed before setScale and setRotation change
                // that matrix.
                float[] anchor = {lastX - view.getLeft(), lastY - view.getTop()};
                Matrix inverse = new Matrix();
                view.getMatrix().invert(inverse);
                inverse.mapPoints(anchor);
                view.setScaleX(view.getScaleX() * scale);
                view.setScaleY(view.getScaleY() * scale);
                if (isRotateEnabled) {
                    // Adds the angle change in degrees. When atan2 wraps past ±180, the jump is
                    // about 360 degrees, which gives the same orientation.
                    view.setRotation(view.getRotation() + angle - lastAngle);
                }
                if (isTranslateEnabled) {
                    // Keeps the point that was under the fingers' midpoint under the new midpoint.
                    view.getMatrix().mapPoints(anchor);
                    view.setTranslationX(view.getTranslationX() + x - view.getLeft() - anchor[0]);
                    view.setTranslationY(view.getTranslationY() + y - view.getTop() - anchor[1]);
                }
            } else if (isTranslateEnabled) {
                view.setTranslationX(view.getTranslationX() + x - lastX);
                view.setTranslationY(view.getTranslationY() + y - lastY);
            }
            // The companion takes the view's pivot along with its other properties, so both views
            // are transformed about the same point.
            if (companionView != null) {
                companionView.setPivotX(view.getPivotX());
                companionView.setPivotY(view.getPivotY());
                companionView.setTranslationX(view.getTranslationX());
                companionView.setTranslationY(view.getTranslationY());
                companionView.setScaleX(view.getScaleX());
                companionView.setScaleY(view.getScaleY());
                companionView.setRotation(view.getRotation());
            }
        }
        // An up or cancel clears the count so the next gesture starts fresh. The last values are
        // stored on every event, including the first down, to serve as the baseline for the next
        // move.
        lastCount = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0 : count;
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastAngle = angle;
        return true;
    }
}
