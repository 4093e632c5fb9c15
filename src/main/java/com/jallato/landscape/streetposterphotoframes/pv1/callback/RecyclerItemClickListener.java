/*
 * Reports taps on RecyclerView children as adapter positions through EffectSelectionListener. Each
 * intercepted event is fed to a GestureDetector, and a position is reported only when the detector
 * sees a single tap over a child. The listener never consumes touches.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.callback;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView touch listener that reports the adapter position of a tapped item.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface EffectSelectionListener {
        void onEffectSelected(int index);
    }

    private final EffectSelectionListener listener;
    private final GestureDetector detector;

    public RecyclerItemClickListener(Context context, EffectSelectionListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the up event of
                // a tap, which is the signal the intercept method checks.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && detector.onTouchEvent(e)) {
            // This can be RecyclerView.NO_POSITION if the child is being removed or the adapter
            // has changed; the listener receives it unchanged.
            listener.onEffectSelected(recyclerView.getChildAdapterPosition(child));
        }
        // Returning false leaves scrolling and child clicks working, because events are only
        // watched and never taken.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
