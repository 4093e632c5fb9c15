/*
 * Drags a sticker across a StickerView through dispatchTouchEvent and checks the outcome in the
 * view's saved bitmap rather than in sticker state. Native graphics mode is needed so that
 * getPixel reads pixels that were actually drawn.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.sticker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCanvasTest {

    @Test
    public void dragMovesStickerAndSavedBitmapShowsIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        StickerView view = new StickerView(activity, null);
        view.setup(activity, false, true, true, true);
        // The exact 200-by-200 measure and layout give the view the size that the touch points and
        // pixel reads below assume.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.addSticker(new ImageSticker(new BitmapDrawable(activity.getResources(), red)));

        long t = SystemClock.uptimeMillis();
        // The test relies on the 40-by-40 sticker sitting around the view's centre, so that this
        // press lands on it. The (40,50) drag then puts it near 120..160 by 130..170, which covers
        // (140,150) and leaves (100,100) empty.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 140, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 140, 150, 0));

        Bitmap saved = view.getBitmap();
        assertEquals(Color.RED, saved.getPixel(140, 150));
        assertEquals(Color.TRANSPARENT, saved.getPixel(100, 100));
    }
}
