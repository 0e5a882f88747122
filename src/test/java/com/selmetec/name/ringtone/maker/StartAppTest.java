/*
 * Launches the app from the manifest's launcher intent, lets the splash's delayed start run on
 * Robolectric's paused main looper, then builds the screen the splash started and checks it. The
 * single test drives the flow. print walks each screen's visible views through collectTexts to log
 * their texts, and saveScreenshot draws the last decor view into a PNG whose size comes from the
 * class qualifiers.
 */
package com.selmetec.name.ringtone.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import com.selmetec.name.ringtone.maker.views.ActivityMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does: the manifest's launcher activity, the splash's wait, then
 * the screen it opens. Prints each screen with its texts and saves the last one as a PNG. The
 * README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void launcherShowsSplashThenHomeMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launch intent and loading its class by name makes the test follow whatever
        // activity the manifest marks as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(splash);

        // The main looper is paused, so the splash's delayed work runs only when its clock is
        // moved; one second of simulated time passes here without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMenu.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // setup() runs create, start and resume, and the idle after it runs anything the menu
        // posted meanwhile.
        Activity menu = Robolectric.buildActivity(ActivityMenu.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = print(menu);
        // Only visible, non-empty texts are counted, so five is a floor on what the menu actually
        // shows.
        assertTrue(texts.size() >= 5);
        saveScreenshot(menu, new File("target/start/" + menu.getClass().getSimpleName() + ".png"));
    }

    private static List<String> print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== Screen " + activity.getClass().getSimpleName() + ": " + texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Returning on INVISIBLE or GONE also skips every child of a hidden group.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and other TextView subclasses are caught here too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void saveScreenshot(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // w360dp-h640dp at xhdpi (density 2) gives a 720 by 1280 pixel screen, which the laid-out
        // decor view's size follows.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels because the class runs in native graphics mode.
        decor.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== Screenshot " + out.getAbsolutePath());
    }
}
