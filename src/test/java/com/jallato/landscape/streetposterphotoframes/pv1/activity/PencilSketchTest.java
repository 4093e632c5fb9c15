/*
 * Drives the pencil sketch screens under Robolectric. A synthetic coloured picture is written to a
 * file and handed over through the static last-image URI and edit mode. The crop screen opens, the
 * crop is applied, and the hand animation is drawn manually until the screen is ready. From there
 * the tests compare the eight effects, check a crop ratio, save the sketch, and follow share and
 * home from the saved screen. waitFor bridges the app's background work by sleeping and idling the
 * main looper until a condition holds; colourSpread measures how grey a result is; render writes
 * screenshots under target.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.MediaStoreFake;
import com.jallato.landscape.streetposterphotoframes.pv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PencilSketchTest {

    /** Opens the sketch screen on a coloured 400x300 picture the way PicsSelectActivity does in PENCIL_SKETCH mode. */
    private static PencilSketchActivity openSketch() throws Exception {
        // Four colour blocks, each 100 px wide and 150 px tall, are crossed by black lines every
        // 40 px across and 30 px down, which gives the effects colour and edges to work on. For
        // example, pixel (150, 200) misses both lines and takes colours[(1 + 1) % 4], which is
        // blue.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                picture.setPixel(x, y, x % 40 < 4 || y % 30 < 3 ? Color.BLACK : colours[(x / 100 + y / 150) % 4]);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both statics are set before the activity is built, matching the PENCIL_SKETCH mode and
        // the picked file's URI.
        MainActivity.editMode = MainActivity.EditMode.PENCIL_SKETCH;
        FileUtils.lastImageUri = Uri.parse("file://" + file.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PencilSketchActivity.class);
        intent.putExtra("isFromMain", true);
        intent.putExtra("tool_title", new String[]{"CROP"});
        PencilSketchActivity activity = Robolectric.buildActivity(PencilSketchActivity.class, intent).setup().visible().get();
        View crop = activity.findViewById(R.id.pic_CropImageView);
        // The crop view shows only once the picture has loaded, so waitFor polls for it instead of
        // relying on a single idle.
        waitFor(() -> crop.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms sleep plus a full idle, about 10 s of wall time. The sleep
        // lets background threads progress, the idle runs what they posted, and the final assert
        // fails the test if time ran out.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap shown(PencilSketchActivity activity) {
        // The current effect result is the bitmap in the image maker view's drawable; callers
        // compare bitmap identity to tell when a new result is shown.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_image_maker)).getDrawable()).getBitmap();
    }

    /** Largest difference between neighbouring colour channels over all pixels: 0 for pure grey, up to 8 for grey kept in RGB_565. */
    private static int colourSpread(Bitmap bitmap) {
        // A pixel whose red-green and green-blue differences are both 0 is grey. RGB_565 keeps 5
        // bits for red and blue but 6 for green, so rounding a grey this way leaves small channel
        // gaps.
        int spread = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                spread = Math.max(spread, Math.max(Math.abs(Color.red(p) - Color.green(p)), Math.abs(Color.green(p) - Color.blue(p))));
            }
        }
        return spread;
    }

    /**
     * Applies the crop, then draws the frames of the hand sketching effect 6 (Robolectric draws no
     * frames itself) and waits the 16 s after which the save button wakes.
     */
    private static void applyCropAndDraw(PencilSketchActivity activity) throws InterruptedException {
        // The apply click puts the hand view into the container, and each draw call advances its
        // animation. The loop draws into a throwaway bitmap until the container stops being
        // visible or 2000 frames pass.
        ViewGroup container = activity.findViewById(R.id.viewContainer);
        activity.findViewById(R.id.pic_apply_layout).performClick();
        waitFor(() -> container.getChildCount() == 1);
        View hand = container.getChildAt(0);
        Canvas frame = new Canvas(Bitmap.createBitmap(hand.getWidth(), hand.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 2000 && container.getVisibility() == View.VISIBLE; i++) {
            hand.draw(frame);
        }
        // Moving the looper clock 16 s runs the delayed step that hides the container and makes
        // the save button clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertTrue(activity.findViewById(R.id.pic_done_layout).isClickable());
    }

    private static SavePencilSketchActivity saveSketch() throws Exception {
        PencilSketchActivity activity = openSketch();
        applyCropAndDraw(activity);
        // Done starts the saved screen, but Robolectric does not launch it; the intent is taken
        // from the shadow and used to build that screen.
        activity.findViewById(R.id.pic_done_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavePencilSketchActivity.class.getName(), next.getComponent().getClassName());
        // The saved screen pulses its ad circle for ever: from here frames come only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(SavePencilSketchActivity.class, next).setup().visible().get();
    }

    @Test
    public void eachEffectTurnsThePictureIntoADifferentSketch() throws Exception {
        PencilSketchActivity activity = openSketch();
        applyCropAndDraw(activity);

        // The effect buttons have view ids 0 to 7. Each click is waited out by bitmap identity, so
        // every effect must produce a new bitmap object.
        Bitmap[] results = new Bitmap[8];
        for (int effect = 0; effect < 8; effect++) {
            Bitmap before = shown(activity);
            activity.findViewById(effect).performClick();
            waitFor(() -> shown(activity) != before);
            results[effect] = shown(activity);
        }
        // These five effects must come out grey within the RGB_565 tolerance.
        for (int effect : new int[]{1, 3, 4, 5, 6}) {
            assertTrue("effect " + effect, colourSpread(results[effect]) <= 8);
        }
        // 0 and 2 (VintageFilterA/B, one pipeline) keep the boosted colours under the strokes; 7 is the sepia sketch.
        assertTrue(colourSpread(results[0]) > 100);
        assertTrue(colourSpread(results[7]) > 10);
        // Effect 2 is left out of the pairwise check; every pair among the other seven must differ
        // pixel for pixel.
        int[] distinct = {0, 1, 3, 4, 5, 6, 7};
        for (int a = 0; a < distinct.length; a++) {
            for (int b = a + 1; b < distinct.length; b++) {
                assertFalse(distinct[a] + "/" + distinct[b], results[distinct[a]].sameAs(results[distinct[b]]));
            }
        }
        // Reselecting effect 6 must show the very bitmap made earlier, so its result is kept
        // rather than rebuilt before the screen is rendered.
        activity.findViewById(6).performClick();
        waitFor(() -> shown(activity) == results[6]);
        render(activity, "pencil_sketch.png");
    }

    @Test
    public void cropRatioCropsToThatRatio() throws Exception {
        PencilSketchActivity activity = openSketch();
        RecyclerView ratios = activity.findViewById(R.id.recyclerViewCrop);
        // Position 12 of the ratio list must read 16:9. Scrolling there first makes the row bound,
        // because findViewHolderForAdapterPosition returns only bound rows.
        ratios.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder sixteenToNine = ratios.findViewHolderForAdapterPosition(12);
        assertEquals("16:9", ((android.widget.Button) sixteenToNine.itemView).getText().toString());
        sixteenToNine.itemView.performClick();
        activity.findViewById(R.id.pic_apply_layout).performClick();
        // The cropped bitmap is read right after the apply click, and its width over height must
        // be within 0.02 of 16/9, about 1.778.
        Bitmap cropped = shown(activity);
        assertEquals(16 / 9f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
    }

    @Test
    public void saveWritesTheSketchIntoThePencilSketchFolderAndShowsIt() throws Exception {
        SavePencilSketchActivity saved = saveSketch();
        // The saved path and exported bitmap are statics the sketch screen sets when it saves. The
        // file must sit in the pencil sketch folder, keep the exported width and stay grey.
        File file = new File(PencilSketchActivity.savedFilePath);
        assertEquals(FileUtils.getStorageDir(saved, FileUtils.withAppPrefix(saved.getString(R.string.pencil_sketch))), file.getParentFile());
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        assertEquals(PencilSketchActivity.exportBitmap.getWidth(), written.getWidth());
        assertTrue(colourSpread(written) <= 8);
        ImageView shownImage = saved.findViewById(R.id.final_img);
        // assertSame requires the saved screen to show the exported bitmap object itself, not a
        // copy decoded from the file.
        assertSame(PencilSketchActivity.exportBitmap, ((BitmapDrawable) shownImage.getDrawable()).getBitmap());
        render(saved, "save_pencil_sketch.png");
    }

    @Test
    public void shareSendsTheSavedFile() throws Exception {
        SavePencilSketchActivity saved = saveSketch();
        saved.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        // The share click starts a chooser that wraps the send intent; its stream must be a
        // content URI whose last segment is the saved file's name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(new File(PencilSketchActivity.savedFilePath).getName(), stream.getLastPathSegment());
    }

    @Test
    public void homeReturnsToMainActivity() throws Exception {
        SavePencilSketchActivity saved = saveSketch();
        saved.findViewById(R.id.home).performClick();
        Intent home = shadowOf(saved).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home must clear the stack down to the main screen, mark the arrival with ToHome and
        // finish the saved screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.getBooleanExtra("ToHome", false));
        assertTrue(saved.isFinishing());
    }

    /** Draws the whole window frame by frame for a second, so the title and panel slides play out. */
    private static void render(android.app.Activity activity, String name) throws Exception {
        // 60 frames of 16 ms each, about one second, with a fresh bitmap drawn every frame; only
        // the last frame's bitmap is written.
        View root = activity.getWindow().getDecorView();
        Bitmap screen = null;
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
        }
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aMediaUriWithNoRowStillOpensTheCropScreen() throws Exception {
        // MediaStoreFake is registered under the media authority, so the external image URI built
        // below is resolved against it.
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        MainActivity.editMode = MainActivity.EditMode.PENCIL_SKETCH;
        FileUtils.lastImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PencilSketchActivity.class);
        intent.putExtra("tool_title", new String[]{"CROP"});
        PencilSketchActivity activity = Robolectric.buildActivity(PencilSketchActivity.class, intent).setup().visible().get();
        View crop = activity.findViewById(R.id.pic_CropImageView);
        waitFor(() -> crop.getVisibility() == View.VISIBLE);
    }

    /** Red (brightness 76) weighs more than blue (29): the shadow effect's mask at 30 keeps red only, and the sketch leaves red the lighter. */
    @Test
    public void effectsWeighRedAboveBlue() throws Exception {
        PencilSketchActivity activity = openSketch();
        applyCropAndDraw(activity);
        for (int effect : new int[]{4, 6}) {
            Bitmap before = shown(activity);
            activity.findViewById(effect).performClick();
            waitFor(() -> shown(activity) != before);
            Bitmap b = shown(activity);
            // In proportion to the 400x300 source, these points are (21, 16) and (221, 16). Both
            // lie clear of the grid lines, the first in the red block and the second in the blue
            // block, and scaling to the output size keeps them there.
            int red = b.getPixel(b.getWidth() * 21 / 400, b.getHeight() * 16 / 300);
            int blue = b.getPixel(b.getWidth() * 221 / 400, b.getHeight() * 16 / 300);
            assertTrue("effect " + effect, Color.red(red) > Color.red(blue));
        }
    }
}
