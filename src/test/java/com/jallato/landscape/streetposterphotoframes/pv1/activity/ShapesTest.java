/*
 * Exercises the two shape screens, blur and black-and-white, under Robolectric, with a synthetic
 * photo passed in through a static bitmap. open builds a screen in the given edit mode and keeps
 * its controller in a static field so a test can recreate it. chooseSecondShape picks a shape from
 * the strip and checks that the photo is unchanged at the centre and changed at a corner. Other
 * tests cover the server-fed More grid and its stored choice, a down or empty server, saving,
 * failing assets, recreation and touch handling. settle and waitFor move the main looper clock
 * while real time passes for background work.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ServerSetting;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.BlurShapeDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.BwShapeDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ShapeResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.views.LayeredImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapesTest {
    /**
     * Chosen once per class. Both the stub server and the empty-reply server bind it, and with
     * neither running the app sees the server as down.
     */
    private static int port;
    /**
     * Holds the controller of the screen opened most recently, so a test can recreate it and read
     * the new instance.
     */
    private static ActivityController<? extends Activity> screen;
    private StubServer server;

    @BeforeClass
    public static void pointAtStubServer() throws Exception {
        port = ServerSetting.pointAtFreePort();
    }

    @AfterClass
    public static void clearProxy() {
        ServerSetting.clear();
    }

    @Before
    public void freshState() {
        // Cleared so the More dialog must fetch shapes from whichever server is listening.
        ApiHolder.shapeResponse = null;
        // Waits up to 10 s for the asset loader's frame list to be non-empty before any screen is
        // opened.
        waitFor(() -> AssetLoader.photoFrames.size() > 0);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void blurShapeKeepsPhotoInsideAndBlursOutside() throws Exception {
        Activity activity = open(ShapeBlurActivity.class, MainActivity.EditMode.BLUR_3D);
        // Outside the mask, the blur screen must keep the pixel fully opaque.
        assertEquals(255, Color.alpha(chooseSecondShape(activity, "target/shape-blur.png")));
    }

    @Test
    public void bwShapeKeepsPhotoInsideAndGreysOutside() throws Exception {
        Activity activity = open(ShapeBwActivity.class, MainActivity.EditMode.BLUR_SHAPE);
        int out = chooseSecondShape(activity, "target/shape-bw.png");
        // Equal red, green and blue outside the mask mean the photo was turned grey there.
        assertEquals(Color.red(out), Color.green(out));
        assertEquals(Color.green(out), Color.blue(out));
    }

    @Test
    public void moreListsServerShapesAndStoresTheChosenOne() throws Exception {
        server = StubServer.start(port);
        // Both screens run against the same server, and each stored choice is read back through
        // that screen's own DAO.
        moreStoresChosen(open(ShapeBlurActivity.class, MainActivity.EditMode.BLUR_3D), AssetLoader.blurIcons, "target/shape-grid-blur.png",
                () -> new BlurShapeDao().loadAll(RuntimeEnvironment.getApplication()));
        moreStoresChosen(open(ShapeBwActivity.class, MainActivity.EditMode.BLUR_SHAPE), AssetLoader.bwIcons, "target/shape-grid-bw.png",
                () -> new BwShapeDao().loadAll(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void moreWithServerDownShowsNoData() {
        // No server is started here, so the shapes request fails for both screens.
        for (MainActivity.EditMode mode : List.of(MainActivity.EditMode.BLUR_3D, MainActivity.EditMode.BLUR_SHAPE)) {
            Activity activity = open(mode == MainActivity.EditMode.BLUR_3D ? ShapeBlurActivity.class : ShapeBwActivity.class, mode);
            activity.findViewById(R.id.moreShapeView).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Shapes  " + activity.getString(R.string.no_data_title),
                    ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void saveWritesIntoTheToolFolderAndOpensImageView() {
        saveOpensViewer(ShapeBlurActivity.class, MainActivity.EditMode.BLUR_3D, R.string.blur_3d);
        saveOpensViewer(ShapeBwActivity.class, MainActivity.EditMode.BLUR_SHAPE, R.string.txt_shape);
    }

    private static Activity open(Class<? extends Activity> screen, MainActivity.EditMode mode) {
        // Both statics are set before the screen is built, since the screen is handed only an
        // empty intent.
        MainActivity.editMode = mode;
        // A 320x240 pattern of 12 px squares cycling red, green, blue and yellow along diagonals,
        // so any masked or changed region shows in pixel comparisons. For example, pixel (30, 5)
        // takes colors[(2 + 0) % 4], which is blue.
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int x = 0; x < photo.getWidth(); x++) {
            for (int y = 0; y < photo.getHeight(); y++) photo.setPixel(x, y, colors[(x / 12 + y / 12) % 4]);
        }
        BitmapUtils.tempBitmap = photo;
        ShapesTest.screen = Robolectric.buildActivity(screen, new Intent()).setup();
        // 800 ms of looper time lets the new screen finish its start-up work before the test acts
        // on it.
        settle(800);
        return ShapesTest.screen.get();
    }

    /** Picks the second asset shape; returns a pixel outside the mask. */
    private static int chooseSecondShape(Activity activity, String png) throws Exception {
        RecyclerView strip = activity.findViewById(R.id.recyclerViewShape);
        ((ViewGroup) strip.findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();
        settle(800);
        LayeredImageView view = (LayeredImageView) ((ViewGroup) activity.findViewById(R.id.viewMotion)).getChildAt(0);
        Bitmap shown = view.captureBitmap();
        // The centre pixel must match the photo scaled to the view's width, while (2, 2), outside
        // the mask, must differ from it.
        Bitmap photo = BitmapUtils.scaleToWidth(BitmapUtils.tempBitmap, view.getWidth());
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        assertEquals(photo.getPixel(cx, cy), shown.getPixel(cx, cy));
        assertNotEquals(photo.getPixel(2, 2), shown.getPixel(2, 2));
        screenshot(activity, png);
        return shown.getPixel(2, 2);
    }

    private static void moreStoresChosen(Activity activity, List<String> assetIcons, String png,
                                         Supplier<List<ShapeResponse.ShapeItem>> stored) throws Exception {
        activity.findViewById(R.id.moreShapeView).performClick();
        // The grid appears after the click; the extra settle lets the server's reply fill it with
        // its two shapes.
        waitFor(() -> activity.findViewById(R.id.shapeRecyclerView) != null);
        settle(1000);
        RecyclerView grid = activity.findViewById(R.id.shapeRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        screenshot(activity, png);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking a shape asks for confirmation. cardopen confirms, and the DAO is then polled
        // until exactly one shape has been stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.cardopen).performClick();
        waitFor(() -> stored.get().size() == 1);
        settle(800);

        List<ShapeResponse.ShapeItem> saved = stored.get();
        assertEquals(1, saved.size());
        // The stored row must carry the chosen shape's id, 2, and a mask name ending in _mask.png.
        // The strip must then hold one entry beyond its asset icons, and the grid must be gone.
        assertEquals(2, saved.get(0).getId());
        assertTrue(saved.get(0).getMask().endsWith("_mask.png"));
        RecyclerView strip = activity.findViewById(R.id.recyclerViewShape);
        assertEquals(assetIcons.size() + 1, strip.getAdapter().getItemCount());
        assertEquals(null, activity.findViewById(R.id.shapeRecyclerView));
        screenshot(activity, png.replace("grid", "chosen"));
    }

    /**
     * folder is a string resource id; the saved file's parent folder name must equal that string
     * with the app prefix.
     */
    private static void saveOpensViewer(Class<? extends Activity> screen, MainActivity.EditMode mode, int folder) {
        Activity activity = open(screen, mode);
        activity.findViewById(R.id.imgSave).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImageViewActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("imgFilePath"));
        assertTrue(saved.length() > 0);
        assertEquals(FileUtils.withAppPrefix(activity.getString(folder)), saved.getParentFile().getName());
    }

    private static void screenshot(Activity activity, String png) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap is drawn at the decor view's current size, as laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void settle(long millis) {
        // Each round sleeps 20 ms of wall time and moves the looper 100 ms, so settle(800) runs 8
        // rounds: 800 ms of looper time in roughly 160 ms of real time.
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Returns quietly after 10 s of wall time even if done never holds, moving the looper 50 ms
     * per round; callers check the outcome with their own assertions.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void aShapeThatFailsToLoadStopsTheSpinnerAndKeepsTheScreen() throws Exception {
        // Each list is broken first at index 0 and then at index 1. A missing index 0 is met as
        // the screen opens; a missing index 1 is met when the second strip item is clicked. Either
        // way the spinner must end up gone.
        for (List<String> assets : List.of(AssetLoader.blurFrames, AssetLoader.blurMasks, AssetLoader.bwFrames, AssetLoader.bwMasks)) {
            boolean blur = assets == AssetLoader.blurFrames || assets == AssetLoader.blurMasks;
            Class<? extends Activity> screen = blur ? ShapeBlurActivity.class : ShapeBwActivity.class;
            MainActivity.EditMode mode = blur ? MainActivity.EditMode.BLUR_3D : MainActivity.EditMode.BLUR_SHAPE;
            // set returns the old entry, which the finally block puts back so later screens and
            // tests see intact lists.
            String first = assets.set(0, "assets://missing.png");
            try {
                assertEquals(View.GONE, open(screen, mode).findViewById(R.id.progressBar).getVisibility());
            } finally {
                assets.set(0, first);
            }
            String second = assets.set(1, "assets://missing.png");
            try {
                Activity activity = open(screen, mode);
                RecyclerView strip = activity.findViewById(R.id.recyclerViewShape);
                ((ViewGroup) strip.findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();
                settle(800);
                assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
            } finally {
                assets.set(1, second);
            }
        }
    }

    @Test
    public void moreWithAnEmptyReplyStopsTheSpinner() throws Exception {
        // A plain JDK HTTP server on the same port answers every path with 204 and no body, an
        // empty reply the shapes request must handle.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 tells the JDK server that no response body follows.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        empty.start();
        try {
            Activity activity = open(ShapeBlurActivity.class, MainActivity.EditMode.BLUR_3D);
            activity.findViewById(R.id.moreShapeView).performClick();
            waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void recreatedShapeScreensStillTakeAShape() throws Exception {
        for (MainActivity.EditMode mode : List.of(MainActivity.EditMode.BLUR_3D, MainActivity.EditMode.BLUR_SHAPE)) {
            open(mode == MainActivity.EditMode.BLUR_3D ? ShapeBlurActivity.class : ShapeBwActivity.class, mode);
            // recreate tears the screen down and builds a new instance, which screen.get() then
            // returns.
            screen.recreate();
            settle(800);
            chooseSecondShape(screen.get(), "target/shape-recreated.png");
        }
    }

    @Test
    public void aDragAfterACancelledTouchMovesThePhoto() {
        Activity activity = open(ShapeBlurActivity.class, MainActivity.EditMode.BLUR_3D);
        RecyclerView strip = activity.findViewById(R.id.recyclerViewShape);
        ((ViewGroup) strip.findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();
        settle(800);
        LayeredImageView view = (LayeredImageView) ((ViewGroup) activity.findViewById(R.id.viewMotion)).getChildAt(0);
        Bitmap before = view.captureBitmap();
        // A cancel comes between two downs. The second down followed by a 30 px move to the right
        // must still drag the photo, so the captured image changes.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 130, 100, 0));
        assertFalse(before.sameAs(view.captureBitmap()));
    }
}
