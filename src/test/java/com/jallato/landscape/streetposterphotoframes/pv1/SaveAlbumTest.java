/*
 * Robolectric tests for saving an edited photo into its tool's folder, viewing and sharing it, and
 * the album screen. The album is checked for listing each tool's pictures on its own tab, deleting
 * one, setting one as wallpaper and keeping its tabs across recreation. writeAndScan saves a
 * solid-colour JPEG and reports it to a fake media provider, so the album's query can find it.
 * setUp pauses frame callbacks, so the tests move the looper clock on with idleFor or idleUntil to
 * let anything draw. Helpers read results off views and started intents: shown for the viewer's
 * bitmap, sent for a share, titles and thumbnail for album rows.
 */
package com.jallato.landscape.streetposterphotoframes.pv1;

import static com.jallato.landscape.streetposterphotoframes.pv1.EffectsTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ImageEditingActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ImageViewActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.MainActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.PhotoSaveActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.PicsSelectActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ViewAlbumActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.album.AlbumFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAlbumTest {

    /**
     * The application used for folders, the content resolver, permissions and the package manager
     * throughout.
     */
    private final AppController app = AppController.getInstance();

    @Before
    public void setUp() throws Exception {
        // With the choreographer paused, frames run only when the looper clock is moved on.
        ShadowChoreographer.setPaused(true);
        // FileProvider keeps its roots for the process; each test here has its own data folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Registered under the "media" authority before any screen queries it, so album queries
        // and scans reach the fake.
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Moves the clock on until done: the album's ad pulse never ends, so frames run only as time passes. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 20 ms of looper time, about six simulated seconds. The 10 ms real
        // sleep lets background threads post their work.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    private File folder(int tool) {
        // The save screen must write into this same folder; the first test asserts it.
        return FileUtils.getStorageDir(app, FileUtils.withAppPrefix(app.getString(tool)));
    }

    private File writeAndScan(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 alters colours slightly, so later pixel checks use thresholds
            // such as red above 200 and green below 60.
            photo(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Passes the file path as the call's argument; this is how the fake provider learns of the
        // file.
        app.getContentResolver().call("media", "scan_file", file.getPath(), null);
        return file;
    }

    private static void render(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor's current size, so the screen must already be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap shown(ViewPager pages) {
        // The first child of the page's mainView. Returns null until a drawable is set, so callers
        // can poll it.
        ImageView image = (ImageView) ((ViewGroup) pages.getChildAt(0).findViewById(R.id.mainView)).getChildAt(0);
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static Intent sent(Activity activity) {
        // Shares must go through a chooser; this asserts that and returns the wrapped intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void saveWritesIntoTheToolsFolderAndTheViewerSharesIt() throws Exception {
        // This mode selects the blur_3d folder the save is expected in.
        MainActivity.editMode = MainActivity.EditMode.BLUR_3D;
        BitmapUtils.cachedBitmap = photo(Color.RED);
        PhotoSaveActivity save = Robolectric.buildActivity(PhotoSaveActivity.class,
                new Intent().putExtra("imgFilePath", "/edited.jpg")).setup().get();
        idleUntil(() -> ((RecyclerView) save.findViewById(R.id.recyclerViewEffect)).getChildCount() > 1);
        // One second of frames before the screenshot lets the effect row images draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        render(save, "photo_save.png");

        // A folder where the picture should go makes the write fail: the dialog closes, no viewer opens
        List<File> blocked = new ArrayList<>();
        // Names are timestamps to the second. Directories for this second and the next four mean a
        // save within that span finds a directory where its file would go.
        for (int second = 0; second < 5; second++) {
            blocked.add(new File(folder(R.string.blur_3d), new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
                    .format(new Date(System.currentTimeMillis() + second * 1000L)) + ".jpg"));
            blocked.get(second).mkdirs();
        }
        save.findViewById(R.id.imgSave).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The failed write must close the dialog and start no viewer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(save).peekNextStartedActivity());
        // Removing the empty directories lets the next save succeed.
        blocked.forEach(File::delete);

        save.findViewById(R.id.imgSave).performClick();
        idleUntil(() -> shadowOf(save).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(save).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        File saved = new File(viewer.getStringExtra("imgFilePath"));
        assertEquals(folder(R.string.blur_3d), saved.getParentFile());
        // A pixel from the saved file must still be red: high red, low green.
        int center = BitmapFactory.decodeFile(saved.getPath()).getPixel(100, 75);
        assertTrue(Color.red(center) > 200 && Color.green(center) < 60);

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installs this package so the direct share button has a target.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
        ViewPager pages = view.findViewById(R.id.view_pager_album);
        idleUntil(() -> pages.getChildCount() == 1 && shown(pages) != null);
        // The viewer shows the full-size picture, as wide as the decoded file.
        assertEquals(BitmapFactory.decodeFile(saved.getPath()).getWidth(), shown(pages).getWidth());
        render(view, "image_view.png");
        // The expected content URI through the app's file provider; both shares must carry exactly
        // this URI.
        Uri uri = FileProvider.getUriForFile(app, "com.jallato.landscape.streetposterphotoframes.pv1.fileprovider", saved);

        view.findViewById(R.id.imgWhatsApp).performClick();
        Intent send = sent(view);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The direct share targets the installed package, while the general share below leaves the
        // package unset.
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        view.findViewById(R.id.imgShare).performClick();
        send = sent(view);
        assertNull(send.getPackage());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static List<String> titles(Fragment tab) {
        List<String> titles = new ArrayList<>();
        // No view yet gives an empty list, so polling on the size works before the tab is created.
        if (tab.getView() == null) {
            return titles;
        }
        RecyclerView list = tab.getView().findViewById(R.id.image_recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_image_title)).getText().toString());
        }
        // Sorted, because the row order on screen is not fixed.
        titles.sort(null);
        return titles;
    }

    private static Object thumbnail(Fragment tab, int row) {
        RecyclerView list = tab.getView().findViewById(R.id.image_recyclerview);
        // The row's thumbnail drawable, null until it has loaded.
        return ((ImageView) list.getChildAt(row).findViewById(R.id.squareImageView)).getDrawable();
    }

    @Test
    public void albumListsEachToolsFilesDeletesOneAndCreatesFromAnEmptyTab() throws Exception {
        File beach = writeAndScan(folder(R.string.photo_editor), "beach", Color.BLUE);
        writeAndScan(folder(R.string.photo_editor), "city", Color.GREEN);
        writeAndScan(folder(R.string.blur_3d), "blurred", Color.MAGENTA);
        // A folder that belongs to no tool; the counts below show its file appears on no tab.
        writeAndScan(new File(app.getExternalFilesDir(null), "Other"), "stray", Color.BLACK);

        ViewAlbumActivity album = Robolectric.buildActivity(ViewAlbumActivity.class).setup().get();
        ViewPager pager = album.findViewById(R.id.view_pager_modules);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        // Waits for both listed tabs and for the first tab's two thumbnails before taking the
        // screenshot.
        idleUntil(() -> titles(tabs.getItem(0)).size() == 2 && titles(tabs.getItem(1)).size() == 1
                && thumbnail(tabs.getItem(0), 0) != null && thumbnail(tabs.getItem(0), 1) != null);
        render(album, "album.png");

        // Four tool tabs; the last two have no files and must show their empty view.
        assertEquals(4, ((TabLayout) album.findViewById(R.id.tab_modules)).getTabCount());
        assertEquals(Arrays.asList("beach", "city"), titles(tabs.getItem(0)));
        assertEquals(Arrays.asList("blurred"), titles(tabs.getItem(1)));
        for (int tab = 2; tab < 4; tab++) {
            View empty = tabs.getItem(tab).getView().findViewById(R.id.relNoImage);
            assertEquals(View.VISIBLE, empty.getVisibility());
        }
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        render(album, "album_empty.png");

        RecyclerView photos = tabs.getItem(0).getView().findViewById(R.id.image_recyclerview);
        View beachRow = photos.getChildAt(0);
        // Rows can come in either order, so the beach row is picked by its title.
        if (!((TextView) beachRow.findViewById(R.id.list_item_image_title)).getText().toString().equals("beach")) {
            beachRow = photos.getChildAt(1);
        }
        ((Toolbar) beachRow.findViewById(R.id.list_item_video_toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Confirms the deletion in the dialog the menu action opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.cardopen).performClick();
        idleUntil(() -> titles(tabs.getItem(0)).size() == 1);
        assertEquals(Arrays.asList("city"), titles(tabs.getItem(0)));
        // The file must be gone from disk, not only from the list.
        assertFalse(beach.exists());

        // Tapping an empty tab starts creating for that tab's tool: it sets the blur shape mode
        // and opens the picture picker.
        tabs.getItem(2).getView().findViewById(R.id.relNoImage).performClick();
        assertEquals(MainActivity.EditMode.BLUR_SHAPE, MainActivity.editMode);
        assertEquals(PicsSelectActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    private Bitmap wallpaper() {
        // Reads the bitmap last set as wallpaper from the custom WallpaperShadow.
        return Shadow.<WallpaperShadow>extract(WallpaperManager.getInstance(app)).getWallpaper();
    }

    @Test
    public void theEditorAndTheAlbumSetTheSavedPictureAsWallpaper() throws Exception {
        // The editor is opened only after AssetLoader has frames.
        idleUntil(() -> AssetLoader.frames.size() > 0);
        MainActivity.editMode = MainActivity.EditMode.PHOTO_EDIT;
        BitmapUtils.tempBitmap = photo(Color.RED);
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        RecyclerView tools = editor.findViewById(R.id.recyclerViewBottom);
        // Scrolls tool 13 into view so its holder exists; clicking it opens a dialog, which
        // cardopen confirms.
        tools.scrollToPosition(13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tools.findViewHolderForAdapterPosition(13).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ShadowDialog.getLatestDialog().findViewById(R.id.cardopen).performClick();
        // The success toast marks the end of setting the wallpaper.
        idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.set_wall_msg)));
        Bitmap picture = ((StickerView) editor.findViewById(R.id.stickerView)).getBitmap();
        // The wallpaper must match the editor's sticker bitmap in size.
        assertEquals(picture.getWidth(), wallpaper().getWidth());
        assertEquals(picture.getHeight(), wallpaper().getHeight());

        File beach = writeAndScan(folder(R.string.photo_editor), "beach", Color.BLUE);
        ViewAlbumActivity album = Robolectric.buildActivity(ViewAlbumActivity.class).setup().get();
        Fragment tab = ((FragmentPagerAdapter) ((ViewPager) album.findViewById(R.id.view_pager_modules)).getAdapter()).getItem(0);
        // Two entries are expected though only beach is written here, so the folder holds one more
        // picture when the album opens.
        idleUntil(() -> titles(tab).size() == 2);
        RecyclerView photos = tab.getView().findViewById(R.id.image_recyclerview);
        View row = photos.getChildAt(0);
        if (!((TextView) row.findViewById(R.id.list_item_image_title)).getText().toString().equals("beach")) {
            row = photos.getChildAt(1);
        }
        ((Toolbar) row.findViewById(R.id.list_item_video_toolbar)).getMenu().performIdentifierAction(R.id.action_set_wallpaper, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        int centre = wallpaper().getPixel(wallpaper().getWidth() / 2, wallpaper().getHeight() / 2);
        // The wallpaper's centre must be the beach picture's blue, at the file's own width.
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 60);
        assertEquals(BitmapFactory.decodeFile(beach.getPath()).getWidth(), wallpaper().getWidth());
    }

    @Test
    public void theAlbumViewerResumesAndSharesThePageShown() throws Exception {
        writeAndScan(folder(R.string.photo_editor), "beach", Color.BLUE);
        writeAndScan(folder(R.string.photo_editor), "city", Color.GREEN);
        ViewAlbumActivity album = Robolectric.buildActivity(ViewAlbumActivity.class).setup().get();
        Fragment tab = ((FragmentPagerAdapter) ((ViewPager) album.findViewById(R.id.view_pager_modules)).getAdapter()).getItem(0);
        idleUntil(() -> titles(tab).size() == 2);
        RecyclerView photos = tab.getView().findViewById(R.id.image_recyclerview);
        // Opening the first row starts the viewer; its intent is replayed to build that viewer
        // here.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewClick).performClick();
        ActivityController<ImageViewActivity> viewer = Robolectric.buildActivity(ImageViewActivity.class,
                shadowOf(album).getNextStartedActivity()).setup();
        ViewPager pages = viewer.get().findViewById(R.id.view_pager_album);
        idleUntil(() -> pages.getChildCount() == 2);
        // Pausing and resuming must keep the viewer on the first page.
        viewer.pause().resume();
        assertEquals(0, pages.getCurrentItem());

        pages.setCurrentItem(1);
        viewer.get().findViewById(R.id.imgShare).performClick();
        // Page 1's file, from the album's static list of current images; the share must carry its
        // URI.
        File second = new File(AlbumFragment.currentImages.get(1).getPath());
        assertEquals(FileProvider.getUriForFile(app, "com.jallato.landscape.streetposterphotoframes.pv1.fileprovider", second),
                sent(viewer.get()).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void albumTabsKeepTheirToolWhenTheScreenIsRecreated() throws Exception {
        writeAndScan(folder(R.string.blur_3d), "blurred", Color.MAGENTA);
        ActivityController<ViewAlbumActivity> album = Robolectric.buildActivity(ViewAlbumActivity.class).setup();
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) album.get().findViewById(R.id.view_pager_modules)).getAdapter();
        idleUntil(() -> titles(tabs.getItem(1)).size() == 1);
        Bundle saved = new Bundle();
        // Saves state and destroys the screen, as a recreation would.
        album.saveInstanceState(saved).pause().stop().destroy();
        // Looks up the restored tab by the pager fragment tag "android:switcher:<pager
        // id>:<position>" at position 1, the blur_3d tab.
        Fragment tab = Robolectric.buildActivity(ViewAlbumActivity.class).setup(saved).get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_modules + ":1");
        idleUntil(() -> titles(tab).size() == 1);
        // The restored tab must still list only its own tool's picture.
        assertEquals(Arrays.asList("blurred"), titles(tab));
    }

    @Test
    public void saveGoesToAppStorageWhenThePicturesFolderCannotBeMadeAndRemovesAChooserFile() throws Exception {
        MainActivity.editMode = MainActivity.EditMode.BLUR_3D;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = FileUtils.withAppPrefix(app.getString(R.string.blur_3d));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A link to nowhere: the tool's folder can't be made there.
        Files.createSymbolicLink(new File(pictures, name).toPath(), new File(pictures, "gone").toPath());
        File chooser = new File(Environment.getExternalStorageDirectory(), "bichooser");
        // A file under this name at the storage root must be gone after the save.
        assertTrue(chooser.createNewFile());
        BitmapUtils.cachedBitmap = photo(Color.RED);
        PhotoSaveActivity save = Robolectric.buildActivity(PhotoSaveActivity.class,
                new Intent().putExtra("imgFilePath", "/edited.jpg")).setup().get();
        idleUntil(() -> ((RecyclerView) save.findViewById(R.id.recyclerViewEffect)).getChildCount() > 1);
        save.findViewById(R.id.imgSave).performClick();
        idleUntil(() -> shadowOf(save).peekNextStartedActivity() != null);
        File saved = new File(shadowOf(save).getNextStartedActivity().getStringExtra("imgFilePath"));
        // The save falls back to a folder of the same name under the app's own files directory.
        assertEquals(new File(app.getFilesDir(), name), saved.getParentFile());
        // A file with content was written there.
        assertTrue(saved.length() > 0);
        assertFalse(chooser.exists());
    }
}
