/*
 * Robolectric tests that run the apps hub and the photo save screen's effect list against a local
 * stub server. They check that the hub shows the server's apps on each tab, and the same apps
 * again when offline. They also check that tapping a hub app opens its store page, and that promo
 * screens interrupt effect choices at a fixed rhythm. Static app state (hub data, promo list, ad
 * counters) is reset before each test and restored after it, so no test sees another's leftovers.
 * openEffects and openHub build screens and wait through settle, which drains the main looper
 * while background work finishes.
 */
package com.jallato.landscape.streetposterphotoframes.pv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FilterConfig;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.AppsHubActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.FullScreenAdBasic;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.PhotoSaveActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AdsResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.CategoryResponse;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * The qualifiers fix a 360x640 dp screen at xhdpi, which is twice the density, so 720x1280 pixels,
 * the size render draws at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PromosTest {
    private static final String DATA = "stubs/server/data/";
    private static final String PACKAGE = "com.jallato.landscape.streetposterphotoframes.pv1";
    /**
     * Chosen once for the whole class; each test starts a fresh StubServer on this same port.
     */
    private static int port;
    private StubServer server;
    /**
     * Keeps ApiHolder.itemList as it was before the test, because several tests replace it and
     * stopServer must put it back.
     */
    private ArrayList<AdsResponse.AdsDetailItem> itemList;

    @BeforeClass
    public static void pointAtStubServer() throws Exception {
        port = ServerSetting.pointAtFreePort();
    }

    @AfterClass
    public static void clearProxy() {
        ServerSetting.clear();
    }

    @Before
    public void freshState() throws Exception {
        // Without clearing this, the hub could show data loaded by an earlier test instead of
        // asking the server.
        AppsHubActivity.storeData = null;
        itemList = ApiHolder.itemList;
        // The promo rhythm asserted below is counted from these values, so every test must start
        // them at zero.
        AdManager.adCycle = 0;
        AdManager.adFormat = 0;
        AdManager.index = 0;
        server = StubServer.start(port);
    }

    @After
    public void stopServer() {
        ApiHolder.itemList = itemList;
        AdManager.adCycle = 0;
        AdManager.adFormat = 0;
        // The first test stops the server itself and sets it to null, so it is not stopped twice.
        if (server != null) server.stop();
    }

    @Test
    public void hubListsServerAppsPerTabAndCachedCopyOffline() throws Exception {
        CategoryResponse expected = new Gson().fromJson(new FileReader(DATA + "appshub.json"), CategoryResponse.class);
        List<List<String>> online = tabApps(openHub());
        // Five tabs are expected, in this order: home, top, new, then the first two categories.
        // Each holds the sorted names of its list's first group.
        assertEquals(Arrays.asList(names(expected.getHomeApps()), names(expected.getTopApps()),
                names(expected.getNewApps()), names(expected.getCatDetails().get(0).getCatArray()),
                names(expected.getCatDetails().get(1).getCatArray())), online);

        server.stop();
        server = null;
        // With no active network and storeData cleared, the second hub can't use the server or
        // in-memory data, yet it must show the same tabs.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppsHubActivity.storeData = null;
        assertEquals(online, tabApps(openHub()));
    }

    @Test
    public void tappedHubAppOpensItsStorePage() throws Exception {
        AppsHubActivity hub = openHub();
        // Writes a PNG under target/ for a look at the screen; the folder must exist or the write
        // throws.
        render(hub, "target/apps-hub.png");
        RecyclerView grid = currentTab(hub).findViewById(R.id.recyclerViewAdGridTop);
        // The second item in the top grid of the first tab.
        View item = grid.getChildAt(1);
        String name = ((TextView) item.findViewById(R.id.txtAppName)).getText().toString();
        item.performClick();

        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // linkOf finds the tapped app's link by its shown name, so the URL must be built from that
        // app's own id.
        assertEquals("https://play.google.com/store/apps/details?id=" + linkOf(name), intent.getDataString());
    }

    @Test
    public void everyEighthEffectChoiceShowsPromoAndClosingAppliesTheEffect() throws Exception {
        // Loading the promo list makes promos possible; with a null list (last test) none start.
        ApiHolder.itemList = new Gson().fromJson(new FileReader(DATA + PACKAGE + "/ads.json"),
                AdsResponse.class).getAdsDetails();
        PhotoSaveActivity editor = openEffects();
        RecyclerView effects = editor.findViewById(R.id.recyclerViewEffectSub);
        // 1 + choice % 2 alternates rows: choice 1 taps row 2, choice 2 row 1, and so on up to
        // choice 7, row 2. So after seven choices preset(2) is applied and nothing has started.
        for (int choice = 1; choice < 8; choice++) {
            tapRow(effects, 1 + choice % 2);
            assertEquals(null, shadowOf(editor).getNextStartedActivity());
        }
        assertEquals(preset(2), filterOf(editor));
        // The eighth choice taps row 1, but the filter stays at preset(2) because a promo starts
        // first and the effect waits for it.
        tapRow(effects, 1);
        assertEquals(preset(2), filterOf(editor));

        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(FullScreenAdBasic.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        Activity promo = Robolectric.buildActivity(FullScreenAdBasic.class, started.intent).setup().get();
        // A false condition makes settle idle for the full two seconds, giving the promo screen
        // time to load its content.
        settle(() -> false, 2000);
        render(promo, "target/promo-basic.png");
        AdsResponse.AdsDetailItem app = ApiHolder.itemList.get(0);
        // The description is split on periods; its first two sentences are expected in the two
        // description fields.
        String[] sentences = app.getDescription().split("\\.");
        assertEquals(app.getAppName(), text(promo, R.id.txtAppName));
        assertEquals(sentences[0], text(promo, R.id.txtDescription1));
        assertEquals(sentences[1], text(promo, R.id.txtDescription2));

        promo.findViewById(R.id.btnClose).performClick();
        assertTrue(promo.isFinishing());
        // Hands the promo's result back to the editor; only then is the deferred row 1 effect,
        // preset(1), applied.
        shadowOf(editor).receiveResult(started.intent, shadowOf(promo).getResultCode(), null);
        settle(() -> false, 0);
        assertEquals(preset(1), filterOf(editor));

        // A one-sentence description at the current ad index splits into a single part, so the
        // second field must be hidden.
        ApiHolder.itemList.set(AdManager.index, new Gson().fromJson("{'description':'Just one sentence'}", AdsResponse.AdsDetailItem.class));
        promo = Robolectric.buildActivity(FullScreenAdBasic.class).setup().get();
        assertEquals("Just one sentence", text(promo, R.id.txtDescription1));
        assertEquals(View.GONE, promo.findViewById(R.id.txtDescription2).getVisibility());
    }

    @Test
    public void everyFullScreenTurnOfTheSaveScreensEffectsStartsAPromo() throws Exception {
        ApiHolder.itemList = new Gson().fromJson(new FileReader(DATA + PACKAGE + "/ads.json"),
                AdsResponse.class).getAdsDetails();
        PhotoSaveActivity editor = openEffects();
        RecyclerView effects = editor.findViewById(R.id.recyclerViewEffectSub);
        // Counts only activities started for a result, which is how promos start in the test
        // above.
        int promos = 0;
        // Every fourth choice is an ad turn, and every second ad turn a full-screen promo
        for (int choice = 1; choice <= 32; choice++) {
            tapRow(effects, 1 + choice % 2);
            if (shadowOf(editor).getNextStartedActivityForResult() != null) promos++;
        }
        // Thirty-two choices at one promo per eight gives 4.
        assertEquals(4, promos);
    }

    @Test
    public void withoutPromoDataEveryChoiceAppliesTheEffectAtOnce() throws Exception {
        ApiHolder.itemList = null;
        PhotoSaveActivity editor = openEffects();
        RecyclerView effects = editor.findViewById(R.id.recyclerViewEffectSub);
        // Eight choices reach the turn that would show a promo; with no data each must still apply
        // its effect at once and start nothing.
        for (int choice = 1; choice <= 8; choice++) {
            tapRow(effects, 1 + choice % 2);
            assertEquals(null, shadowOf(editor).getNextStartedActivity());
            assertEquals(preset(1 + choice % 2), filterOf(editor));
        }
    }

    private static PhotoSaveActivity openEffects() {
        // A 200x150 bitmap stands in for the edited picture the save screen shows.
        BitmapUtils.cachedBitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        PhotoSaveActivity editor = Robolectric.buildActivity(PhotoSaveActivity.class,
                new Intent().putExtra("imgFilePath", "/edited.jpg")).setup().get();
        RecyclerView categories = editor.findViewById(R.id.recyclerViewEffect);
        // Waits up to ten seconds for more than one category row, then opens category 1, whose
        // effects must have at least three rows.
        settle(() -> categories.getChildCount() > 1, 10000);
        tapRow(categories, 1);
        RecyclerView effects = editor.findViewById(R.id.recyclerViewEffectSub);
        settle(() -> effects.getChildCount() > 2, 10000);
        return editor;
    }

    private static void tapRow(RecyclerView list, int position) {
        ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0).performClick();
        // Zero wait still idles once, so work queued by the click runs before the caller asserts.
        settle(() -> false, 0);
    }

    private static String preset(int effect) {
        // Maps an effect row in category 1 to its preset. For example, preset(2) is
        // presets[tileIndexes.get(1).get(2)], matching the category openEffects opens.
        return FilterConfig.presets[AssetLoader.tileIndexes.get(1).get(effect)];
    }

    private static Object filterOf(PhotoSaveActivity editor) {
        // Reads the GL view's private filterConfig field, so the assertions compare the applied
        // filter with the preset value.
        return ReflectionHelpers.getField(editor.findViewById(R.id.imageGlSurfaceView), "filterConfig");
    }

    private AppsHubActivity openHub() {
        AppsHubActivity hub = Robolectric.buildActivity(AppsHubActivity.class).setup().get();
        ViewPager pager = hub.findViewById(R.id.viewPager);
        // The pager gets its adapter once hub data is in, so this waits for loading to end.
        settle(() -> pager.getAdapter() != null, 10000);
        return hub;
    }

    private static List<List<String>> tabApps(AppsHubActivity hub) {
        ViewPager pager = hub.findViewById(R.id.viewPager);
        TabLayout tabs = hub.findViewById(R.id.tabLayout);
        // Every page must have a tab.
        assertEquals(pager.getAdapter().getCount(), tabs.getTabCount());
        List<List<String>> result = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Turning without animation, then draining the looper, gives the page its views before
            // they are read.
            pager.setCurrentItem(i, false);
            settle(() -> false, 0);
            List<String> names = new ArrayList<>();
            for (int id : new int[]{R.id.recyclerViewAdGridTop, R.id.recyclerViewAdList, R.id.recyclerViewAdGridBottom}) {
                RecyclerView list = currentTab(hub).findViewById(id);
                // Lists that aren't visible add no names, so a tab's result covers only the lists
                // it shows.
                for (int j = 0; list.getVisibility() == View.VISIBLE && j < list.getChildCount(); j++) {
                    names.add(((TextView) list.getChildAt(j).findViewById(R.id.txtAppName)).getText().toString());
                }
            }
            // Sorting makes the comparison independent of the order and of which of the three
            // lists an app appears in.
            Collections.sort(names);
            result.add(names);
        }
        return result;
    }

    private static View currentTab(AppsHubActivity hub) {
        ViewPager pager = hub.findViewById(R.id.viewPager);
        // For a page it already holds, the fragment adapter returns the existing fragment, so this
        // gives the shown tab's views.
        return ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static List<String> names(ArrayList<CategoryResponse.AppGroup> groups) {
        List<String> names = new ArrayList<>();
        // Only the first group of each list is used, sorted to match tabApps.
        for (CategoryResponse.AppGroup.AppItem app : groups.get(0).getApps()) {
            names.add(app.getName());
        }
        Collections.sort(names);
        return names;
    }

    private static String linkOf(String name) {
        for (CategoryResponse.AppGroup.AppItem app : AppsHubActivity.storeData.getHomeApps().get(0).getApps()) {
            if (app.getName().equals(name)) return app.getLink();
        }
        // No match gives null, which makes the store URL assertion fail.
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the condition holds or the time is up. */
    private static void settle(BooleanSupplier done, long millis) {
        // Runs at least one idle pass even when millis is 0. It sleeps 20 ms between passes so
        // background threads can post results, and returns quietly at the deadline, leaving
        // failure to the caller's assertions.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private static void render(Activity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // Exact specs force a 720x1280 layout, whatever size the window had.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
