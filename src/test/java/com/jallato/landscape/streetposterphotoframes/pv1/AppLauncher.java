/*
 * Starts the stub server and passes its port to ServerSetting, finds the launcher activity from
 * the package's launch intent, and builds it with Robolectric. It then advances the paused main
 * looper in steps and draws the decor view at 1080x1920 into a PNG. Finally it prints every
 * non-empty text in the visible view tree.
 */
package com.jallato.landscape.streetposterphotoframes.pv1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import stubs.server.StubServer;

/**
 * Starts the app in its host (README): the stub server runs, Robolectric launches the launcher activity from the
 * launcher intent, and the screen is written to target/screen.png with the texts it shows printed.
 * Not part of the test suite (no Test suffix); run with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    static {
        try {
            // Runs once when the class loads, before the test method. Port 0 lets the server pick
            // any free port. Any failure aborts class loading.
            StubServer server = StubServer.start(0);
            ServerSetting.pointAt(server.getPort());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names the activity class only as a string, so it is loaded by name;
        // the cast is unchecked.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The start screen's ad pulse never ends: frames run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Thirty rounds advance the main looper clock by 100 ms each, 3 s in total, with a real
        // 100 ms sleep between rounds for work on other threads.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        // An exact measure and layout give the decor view a fixed phone-sized frame to draw,
        // whatever the host's default screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getSimpleName() + " written to " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Depth-first walk that skips invisible or gone subtrees, so only texts a user could see are
     * printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
