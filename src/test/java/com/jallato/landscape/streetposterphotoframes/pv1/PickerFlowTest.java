/*
 * Drives the app's photo-picking and editing screens end to end under Robolectric, clicking real
 * views and reading real bitmaps. setUp seeds a fake MediaStore with four solid-colour JPEGs split
 * across two folders, and each test opens a screen, clicks through it, advances the main looper,
 * and checks started intents and pixel colours. Screens hand images to one another through static
 * fields on BitmapUtils, MainActivity.editMode and FileUtils.lastImageUri, so a test that builds a
 * screen directly sets those fields first. Helpers wait on Glide and worker threads by sleeping
 * and idling in turn until a condition holds.
 */
package com.jallato.landscape.streetposterphotoframes.pv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.AppsHubActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.CutPasteActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.FeatherActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.MainActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.PencilSketchActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.PicsSelectActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ShapeBwActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ViewAlbumActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.views.MaskPaintView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Native graphics makes Bitmap drawing, compressing and getPixel work for real, which the colour
 * and transparency checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerFlowTest {

    private final AppController app = AppController.getInstance();
    /**
     * Assigned only by openPicker; lifecycle calls on it are valid only in tests that opened the
     * picker that way.
     */
    private ActivityController<PicsSelectActivity> pickerController;

    @Before
    public void setUp() throws Exception {
        // The picker's ad view pulses for as long as it lives; frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        // Granted before any activity starts, so the picker can read the seeded images.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered under the "media" authority, so queries on MediaStore content URIs reach the
        // fake and every cursor is recorded.
        Robolectric.setupContentProvider(CursorKeepingStore.class, "media");
        // The counter runs across both folders, giving Beach0 (blue), Beach1 (yellow), City2 (red)
        // and City3 (green); the sketch test relies on City2 being the City folder's first file.
        int i = 0;
        for (String folder : new String[]{"Beach", "City"}) {
            for (int color : folder.equals("Beach") ? new int[]{Color.BLUE, Color.YELLOW} : new int[]{Color.RED, Color.GREEN}) {
                File file = new File(app.getExternalFilesDir(null), folder + "/" + folder + i++ + ".jpg");
                // The folder must exist before the JPEG can be written into it.
                file.getParentFile().mkdirs();
                Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG compression shifts solid colours slightly, which is why the colour
                    // checks use thresholds such as above 200 rather than exact values.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                ContentValues row = new ContentValues();
                row.put(MediaStore.Images.Media.DATA, file.getPath());
                row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
                // Both rows of a folder share one bucket id and the two folders get different
                // ones.
                row.put(MediaStore.Images.Media.BUCKET_ID, folder.equals("Beach") ? "101" : "202");
                app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            }
        }
    }

    /**
     * Each call moves the main looper clock forward 20 ms and runs what falls due, including the
     * paused choreographer's frames.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until Glide or a worker thread has delivered. */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of a 25 ms real sleep plus an idle, about five seconds, giving
        // background threads time to post results that the idle then delivers.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes the laid-out window to target/<name>.png; the activity must be visible, since a zero
     * width or height makes createBitmap throw.
     */
    private static void render(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Builds the picker from the intent the main-screen button actually started, so it receives
     * whatever that button set, and keeps its controller for lifecycle tests.
     */
    private PicsSelectActivity openPicker(int button) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PicsSelectActivity.class.getName(), started.getComponent().getClassName());
        pickerController = Robolectric.buildActivity(PicsSelectActivity.class, started).setup().visible();
        PicsSelectActivity picker = pickerController.get();
        idle();
        return picker;
    }

    /** Picks the first image of the folder row at the given position, once Glide has shown it. */
    private static void pickImage(PicsSelectActivity picker, int folder) throws Exception {
        // The folder argument is a child position in the album list; clicking it fills the image
        // list below.
        RecyclerView albums = picker.findViewById(R.id.rvAlbum);
        albums.getChildAt(folder).findViewById(R.id.clickableView).performClick();
        idle();
        RecyclerView images = picker.findViewById(R.id.rvImageAlbum);
        ImageView first = images.getChildAt(0).findViewById(R.id.imageView1);
        // Waits for the first thumbnail to be drawn before selecting it.
        idleUntil(() -> first.getDrawable() != null);
        images.getChildAt(0).findViewById(R.id.clickableView).performClick();
    }

    @Test
    public void mainScreenButtonsSetTheModeAndOpenPickerAlbumAndAppsHub() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        render(main, "main-screen");
        ShadowActivity shadow = shadowOf(main);
        // Button order matches EditMode's declaration order: the i-th button is expected to set
        // the i-th value.
        int[] buttons = {R.id.btnPhotoEditor, R.id.btnBlur3d, R.id.btnShape, R.id.btnPencilSketch};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(MainActivity.EditMode.values()[i], MainActivity.editMode);
            // getNextStartedActivity consumes the intent, so each round sees only the one its own
            // click started.
            assertEquals(PicsSelectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.btnAlbum).performClick();
        assertEquals(ViewAlbumActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnAppsHub).performClick();
        assertEquals(AppsHubActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickerListsBothFoldersAndTheChosenFoldersImages() throws Exception {
        PicsSelectActivity picker = openPicker(R.id.btnPhotoEditor);
        RecyclerView albums = picker.findViewById(R.id.rvAlbum);
        // Two rows because setUp seeds exactly two folder names.
        assertEquals(2, albums.getChildCount());
        assertEquals("Beach", ((TextView) albums.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("City", ((TextView) albums.getChildAt(1).findViewById(R.id.textView1)).getText().toString());
        albums.getChildAt(1).findViewById(R.id.clickableView).performClick();
        idle();
        RecyclerView images = picker.findViewById(R.id.rvImageAlbum);
        assertEquals(2, images.getChildCount());
        ImageView first = images.getChildAt(0).findViewById(R.id.imageView1);
        idleUntil(() -> first.getDrawable() != null);
        render(picker, "picker");
        // The City folder's first image is the red one
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // Pixel (1, 1) should be strongly red with little blue, matching City2's red fill after
        // JPEG loss.
        assertTrue(Color.red(shown.getPixel(1, 1)) > 200 && Color.blue(shown.getPixel(1, 1)) < 50);
    }

    @Test
    public void photoEditorCropResultOpensCutOutWithTheImageAndCancelKeepsThePicker() throws Exception {
        PicsSelectActivity picker = openPicker(R.id.btnPhotoEditor);
        pickImage(picker, 0);
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        // The picker starts the crop screen for a result rather than with a plain start.
        assertEquals(203, crop.requestCode);

        // Cleared so the null check after cancelling sees only activities started by the cancel
        // itself.
        shadowOf(picker).clearNextStartedActivities();
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());
        assertNull(shadowOf(picker).getNextStartedActivity());
        ViewGroup banner = picker.findViewById(R.id.adView);
        int banners = banner.getChildCount();
        // A full stop and restart should leave the banner container with the same number of
        // children, not one more.
        pickerController.pause().stop().restart().resume();
        idle();
        assertEquals(banners, banner.getChildCount());

        // Runs the cropper on the very intent the picker sent; its crop menu sets the result code
        // and data fed back below.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(cropper).clickMenuItem(R.id.crop_image_menu_crop);
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Intent cutOut = shadowOf(picker).getNextStartedActivity();
        assertEquals(CutPasteActivity.class.getName(), cutOut.getComponent().getClassName());
        // The Beach folder's first image, blue, is what the cut-out screen gets
        assertTrue(Color.blue(BitmapUtils.backgroundBitmap.getPixel(5, 5)) > 200);
    }

    @Test
    public void pencilSketchToolOpensTheSketchScreenWithTheImageUri() throws Exception {
        PicsSelectActivity picker = openPicker(R.id.btnPencilSketch);
        pickImage(picker, 1);
        Intent sketch = shadowOf(picker).getNextStartedActivity();
        assertEquals(PencilSketchActivity.class.getName(), sketch.getComponent().getClassName());
        // City2 is the City folder's first file because of the shared counter in setUp.
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(null), "City/City2.jpg")), FileUtils.lastImageUri);
        // The picker closes itself once it has started the sketch screen.
        assertTrue(picker.isFinishing());
    }

    /**
     * Counts pixels with alpha exactly 0; the mask tests compare these counts before and after an
     * edit.
     */
    private static int transparentPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 0) count++;
            }
        }
        return count;
    }

    @Test
    public void cutOutBarsEraseTheMaskAndDoneOpensFeather() throws Exception {
        CutPasteActivity cutOut = openCutOut();
        MaskPaintView mask = mask(cutOut);
        // Kept as a separate bitmap so the baseline cannot move if the view keeps drawing into the
        // bitmap it returns.
        Bitmap before = mask.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);

        cutOut.findViewById(R.id.eraseBtn).performClick();
        ((SeekBar) cutOut.findViewById(R.id.widthSeekBar)).setProgress(30);
        Canvas screen = new Canvas(Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888));
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // An erase stroke from x 20 to 140 at y 80, events 1 ms apart, with a frame drawn
            // after each so the view applies it.
            mask.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 20 + 60 * i, 80, 0));
            mask.draw(screen);
        }
        mask.draw(screen);
        // Requiring over 1000 more transparent pixels shows the stroke, at width 30, removed a
        // band and not a few stray pixels.
        assertTrue(transparentPixels(mask.getFinalBitmap()) > transparentPixels(before) + 1000);

        cutOut.findViewById(R.id.saveBtn).performClick();
        // Save is expected to hand on the mask's own bitmap as frameBitmap before opening the
        // feather screen.
        assertEquals(mask.getFinalBitmap(), BitmapUtils.frameBitmap);
        assertEquals(FeatherActivity.class.getName(), shadowOf(cutOut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void featherBarBlursTheEdgeAndDoneOpensTheModesEditor() throws Exception {
        Bitmap cut = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(cut).drawColor(Color.RED);
        // Leaves an opaque red 100 by 100 square from 50 to 149 on each axis, with a transparent
        // border 50 pixels wide.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) if (x < 50 || x >= 150 || y < 50 || y >= 150) cut.setPixel(x, y, 0);
        BitmapUtils.frameBitmap = cut;
        // Set before the screen is built; with BLUR_SHAPE the test expects Done to lead to
        // ShapeBwActivity.
        MainActivity.editMode = MainActivity.EditMode.BLUR_SHAPE;
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class).setup().visible().get();
        idle();
        ImageView shown = feather.findViewById(R.id.main_img);
        ((SeekBar) feather.findViewById(R.id.seek_bar)).setProgress(12);
        // Done once the shown bitmap is a different object from cut, meaning the feathered result
        // has arrived.
        idleUntil(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap() != cut);
        Bitmap feathered = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The hard edge at x=50 is now soft: its alpha is neither the inside's nor the outside's
        int edge = Color.alpha(feathered.getPixel(52, 100));
        assertTrue("edge alpha " + edge, edge > 0 && edge < 255);
        // The source keeps full alpha there, so feathering wrote its result to another bitmap.
        assertEquals(255, Color.alpha(cut.getPixel(52, 100)));

        feather.findViewById(R.id.save_image_btn).performClick();
        idle();
        assertNotNull(BitmapUtils.tempBitmap);
        assertEquals(ShapeBwActivity.class.getName(), shadowOf(feather).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cutOutModeSwitchesKeepTheOffset() throws Exception {
        CutPasteActivity cutOut = openCutOut();
        SeekBar offset = cutOut.findViewById(R.id.offsetSeekBar);
        // Switching erase then restore must not reset the offset bar to some default.
        offset.setProgress(300);
        cutOut.findViewById(R.id.eraseBtn).performClick();
        cutOut.findViewById(R.id.restoreBtn).performClick();
        assertEquals(300, offset.getProgress());
    }

    /** The MediaStore fake, keeping every cursor it hands out so a test can see it closed. */
    public static class CursorKeepingStore extends MediaStoreFake {
        /**
         * Static and shared across provider instances, so a test clears it before counting its own
         * queries.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, args, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void loadingTheFoldersClosesTheMediaCursor() {
        CursorKeepingStore.cursors.clear();
        // loadImages is expected to issue exactly one query and close its cursor before returning.
        app.loadImages();
        assertEquals(2, app.getBucketImages().size());
        assertEquals(1, CursorKeepingStore.cursors.size());
        assertTrue(CursorKeepingStore.cursors.get(0).isClosed());
    }

    /** The cut-out screen on a plain green photo. */
    private static CutPasteActivity openCutOut() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // Set before building, since the cut-out screen takes its photo from this field.
        BitmapUtils.backgroundBitmap = photo;
        CutPasteActivity cutOut = Robolectric.buildActivity(CutPasteActivity.class).setup().visible().get();
        // Two 20 ms rounds, so work posted by tasks of the first round also gets to run.
        idle();
        idle();
        return cutOut;
    }

    private static MaskPaintView mask(CutPasteActivity cutOut) {
        // The mask view is taken as the second child of main_rel.
        return (MaskPaintView) ((RelativeLayout) cutOut.findViewById(R.id.main_rel)).getChildAt(1);
    }

    /** One touch gesture through the given x, y pairs: down, moves, up, with a frame drawn after each. */
    private static void gesture(MaskPaintView mask, float... xy) {
        Canvas screen = new Canvas(Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888));
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Pairs index the action: the first is DOWN, the last is UP, the rest MOVE; a single
            // pair sends only DOWN, while two equal pairs make a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            mask.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
            mask.draw(screen);
        }
    }

    @Test
    public void undoAfterSwitchingTheLassoSideGoesBackToTheUntouchedPhoto() {
        CutPasteActivity cutOut = openCutOut();
        MaskPaintView mask = mask(cutOut);
        int untouched = transparentPixels(mask.getFinalBitmap());
        cutOut.findViewById(R.id.eraseBtn).performClick();
        int o = mask.getOffset();
        // The y values are shifted by the mask's offset; this draws an erase stroke along row 80.
        gesture(mask, 20, 80 + o, 80, 80 + o, 140, 80 + o);
        cutOut.findViewById(R.id.btn_extract).performClick();
        // Lasso path (40, 150), (200, 150), (120, 250) and back to the start, closing a triangle.
        gesture(mask, 40, 150 + o, 200, 150 + o, 120, 250 + o, 40, 150 + o);
        // Choosing inside then outside switches which side of the lasso is cut.
        cutOut.findViewById(R.id.inside_cut_lay).performClick();
        cutOut.findViewById(R.id.outside_cut_lay).performClick();
        assertTrue(transparentPixels(mask.getFinalBitmap()) > untouched + 1000);
        // Two undos are expected to restore exactly the untouched count, clearing both the lasso
        // cut and the erase stroke.
        mask.undo();
        mask.undo();
        assertEquals(untouched, transparentPixels(mask.getFinalBitmap()));
    }

    @Test
    public void colourFillIgnoresATapOnTheEdgeAndChangesTheMaskOnTheUiThread() throws Exception {
        CutPasteActivity cutOut = openCutOut();
        MaskPaintView mask = mask(cutOut);
        cutOut.findViewById(R.id.targetAreaBtn).performClick();
        int untouched = transparentPixels(mask.getFinalBitmap());
        float y = 50 + mask.getOffset();
        // A tap at x equal to the bitmap width, one past its last column, should change nothing.
        gesture(mask, mask.getFinalBitmap().getWidth(), y, mask.getFinalBitmap().getWidth(), y);
        gesture(mask, 50, y, 50, y);
        // The serial executor runs tasks one at a time in order, so once this latch opens, fill
        // work queued earlier has finished.
        CountDownLatch filled = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(filled::countDown);
        filled.await();
        // Still unchanged here: the fill result reaches the mask only when the main looper runs.
        assertEquals(untouched, transparentPixels(mask.getFinalBitmap()));
        idle();
        assertTrue(transparentPixels(mask.getFinalBitmap()) > untouched + 1000);
    }
}
