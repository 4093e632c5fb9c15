/*
 * Drives the photo editor under Robolectric with native graphics. Each test hands it a synthetic
 * magenta photo through the static BitmapUtils.tempBitmap and reads the composed picture back from
 * the sticker view. Tests build the activity through open (or directly), call settle so posted
 * work and background loads finish on the main looper, then check the composed bitmap, view
 * visibility, toasts or the started intent. photoCentre finds the photo by its magenta pixels, so
 * moves, saves and shape masks are measured by where those pixels end up. setUp sets static state
 * shared with the editor before any activity is built.
 */
package com.jallato.landscape.streetposterphotoframes.pv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ImageEditingActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.MainActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.PhotoSaveActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The frame editor as FeatherActivity opens it: the cut-out in BitmapUtils.tempBitmap, edit mode
 * PHOTO_EDIT, a plain intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class EditorTest {
    /**
     * Magenta is used so isPhoto can tell photo pixels from frame pixels by colour alone: red and
     * blue high, green low.
     */
    private static final int PHOTO = Color.rgb(255, 0, 255);

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both storage permissions on the application, so the tests run as if the user had
        // already allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Polls up to 200 times, 20 ms apart (about 4 s at most), idling the main looper each
        // round, until at least three frames are loaded. choosingABackgroundFrameChangesThePicture
        // reads frames.get(0). The loop ends quietly on timeout; it asserts nothing.
        for (int i = 0; i < 200 && AssetLoader.frames.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The edit mode is static, so it is reset before every test in case another test changed
        // it.
        MainActivity.editMode = MainActivity.EditMode.PHOTO_EDIT;
    }

    private static Bitmap cutOut() {
        // A transparent 480x640 bitmap with magenta only inside the clip, x 120..360 and y
        // 160..480: a 240x320 cut-out centred in clear surroundings.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(120, 160, 360, 480);
        canvas.drawColor(PHOTO);
        return bitmap;
    }

    private ImageEditingActivity open(Bitmap photo) throws Exception {
        // The editor takes its photo from this static field, not from the intent; open(null)
        // leaves it empty for the no-photo test.
        BitmapUtils.tempBitmap = photo;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditingActivity.class);
        // setup() takes the activity through create, start and resume, so the view tree exists
        // before settle runs.
        ActivityController<ImageEditingActivity> controller = Robolectric.buildActivity(ImageEditingActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of a 30 ms sleep followed by an idle, about 300 ms in all. The sleep lets
        // background threads post their results, and the idle then runs them.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Bitmap composed(ImageEditingActivity activity) {
        return ((StickerView) activity.findViewById(R.id.stickerView)).getBitmap();
    }

    private static boolean isPhoto(int c) {
        // Loose thresholds, not an exact match, so pixels softened by scaling, blending or JPEG
        // compression still count as photo.
        return Color.red(c) > 200 && Color.blue(c) > 200 && Color.green(c) < 60;
    }

    /** Centre of the photo's pixels in the picture, or null when none shows. */
    private static float[] photoCentre(Bitmap bitmap) {
        long sx = 0, sy = 0, n = 0;
        // Samples every second pixel in each direction, a quarter of the work. For the cut-out,
        // the even x values 120..358 still average (120+358)/2 = 239, so the centre barely moves.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int c = bitmap.getPixel(x, y);
                if (isPhoto(c)) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        // Returns null when no sampled pixel is magenta, so callers can assert that the photo
        // shows at all.
        return n == 0 ? null : new float[]{(float) sx / n, (float) sy / n};
    }

    /**
     * One gesture: down at (x, y), five evenly spaced moves 20 ms apart reaching (x+dx, y+dy),
     * then up at 120 ms. Sending it to the root view lets normal hit testing route it to the view
     * under the point.
     */
    private static void drag(View root, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Walks the tree depth-first and adds every file ending in .jpg to found. A folder that cannot
     * be listed returns null and is skipped.
     */
    private static ArrayList<File> jpegs(File dir, ArrayList<File> found) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    jpegs(f, found);
                } else if (f.getName().endsWith(".jpg")) {
                    found.add(f);
                }
            }
        }
        return found;
    }

    private static ArrayList<File> savedJpegs() {
        // Looks in both external storage and the app's files directory, so a JPEG written to
        // either place is found.
        ArrayList<File> found = jpegs(Environment.getExternalStorageDirectory(), new ArrayList<>());
        return jpegs(RuntimeEnvironment.getApplication().getFilesDir(), found);
    }

    @Test
    public void editorOpensWithThePhotoAndRendersTheScreen() throws Exception {
        ImageEditingActivity activity = open(cutOut());
        // relNoImage hidden means the editor accepted the photo.
        assertEquals(View.GONE, activity.findViewById(R.id.relNoImage).getVisibility());
        assertNotNull(photoCentre(composed(activity)));

        View decor = activity.getWindow().getDecorView();
        // Draws the whole window into a bitmap and writes target/editor-screen.png so the screen
        // can be inspected by eye. Nothing about the image is asserted.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/editor-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void choosingABackgroundFrameChangesThePicture() throws Exception {
        ImageEditingActivity activity = open(cutOut());
        // Pixel (5, 5) lies outside the cut-out's rectangle, so it shows whatever is behind the
        // photo.
        int before = composed(activity).getPixel(5, 5);

        RecyclerView bottom = activity.findViewById(R.id.recyclerViewBottom);
        // Bottom menu position 3 opens the background frame list; layout_bg must then be visible.
        bottom.findViewHolderForAdapterPosition(3).itemView.performClick();
        settle();
        RecyclerView frames = activity.findViewById(R.id.recyclerViewBG);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bg).getVisibility());
        // The click goes to the imageView inside the cell, where the frame list handles taps.
        frames.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        settle();

        Bitmap after = composed(activity);
        assertTrue(before != after.getPixel(5, 5));
        Bitmap frame = BitmapFactory.decodeStream(activity.getAssets().open(AssetLoader.frames.get(0).substring("assets://".length())));
        assertColour(frame.getPixel(frame.getWidth() / 2, 1), after.getPixel(after.getWidth() / 2, 0));
    }

    @Test
    public void aDragMovesThePhoto() throws Exception {
        ImageEditingActivity activity = open(cutOut());
        float[] start = photoCentre(composed(activity));
        View picture = activity.findViewById(R.id.stickerView);
        int[] at = new int[2];
        // The photo's centre is in bitmap coordinates, so the view's window offset is added to
        // place the touch on the photo.
        picture.getLocationInWindow(at);

        drag(activity.getWindow().getDecorView(), at[0] + start[0], at[1] + start[1], 80, 50);
        settle();

        float[] end = photoCentre(composed(activity));
        // The photo must follow the 80 by 50 drag to within 6 pixels on each axis.
        assertEquals(80, end[0] - start[0], 6);
        assertEquals(50, end[1] - start[1], 6);
    }

    @Test
    public void doneSavesThePictureAsJpegAndOpensTheSaveScreen() throws Exception {
        ImageEditingActivity activity = open(cutOut());
        Bitmap picture = composed(activity);

        activity.findViewById(R.id.donetext).performClick();
        settle();

        // Done must start PhotoSaveActivity, passing the saved file's path in the "imgFilePath"
        // extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSaveActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("imgFilePath");
        assertTrue(path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(picture.getWidth(), saved.getWidth());
        assertEquals(picture.getHeight(), saved.getHeight());
        float[] want = photoCentre(picture);
        float[] got = photoCentre(saved);
        // A 3-pixel tolerance allows for JPEG artefacts moving the magenta edge.
        assertEquals(want[0], got[0], 3);
        assertEquals(want[1], got[1], 3);
    }

    @Test
    public void doneWithoutAPhotoAsksForOneAndWritesNoFile() throws Exception {
        // With tempBitmap null the editor shows relNoImage instead of a photo.
        ImageEditingActivity activity = open(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relNoImage).getVisibility());

        activity.findViewById(R.id.donetext).performClick();
        settle();

        // Done without a photo must only show this toast: no JPEG in either folder and no next
        // activity.
        assertTrue(ShadowToast.showedToast("Pl's Select Image ."));
        assertFalse(savedJpegs().size() > 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theShapeToolNeedsAShapeThenMasksThePhotoToIt() throws Exception {
        // A fully magenta photo, so once masked, every pixel outside the shape shows the frame
        // instead.
        Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        ImageEditingActivity activity = open(photo);
        Bitmap before = composed(activity);
        RecyclerView bottom = activity.findViewById(R.id.recyclerViewBottom);
        // Bottom menu position 4 opens the shape tool.
        bottom.findViewHolderForAdapterPosition(4).itemView.performClick();
        settle();

        // Done before any shape is chosen must show the toast and leave the picture unchanged,
        // pixel for pixel.
        activity.findViewById(R.id.imgShapeDone).performClick();
        settle();
        assertTrue(ShadowToast.showedToast("Please Select Shape First"));
        assertTrue(before.sameAs(composed(activity)));

        // The first asset shape is a circle as wide as the picture: its left edge keeps the photo,
        // the corner beside it shows only the frame behind.
        RecyclerView shapes = activity.findViewById(R.id.recyclerViewShape);
        ((ViewGroup) shapes.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        settle();
        activity.findViewById(R.id.imgShapeDone).performClick();
        settle();
        Bitmap after = composed(activity);
        int middle = after.getHeight() / 2;
        // x = 45 on the middle row lies inside the circle and must be photo. 230 pixels higher at
        // the same x lies outside it. Before masking, that same middle pixel did not show the
        // photo.
        assertTrue(isPhoto(after.getPixel(45, middle)));
        assertFalse(isPhoto(after.getPixel(45, middle - 230)));
        assertFalse(isPhoto(before.getPixel(45, before.getHeight() / 2)));
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16), ignoring alpha. Each may differ
     * by up to 24. For example, 0xFF1010F0 against 0xFF0000FF passes, with differences of 16, 16
     * and 15.
     */
    private static void assertColour(int want, int got) {
        for (int shift = 0; shift < 24; shift += 8) {
            int a = (want >> shift) & 0xFF, b = (got >> shift) & 0xFF;
            assertTrue(Integer.toHexString(got) + " is not " + Integer.toHexString(want), Math.abs(a - b) <= 24);
        }
    }

    @Test
    public void aRecreatedEditorShowsThePhotoAgain() throws Exception {
        // Builds with no intent, then recreate() destroys and rebuilds the activity. The rebuilt
        // one must still show the photo from tempBitmap.
        BitmapUtils.tempBitmap = cutOut();
        ActivityController<ImageEditingActivity> controller = Robolectric.buildActivity(ImageEditingActivity.class).setup();
        controller.recreate();
        settle();
        assertNotNull(photoCentre(composed(controller.get())));
    }

    @Test
    public void afterResetRemovingTheOverlayKeepsTheBackground() throws Exception {
        ImageEditingActivity activity = open(cutOut());
        RecyclerView bottom = activity.findViewById(R.id.recyclerViewBottom);
        // Position 1 opens the overlay panel. The no-overlay button must hide only the overlay
        // view, leaving the frame view visible.
        bottom.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        activity.findViewById(R.id.noOverlayImageView).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgViewFrame).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgViewOverlay).getVisibility());
    }

    @Test
    public void aPhotoWiderAndTallerThanTheScreenIsFittedInsideIt() throws Exception {
        // A 600x1600 photo is taller than the screen. The preview must fit inside the screen width
        // and be exactly 120 pixels shorter than it: for a screen 960 pixels high, 840.
        ImageEditingActivity activity = open(Bitmap.createBitmap(600, 1600, Bitmap.Config.ARGB_8888));
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertTrue(BitmapHolder.previewBitmap.getWidth() <= screen.widthPixels);
        assertEquals(screen.heightPixels - 120, BitmapHolder.previewBitmap.getHeight());
    }
}
