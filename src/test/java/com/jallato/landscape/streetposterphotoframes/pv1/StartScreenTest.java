/*
 * Drives the start screen under Robolectric against a local stub server whose port is chosen once
 * per class and written into the app's server and proxy settings. Each test then decides only
 * whether a server runs and whether a cached ads file exists. The ad strips are checked three
 * ways: filled from the server and cached, filled from the cache alone, and all hidden when
 * neither source is there. Other tests cover the start button, the exit dialog and the version
 * check, and most of them wait through settle, which idles the main looper until the app's OkHttp
 * client has no calls running.
 */
package com.jallato.landscape.streetposterphotoframes.pv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.MainActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.StartActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ThankyouActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.RetrofitClient;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.VersionResponse;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import okhttp3.OkHttpClient;
import stubs.server.StubServer;

/**
 * NATIVE graphics mode lets the first test draw the real decor view into a bitmap; the qualifiers
 * fix the screen size and density the layouts are inflated for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenTest {
    private static final String PACKAGE = "com.jallato.landscape.streetposterphotoframes.pv1";
    /**
     * Reference copy of the stub server's ads data: one test compares the app's cache file with it
     * as text, another copies it in as the cache.
     */
    private static final File ADS = new File("stubs/server/data/" + PACKAGE + "/ads.json");
    /**
     * Clock step handed to the main looper on each idle, small enough to advance animations frame
     * by frame.
     */
    private static final Duration FRAMES = Duration.ofMillis(50);
    /**
     * Static because it is chosen in the class-level setup and reused by every test that starts a
     * server.
     */
    private static int port;
    /**
     * Set only by tests that start a server; the other tests leave it null, which is why
     * stopServer checks it.
     */
    private StubServer server;

    @BeforeClass
    public static void pointAtStubServer() throws Exception {
        // The free port is found by binding and then closing a socket, so nothing listens there
        // until a test starts its StubServer; tests that start none get the server-down case.
        port = ServerSetting.pointAtFreePort();
    }

    @AfterClass
    public static void clearProxy() {
        // Clears the system properties so later test classes are not routed to a port nobody owns.
        ServerSetting.clear();
    }

    @Before
    public void holdPulseAnimation() {
        // Pausing the choreographer stops animations from posting frames on their own; frames then
        // come only when the looper clock is moved by idleFor.
        ShadowChoreographer.setPaused(true);
        // Storage permissions are granted before any activity is built, so the app can read and
        // write its ad cache file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Finishes any calls still running from earlier work before the in-memory ads reply is
        // cleared below.
        settle();
        // With the held ads reply cleared, the activity must load ads from the server or from the
        // cache file.
        ApiHolder.adsResponse = null;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void serverDataFillsStripsAndIsCached() throws Exception {
        // The server is started before the activity is built, so the ads request made during setup
        // reaches it.
        server = StubServer.start(port);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle();

        assertStripsFilled(activity);
        // getHomeAdDataDir is used here as the cache file itself: it is read whole and compared
        // with the server's ads file.
        File cache = FileUtils.getHomeAdDataDir(activity);
        assertEquals(new String(Files.readAllBytes(ADS.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));

        // Runs about three seconds of wall time, moving the looper 50 ms every 100 ms, so
        // background work and posted frames can finish before the screen is drawn.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(FRAMES);
        }
        // Measured and laid out by hand at 720x1280, which is 360x640 dp at xhdpi (2x), then drawn
        // into a PNG under target for viewing.
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void serverDownShowsCachedCopy() throws Exception {
        // No server is started, so the only ads source is this copy placed where the app caches
        // ads.
        Files.copy(ADS.toPath(), FileUtils.getHomeAdDataDir(RuntimeEnvironment.getApplication()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle();

        assertStripsFilled(activity);
    }

    @Test
    public void noServerNoCacheHidesEveryAdArea() {
        // Deleting the cache file while no server runs leaves the app with no ads source at all.
        FileUtils.getHomeAdDataDir(RuntimeEnvironment.getApplication()).delete();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle();

        assertEquals(View.GONE, activity.findViewById(R.id.layoutAdTop).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutAdBottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llAdView).getVisibility());
    }

    @Test
    public void startOpensMainScreen() {
        // No server or cache setup is needed: only the start button's click and the activity it
        // starts are checked.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        activity.findViewById(R.id.layoutStart).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(FRAMES);

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeExit() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        // First round: close keeps the app and starts nothing. Second round: open dismisses the
        // dialog and starts the thank-you screen.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cardclose).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cardopen).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ThankyouActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionCheckFlagsUpdateOnlyAboveNine() throws Exception {
        // A temporary data directory laid out like the stub server's own, with a package folder
        // holding version.json, makes the server report version code 9.
        File data = Files.createTempDirectory("version").toFile();
        new File(data, PACKAGE).mkdirs();
        Files.write(new File(data, PACKAGE + "/version.json").toPath(),
                "{\"version\": [{\"version_code\": 9}]}".getBytes(StandardCharsets.UTF_8));
        AppController app = (AppController) RuntimeEnvironment.getApplication();

        server = StubServer.start(port, data);
        // Calling onCreate again reruns the application's startup version check against whichever
        // server is listening now.
        app.onCreate();
        settle();
        // With 9 reported, no update is flagged; the default server data reports 12, which does
        // flag one, so the switch lies above 9 and at or below 12.
        assertEquals(9, AdManager.latestVersionCode);
        assertFalse(VersionResponse.updateRequired);

        // The first server must release the port before the default server starts on it.
        server.stop();
        server = StubServer.start(port);
        app.onCreate();
        settle();
        assertEquals(12, AdManager.latestVersionCode);
        assertTrue(VersionResponse.updateRequired);
    }

    /**
     * Both strips must be visible with 2 top and 3 bottom items, the counts the stub ads data
     * yields, and the outer ad area must be visible too.
     */
    private static void assertStripsFilled(StartActivity activity) {
        RecyclerView top = activity.findViewById(R.id.recyclerViewAdTop);
        RecyclerView bottom = activity.findViewById(R.id.recyclerViewAdBottom);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutAdTop).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutAdBottom).getVisibility());
        assertEquals(2, top.getAdapter().getItemCount());
        assertEquals(3, bottom.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAdView).getVisibility());
    }

    /** Lets the app's Retrofit calls finish and their callbacks run on the main looper. */
    private static void settle() {
        // The Retrofit client's call factory is cast to the OkHttp client so its dispatcher can
        // report how many calls are still running.
        OkHttpClient http = (OkHttpClient) RetrofitClient.getClient().callFactory();
        long end = System.currentTimeMillis() + 10000;
        // Idles at least once even when nothing runs, then loops until no call runs or 10 s pass.
        // The sleep gives network threads time to progress, since idling only runs main-thread
        // work.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(FRAMES);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (http.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end);
        // A final idle runs the callbacks posted by the last call to finish.
        shadowOf(Looper.getMainLooper()).idleFor(FRAMES);
    }
}
