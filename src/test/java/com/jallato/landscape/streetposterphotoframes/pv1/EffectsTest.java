/*
 * Tests the effect and adjustment panels by hosting each fragment alone in a bare
 * FragmentActivity. GPUImage's setFilter is replaced with a spy that keeps the last filter. Host
 * picks EffectFragment when the intent carries "effects", and AdjustmentFragment otherwise. It
 * counts callbacks from both listeners in changes. Tests seed the static BitmapHolder bitmaps
 * before building the host, drive taps on RecyclerView rows, wait with idleUntil, and read private
 * fields of app and library objects through reflection.
 */
package com.jallato.landscape.streetposterphotoframes.pv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FilterConfig;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.album.AdjustmentFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.album.EffectFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.wysaid.view.ImageGLSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * GPUImage renders through EGL, which has no native library under Robolectric; the spy below only
 * records the filter the adjustment panel hands to GPUImage, so the test reads the value set on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectsTest.GpuImageSpy.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class EffectsTest {

    @Implements(GPUImage.class)
    public static class GpuImageSpy {
        /**
         * Static and volatile because the spy instance is created by Robolectric, not the test,
         * and the test polls the value. Each setFilter call overwrites it, so only the latest
         * filter is seen.
         */
        static volatile GPUImageFilter filter;

        @Implementation
        protected void setFilter(GPUImageFilter filter) {
            GpuImageSpy.filter = filter;
        }
    }

    public static class Host extends FragmentActivity implements AdjustmentFragment.AdjustListener, EffectFragment.EffectListener {
        /**
         * One count for either callback, so a test sees how many times the host was told of a
         * change.
         */
        int changes;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // A generated id is needed because the fragment transaction adds into the container by
            // id.
            container.setId(View.generateViewId());
            setContentView(container);
            // commitNow runs the transaction at once, so the fragment's views exist when setup()
            // returns.
            getSupportFragmentManager().beginTransaction().add(container.getId(), getIntent().hasExtra("effects")
                    ? EffectFragment.newInstance() : AdjustmentFragment.newInstance()).commitNow();
        }

        @Override
        public void onAdjusted() {
            changes++;
        }

        @Override
        public void onEffectChanged() {
            changes++;
        }
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of idle followed by a 10 ms sleep, about 4 s. A final idle and assert
        // follow, so a condition that never holds fails the test instead of passing silently.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses. A field
        // declared on a parent throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void tapRow(RecyclerView list, int position) {
        ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap photo(int color) {
        // A 200x150 bitmap of one solid colour.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void effectHandsItsPresetToTheGlViewAndNoEffectResetsIt() throws Exception {
        BitmapHolder.resultBitmap = photo(Color.RED);
        // Preview and result are the same object, so a later identity check can tell whether the
        // preview was replaced.
        BitmapHolder.previewBitmap = BitmapHolder.resultBitmap;
        Host host = Robolectric.buildActivity(Host.class, new Intent().putExtra("effects", true)).setup().get();
        // Waits for more than eight tile indexes, so the effect categories are loaded before the
        // list is read.
        idleUntil(() -> AssetLoader.tileIndexes.size() > 8);
        RecyclerView categories = host.findViewById(R.id.recyclerViewEffect);
        idleUntil(() -> categories.getChildCount() > 1);

        tapRow(categories, 1);
        RecyclerView effects = host.findViewById(R.id.recyclerViewEffectSub);
        idleUntil(() -> effects.getChildCount() > 2);
        tapRow(effects, 2);

        ImageGLSurfaceView gl = host.findViewById(R.id.imageGlSurfaceView);
        ImageView preview = host.findViewById(R.id.myTouchView1);
        // Picking row 2 in category 1 must give the GL view the preset at
        // FilterConfig.firstIndexes[2].
        assertEquals(FilterConfig.presets[FilterConfig.firstIndexes[2]], field(gl, "filterConfig"));
        Bitmap result = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The preview must show a new filtered bitmap, not the stored preview itself.
        assertTrue(result != BitmapHolder.previewBitmap);
        host.findViewById(R.id.imgEffectDone).performClick();
        // Done fires one callback and makes the shown result the new previewBitmap.
        assertEquals(1, host.changes);
        assertEquals(result, BitmapHolder.previewBitmap);

        tapRow(effects, 0);
        // Row 0 clears the GL view's filter to an empty string and fires a second callback.
        assertEquals("", field(gl, "filterConfig"));
        assertEquals(2, host.changes);
    }

    @Test
    public void movingTheSaturationBarSetsTheGpuImageSaturation() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits, so 0x20000 reports OpenGL
        // ES 2.0 support to the adjustment code.
        gles2.reqGlEsVersion = 0x20000;
        Context app = AppController.getInstance();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        BitmapHolder.previewBitmap = photo(Color.BLUE);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView tools = host.findViewById(R.id.recyclerViewAdjust);
        idleUntil(() -> tools.getChildCount() > 3);
        // Adjustment tool at position 3 is the one that ends in a saturation filter.
        tools.findViewHolderForAdapterPosition(3).itemView.performClick();

        SeekBar bar = host.findViewById(R.id.adjustOpacity);
        shadowOf(Looper.getMainLooper()).idle();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Drags the thumb from 20% to 80% of the bar's width along its middle, which must leave
        // progress above 80.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.8f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, y, 0));
        int progress = bar.getProgress();
        assertTrue(progress > 80);

        // Uses the same float expression the check compares against, so the exact == can match.
        // For example, progress 85 gives 85 * 3.0 / 100 = 2.55.
        float expected = progress * 3.0f / 100;
        // Waits until the latest filter is a saturation filter holding the expected value; a
        // filter of another type keeps the wait going.
        idleUntil(() -> GpuImageSpy.filter instanceof GPUImageSaturationFilter && saturation() == expected);
        assertNotNull(GpuImageSpy.filter);
    }

    static float saturation() {
        try {
            // Any reflection failure gives -1. That never equals expected, which is above 2.4 once
            // progress is over 80.
            return (float) field(GpuImageSpy.filter, "saturation");
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void aSecondAssetReloadKeepsOneEffectGroupPerName() throws Exception {
        // Waits for a first load, reloads and waits again. Both name counts must still match
        // FilterConfig, so a reload that appended duplicate groups would fail. tileIndexes holds
        // one more entry than there are names.
        idleUntil(() -> AssetLoader.bgBorders.size() > 0);
        AssetLoader.reload();
        idleUntil(() -> AssetLoader.bgBorders.size() > 0);
        assertEquals(FilterConfig.defaultNames.length, AssetLoader.defaultNames.size());
        assertEquals(FilterConfig.defaultNames.length + 1, AssetLoader.tileIndexes.size());
    }

    @Test
    public void everyFullScreenAdTurnOfTheEffectListStartsAnAd() throws Exception {
        BitmapHolder.resultBitmap = photo(Color.RED);
        BitmapHolder.previewBitmap = BitmapHolder.resultBitmap;
        // An empty item list and zeroed ad counters give a known starting point. The list is set
        // back to null after the loop.
        ApiHolder.itemList = new ArrayList<>();
        AdManager.clickCount = 0;
        AdManager.fullScreenAdType = 0;
        Host host = Robolectric.buildActivity(Host.class, new Intent().putExtra("effects", true)).setup().get();
        RecyclerView categories = host.findViewById(R.id.recyclerViewEffect);
        idleUntil(() -> categories.getChildCount() > 1);
        tapRow(categories, 1);
        RecyclerView effects = host.findViewById(R.id.recyclerViewEffectSub);
        idleUntil(() -> effects.getChildCount() > 2);
        int ads = 0;
        // Every fourth pick is an ad turn, and every second ad turn is a full-screen one.
        for (int pick = 0; pick < 32; pick++) {
            // Alternates rows 1 and 2, so each pick differs from the previous one. Over 32 picks
            // there are 8 ad turns, and every second one is full-screen, giving 4.
            tapRow(effects, 1 + pick % 2);
            // Each full-screen ad shows as an activity started for a result, so these are counted.
            if (shadowOf(host).getNextStartedActivityForResult() != null) ads++;
        }
        ApiHolder.itemList = null;
        assertEquals(4, ads);
    }
}
