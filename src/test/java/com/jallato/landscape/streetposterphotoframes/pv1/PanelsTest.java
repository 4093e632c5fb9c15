/*
 * Exercises six asset-backed editor panels and the text sticker tool, with a stub HTTP server on a
 * port chosen once per class. The Panel table holds each panel's bottom-menu index, views,
 * expected counts and DAO row count, and most tests loop over it. The choreographer is paused, so
 * frames run only as settle advances the main looper clock. waitFor adds wall-clock waiting for
 * work on other threads. A test that starts a server stores it in server, and stopServer stops it
 * after the test.
 */
package com.jallato.landscape.streetposterphotoframes.pv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FontDownloader;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ImageEditingActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.BgBorderDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.FrameDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.OverlayDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.PaintDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.PhotoBorderDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.StickerDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.FontResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.sticker.StickerView;
import com.jallato.landscape.streetposterphotoframes.pv1.sticker.TextSticker;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import stubs.server.StubServer;

/**
 * Runs with native graphics on a 360x640 dp xhdpi screen, so drawn pixels can be compared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PanelsTest {
    /**
     * Chosen once for the class. Both StubServer and the font test's HttpServer bind this port.
     */
    private static int port;
    /**
     * Null unless the running test started a server. A test that stops it early sets it back to
     * null so stopServer skips it.
     */
    private StubServer server;

    /**
     * One editor panel: its bottom-menu index, item list, "more" button, asset item count, the
     * count of stub-server items it lacks at first, and its DAO's stored row count.
     */
    private static class Panel {
        /**
         * assets is the number of built-in items the list shows. served is the number of server
         * items the panel does not have yet.
         */
        final int tool, list, more, assets, served;
        final IntSupplier stored;

        Panel(int tool, int list, int more, int assets, int served, IntSupplier stored) {
            this.tool = tool;
            this.list = list;
            this.more = more;
            this.assets = assets;
            this.served = served;
            this.stored = stored;
        }
    }

    /**
     * Built fresh on each call. Each stored supplier makes a new DAO and counts its rows at the
     * moment it is asked.
     */
    private Panel[] panels() {
        Context c = RuntimeEnvironment.getApplication();
        // Tool indexes 3, 9, 8, 6, 10 and 5. Paint is the only panel with two built-in items; the
        // first panel has three served items and the rest two.
        return new Panel[]{
                new Panel(3, R.id.recyclerViewBG, R.id.moreBgView, 3, 3,
                        () -> new FrameDao().loadAll(c).size()),
                new Panel(9, R.id.recyclerViewBgBorder, R.id.moreBgBorderView, 3, 2,
                        () -> new BgBorderDao().loadAll(c).size()),
                new Panel(8, R.id.recyclerViewPhotoBorder, R.id.morePhotoBorderView, 3, 2,
                        () -> new PhotoBorderDao().loadAll(c).size()),
                new Panel(6, R.id.recyclerViewOverlay, R.id.moreOverlayView, 3, 2,
                        () -> new OverlayDao().loadAll(c).size()),
                new Panel(10, R.id.recyclerViewSticker, R.id.moreStickerView, 3, 2,
                        () -> new StickerDao().loadAll(c).size()),
                new Panel(5, R.id.recyclerViewPaint, R.id.morePaintView, 2, 2,
                        () -> new PaintDao().loadAll(c).size()),
        };
    }

    @BeforeClass
    public static void pointAtStubServer() throws Exception {
        // Picks a free port and stores it in port. clearProxy undoes the ServerSetting setup once
        // all tests in the class have run.
        port = ServerSetting.pointAtFreePort();
    }

    @AfterClass
    public static void clearProxy() {
        ServerSetting.clear();
    }

    @Before
    public void loadAssets() {
        // With the choreographer paused, frames run only when settle advances the looper clock,
        // which keeps layout under the test's control.
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Waits until three background borders are loaded, so every panel's list is full when
        // opened.
        waitFor(() -> AssetLoader.bgBorders.size() == 3);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void assetItemsAreListedAndChangeThePicture() {
        ImageEditingActivity editor = openEditor();
        for (Panel panel : panels()) {
            RecyclerView list = openPanel(editor, panel);
            assertEquals(panel.assets, list.getAdapter().getItemCount());
            Bitmap before = picture(editor);
            cell(list, 1).findViewById(R.id.imageView).performClick();
            settle();
            // Choosing a paint alone does not change the picture, so a stroke is drawn on
            // paintView from (100, 100) to (300, 200).
            if (panel.tool == 5) {
                drag(editor.findViewById(R.id.paintView), 100, 100, 300, 200);
            }
            // The tool index is in the message to show which panel failed.
            assertFalse("tool " + panel.tool, before.sameAs(picture(editor)));
        }
    }

    @Test
    public void moreListsServedItemsStoresTheChosenOneAndKeepsItOffline() throws Exception {
        server = StubServer.start(port);
        ImageEditingActivity editor = openEditor();
        for (Panel panel : panels()) {
            openPanel(editor, panel);
            editor.findViewById(panel.more).performClick();
            // The served item list opens as a fragment in source_fragment; the test waits until it
            // appears.
            waitFor(() -> served(editor) != null);
            RecyclerView grid = served(editor).getView().findViewById(R.id.stickerRecyclerView);
            assertEquals("tool " + panel.tool, panel.served, grid.getAdapter().getItemCount());

            Bitmap before = picture(editor);
            cell(grid, 0).performClick();
            // Picking a served item opens a dialog, and cardopen confirms it.
            ShadowDialog.getLatestDialog().findViewById(R.id.cardopen).performClick();
            // Done when the DAO holds exactly one row and the served fragment has closed.
            waitFor(() -> panel.stored.getAsInt() == 1 && served(editor) == null);
            // Paint is skipped here because choosing it changes nothing until a stroke is drawn.
            if (panel.tool != 5) {
                assertFalse("tool " + panel.tool, before.sameAs(picture(editor)));
            }
        }
        // Reopening "more" for backgrounds must now list 2 items: the 3 served minus the one
        // already stored.
        openPanel(editor, panels()[0]);
        editor.findViewById(R.id.moreBgView).performClick();
        waitFor(() -> served(editor) != null);
        RecyclerView grid = served(editor).getView().findViewById(R.id.stickerRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());

        // With the server stopped, a fresh editor must list each panel's built-in items plus the
        // one stored item.
        server.stop();
        server = null;
        ImageEditingActivity reopened = openEditor();
        for (Panel panel : panels()) {
            assertEquals(panel.assets + 1, openPanel(reopened, panel).getAdapter().getItemCount());
        }
    }

    @Test
    public void moreWithServerDownShowsNoDataDialog() {
        ImageEditingActivity editor = openEditor();
        for (Panel panel : panels()) {
            openPanel(editor, panel);
            // The previous dialog is kept so the wait can detect a new one by identity.
            Dialog last = ShadowDialog.getLatestDialog();
            editor.findViewById(panel.more).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != last);
            assertNoData();
        }
        // Tool 11 is the text sticker tool; its buttonGetData fetches fonts and must also report
        // no data.
        tool(editor, 11);
        android.view.ViewGroup vp = editor.findViewById(R.id.viewPagerTextSticker2);
        Dialog last = ShadowDialog.getLatestDialog();
        editor.findViewById(R.id.buttonGetData).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != last);
        assertNoData();
    }

    @Test
    public void textStickerTakesTextFontColourAndShadow() throws Exception {
        server = StubServer.start(port);
        ImageEditingActivity editor = openEditor();
        StickerView stickers = editor.findViewById(R.id.stickerView);
        tool(editor, 11);
        EditText text = editor.findViewById(R.id.addTxtEditText2);
        // Adding empty text must leave the picture unchanged.
        text.setText("");
        Bitmap before = picture(editor);
        editor.findViewById(R.id.textAddButton).performClick();
        settle();
        assertTrue(before.sameAs(picture(editor)));

        tool(editor, 11);
        text.setText("Hello");
        RecyclerView fonts = editor.findViewById(R.id.recyclerViewFont);
        // Five built-in fonts; fetching from the stub server must add a sixth.
        assertEquals(5, fonts.getAdapter().getItemCount());
        editor.findViewById(R.id.buttonGetData).performClick();
        waitFor(() -> fonts.getAdapter().getItemCount() == 6);
        View font = cell(fonts, 5);
        // Sends a real down/up at the centre of the new font's cell rather than calling
        // performClick.
        tap(fonts, font.getLeft() + font.getWidth() / 2, font.getTop() + font.getHeight() / 2);
        tab(editor, 2);
        Gallery colours = editor.findViewById(R.id.recyclerViewTxtColor);
        // Colour position 2; the sticker must end up red.
        colours.setSelection(2);
        settle();
        tab(editor, 3);
        View slider = editor.findViewById(R.id.discreteSlider);
        // A tap at the slider's right end must set the text's shadow x offset to -6.
        tap(slider, slider.getWidth() - 1, slider.getHeight() / 2);
        assertEquals(-6, text.getShadowDx(), 0);
        editor.findViewById(R.id.textAddButton).performClick();
        settle();

        // The sticker just added becomes the handling sticker and carries the text, a non-default
        // typeface and red colour.
        TextSticker sticker = (TextSticker) stickers.getHandlingSticker();
        assertEquals("Hello", sticker.getText());
        assertNotEquals(Typeface.DEFAULT, sticker.getTypeface());
        assertEquals(Color.RED, sticker.getTextColor());
        assertFalse(before.sameAs(picture(editor)));
    }

    private ImageEditingActivity openEditor() {
        // A plain 300x400 grey photo, so any change made by a panel shows in the pixels.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        BitmapUtils.tempBitmap = photo;
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        settle();
        return editor;
    }

    private static RecyclerView openPanel(ImageEditingActivity editor, Panel panel) {
        tool(editor, panel.tool);
        RecyclerView list = editor.findViewById(panel.list);
        settle();
        return list;
    }

    private static void tool(ImageEditingActivity editor, int index) {
        RecyclerView bottom = editor.findViewById(R.id.recyclerViewBottom);
        // Presses back up to three times until the bottom menu shows again, which closes any panel
        // still open.
        for (int i = 0; i < 3 && bottom.getVisibility() != View.VISIBLE; i++) {
            editor.onBackPressed();
            settle();
        }
        cell(bottom, index).performClick();
        settle();
    }

    private static void tab(ImageEditingActivity editor, int index) {
        SmartTabLayout tabs = editor.findViewById(R.id.view_pager_text_sticker);
        // Tab 2 holds the text colours and tab 3 the shadow slider.
        tabs.getTabAt(index).performClick();
        settle();
    }

    private static void assertNoData() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        // The no-data dialog's title ends with "Not Available". It is then dismissed through
        // cardopen so the next panel starts with no dialog open.
        assertTrue(title.getText().toString().endsWith("Not Available"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cardopen).performClick();
    }

    private static Fragment served(ImageEditingActivity editor) {
        return editor.getSupportFragmentManager().findFragmentById(R.id.source_fragment);
    }

    private static View cell(RecyclerView list, int position) {
        // Scrolls first and settles, so the row has a laid-out view holder; an off-screen row has
        // none.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap picture(ImageEditingActivity editor) {
        return ((StickerView) editor.findViewById(R.id.stickerView)).getBitmap();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        settle();
    }

    /** Runs a few frames, so layout passes that request further layout also finish. */
    private static void settle() {
        for (int i = 0; i < 4; i++) {
            // Four steps of 50 ms, 200 ms of looper time in all. Paused choreographer frames then
            // run as the clock passes them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Idles the main looper while background loads and calls run, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // A 10-second wall-clock deadline. Each round settles, then sleeps 20 ms so other threads
        // can post. A final settle runs whatever the last change posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        settle();
    }

    /** Whether the cell's image shows the selection stroke (#FF4081) at its left edge. */
    private static boolean stroked(RecyclerView.ViewHolder cell) {
        View image = cell.itemView.findViewById(R.id.imageView);
        // Draws only the cell's image into a bitmap and reads x = 1 on the middle row, where the
        // stroke would be.
        Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shot));
        return shot.getPixel(1, image.getHeight() / 2) == 0xFFFF4081;
    }

    @Test
    public void aReusedCellShowsTheSelectionOfTheRowItNowShows() {
        RecyclerView list = openPanel(openEditor(), panels()[1]);
        // Rows 1 and 2 of the background border list (tool 9).
        RecyclerView.ViewHolder chosen = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder other = list.findViewHolderForAdapterPosition(2);
        chosen.itemView.findViewById(R.id.imageView).performClick();
        settle();
        assertTrue(stroked(chosen));
        // Scrolling hands the chosen row's view to row 2, and row 1 to another view
        list.getAdapter().bindViewHolder(chosen, 2);
        // The other view now shows row 1, the chosen one, so the stroke must move with the row and
        // not stay with the view.
        list.getAdapter().bindViewHolder(other, 1);
        assertFalse(stroked(chosen));
        assertTrue(stroked(other));
    }

    /** Lays the list out at once, so the two binds run before any load calls back. */
    private static void layoutNow(RecyclerView list) {
        // Measures at the list's current size with EXACTLY specs and lays it out in its current
        // bounds. This binds rows synchronously instead of waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    @Test
    public void aLateStickerThumbnailLeavesTheCellToTheRowItNowShows() {
        // The sticker list. The wait makes sure every sticker thumbnail is in the image loader's
        // memory cache before the test starts.
        RecyclerView list = openPanel(openEditor(), panels()[4]);
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        waitFor(() -> AssetLoader.stickers.stream().allMatch(uri -> !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, cache).isEmpty()));
        // One cell wide and with no spare views, the list reuses its one view for every row
        list.setItemViewCacheSize(0);
        // The list is narrowed to one cell's width, so only one row shows at a time.
        list.setLayoutParams(new LinearLayout.LayoutParams(list.getChildAt(0).getWidth(), list.getHeight()));
        settle();
        // With the pool empty and row 0's thumbnail evicted, binding row 0 must start a fresh
        // background load.
        list.getRecycledViewPool().clear();
        String first = AssetLoader.stickers.get(0);
        MemoryCacheUtils.removeFromCache(first, cache);
        // Row 0's thumbnail loads in the background while its view is reused for row 1
        list.getAdapter().notifyDataSetChanged();
        // The first notify and layout bind row 0 and start its load. The second notify, the scroll
        // and the layout rebind the same view to row 1.
        layoutNow(list);
        list.getAdapter().notifyDataSetChanged();
        list.scrollToPosition(1);
        layoutNow(list);
        ImageView image = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView);
        // Row 1's drawable is kept. Once row 0's late load lands in the cache, the image must
        // still show this same drawable.
        Drawable shown = image.getDrawable();
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(first, cache).isEmpty());
        assertSame(shown, image.getDrawable());
    }

    @Test
    public void servedListsKeepOneBannerWhenTheEditorStopsAndStarts() throws Exception {
        server = StubServer.start(port);
        // A blank 300x400 bitmap is enough here; only banner counts are checked.
        BitmapUtils.tempBitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        ActivityController<ImageEditingActivity> controller = Robolectric.buildActivity(ImageEditingActivity.class).setup();
        ImageEditingActivity editor = controller.get();
        settle();
        // Photo border, overlay, sticker and paint panels.
        for (Panel panel : new Panel[]{panels()[2], panels()[3], panels()[4], panels()[5]}) {
            openPanel(editor, panel);
            editor.findViewById(panel.more).performClick();
            waitFor(() -> served(editor) != null);
            android.view.ViewGroup ads = served(editor).getView().findViewById(R.id.adView);
            int banners = ads.getChildCount();
            // A full pause, stop, restart and resume cycle must leave the banner container with
            // the same number of children.
            controller.pause().stop().restart().resume();
            settle();
            assertEquals("tool " + panel.tool, banners, ads.getChildCount());
        }
    }

    /** A font sent without a length is saved; one cut short, or whose connection drops, is not, and takes no other font with it. */
    @Test
    public void fontDownloadKeepsWholeFilesOnly() throws Exception {
        // A plain HttpServer on the stub port serves the three fonts. reset.ttf gets no response
        // headers and the exchange is closed.
        HttpServer fonts = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        fonts.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!path.endsWith("reset.ttf")) {
                // 0: chunked, no length; else a length longer than the body
                exchange.sendResponseHeaders(200, path.endsWith("whole.ttf") ? 0 : 10);
                exchange.getResponseBody().write("font".getBytes());
            }
            exchange.close();
        });
        fonts.start();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "typefaces");
        dir.mkdirs();
        // The font list is set for the download, and cleared in the finally block with the server
        // stopped even if the download throws.
        ApiHolder.fontResponse = new FontResponse();
        ApiHolder.fontResponse.setFonts(new ArrayList<>(Arrays.asList("short.ttf", "whole.ttf", "reset.ttf")));
        try {
            FontDownloader.refreshFiles(dir);
        } finally {
            fonts.stop(0);
            ApiHolder.fontResponse = null;
        }
        // Only whole.ttf may remain, holding the 4 bytes sent. The short file and the reset one
        // must leave nothing behind.
        assertEquals(Arrays.asList("whole.ttf"), Arrays.asList(dir.list()));
        assertEquals(4, new File(dir, "whole.ttf").length());
    }
}
