/*
 * Can run as a JUnit test or from main, and in both cases the drone simulator runs only for the
 * test's duration and is stopped in finally. Between start and stop, the test mixes real sleeps
 * with looper time so network threads and posted UI work both progress. It then walks the visible
 * view tree for text and renders the decor view to a file.
 */
package com.valdelix.macrochip.sj.gps.pro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.DroneStandIn;

/**
 * Starts the app here (the README's start command): the stand-in drone on 127.0.0.1 at the ports
 * of settings.xml, then the welcome screen under Robolectric for a few seconds; prints the texts
 * on the screen and saves a picture of it as target/welcome.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class WelcomeStart {

    public static void main(String[] args) {
        // main runs this class through JUnitCore, prints each failure's trace, and exits with 0
        // only when everything passed.
        Result result = JUnitCore.runClasses(WelcomeStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        DroneStandIn drone = new DroneStandIn(8081, 8080, 8888, 8090, 7070);
        drone.start();
        try {
            WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
            // Each of the 30 rounds sleeps 100 ms of real time, so the drone's threads and the
            // app's sockets can move, then advances the main looper by 100 ms so posted tasks run.
            // That is about 3 s in all.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("On screen:");
            printTexts(screen);
            // The class's NATIVE graphics mode makes draw put real pixels into this bitmap, which
            // is sized to the laid-out decor view.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/welcome.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/welcome.png");
        } finally {
            drone.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible view ends the walk for its whole subtree, so text inside hidden containers
        // is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
