/*
 * Drives MultiTouchListener with raw MotionEvents sent straight to onTouch, and checks that a
 * one-finger drag translates both the 100-by-100 view and the companion ImageView passed to its
 * constructor. Event points are in the view's own coordinates, which shift as the view moves.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.callback;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchGestureTest {

    @Test
    public void dragTranslatesViewAndCompanion() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = new View(activity);
        ImageView companion = new ImageView(activity);
        view.layout(0, 0, 100, 100);
        MultiTouchListener listener = new MultiTouchListener(true, true, true, companion);

        long t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 30, 40, 0));
        // The view has moved, so the same screen point now has other view coordinates.
        listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, 10, 0));

        // The expected totals are 30 and 30: the first move is (20,30) from the down point, and
        // the second, at (20,10) in the moved view's coordinates, is (10,0) from it.
        assertEquals(30, view.getTranslationX(), 0.01);
        assertEquals(30, view.getTranslationY(), 0.01);
        assertEquals(30, companion.getTranslationX(), 0.01);
    }
}
