package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Turn touch events into transformations of yourMatrix.
 */
public class MatrixTouchHandler {
    /**
     * @param yourMatrix Matrix to manipulate based on input events.
     * @param listener Called when yourMatrix is changed.
     */
    public MatrixTouchHandler(Matrix yourMatrix, OnMatrixChangeListener listener) {
        matrix = yourMatrix;
        this.listener = listener;
        tempMatrix = new Matrix();
        startPoints = new float[4];
        endPoints = new float[4];

        if (matrix == null) {
            throw new RuntimeException("Matrix cannot be null");
        }

        if (this.listener == null) {
            throw new RuntimeException("OnMatrixChangeListener cannot be null");
        }
    }

    /**
     * Notify handler to process touch event.
     * @param event Touch event.
     */
    public void onTouchEvent(MotionEvent event) {
        // events with 3 or more fingers are ignored
        if (event.getPointerCount() <= 2) {
            int action = event.getActionMasked();
            int actionIndex = event.getActionIndex();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Each pointer takes two slots, x then y, so the four-float arrays hold at
                    // most two fingers.
                    int indexNumber = actionIndex * 2;
                    startPoints[indexNumber] = event.getX(actionIndex);
                    startPoints[indexNumber + 1] = event.getY(actionIndex);
                    pointerCount++;

                    // Start again from the first point set
                    pointerOffset = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < pointerCount; ++i) {
                        // getX(i) uses the pointer index, so after a lift the remaining finger is
                        // stored at the offset slots.
                        int index = pointerOffset + i * 2;
                        endPoints[index] = event.getX(i);
                        endPoints[index + 1] = event.getY(i);
                    }
                    // With one pointer this gives a translation; with two it gives translate,
                    // scale and rotate mapping the old points to the new.
                    tempMatrix.setPolyToPoly(startPoints, pointerOffset,
                            endPoints, pointerOffset, pointerCount);
                    matrix.postConcat(tempMatrix);
                    listener.onMatrixChanged(matrix);

                    // copy end points into start points for the next move
                    System.arraycopy(endPoints, 0, startPoints, 0, endPoints.length);

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // The remaining finger then sits at pointer index 0 but its stored points are
                    // at slots 2 and 3.
                    if (event.getPointerId(actionIndex) == 0) {
                        pointerOffset = 2;  // use second half of point sets
                    }
                    pointerCount--;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // The gesture was taken away: no finger counts any more.
                    pointerCount = 0;
                    break;
                default:
                    break;
            }
        }
    }
    private Matrix matrix, tempMatrix;
    private OnMatrixChangeListener listener;

    // Array floats used to pass values for mapping matrix onto other matrix.
    // Format of values is x1,y1,x2,y2,...
    // x,y-positions of fingers when event received for action down/pointer down.
    private float[] startPoints;

    // Positions of fingers at the latest move event.
    private float[] endPoints;

    // Index of the first point used in the point sets: 0, or 2 once the
    // pointer with id 0 has been lifted, so the remaining finger's values at [2], [3] are used.
    private int pointerOffset;

    // Count of fingers currently used.
    private int pointerCount;

    /**
     * Interface definition for a callback to be invoked when matrix changes.
     */
    public interface OnMatrixChangeListener {
        void onMatrixChanged(Matrix matrix);
    }
}
