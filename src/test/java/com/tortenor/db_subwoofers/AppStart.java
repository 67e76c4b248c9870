package com.tortenor.db_subwoofers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: runs the app under Robolectric from LaunchActivity (the manifest's Application, SubCore,
 * has already run, as on a phone), follows the activities each screen starts and saves a PNG of each
 * screen under target/screens. Only the host's part: the app's own code does the rest.
 * Run: mvn -o test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    private int shot;

    @Test
    public void start() throws Exception {
        // ---- stand-in subwoofers in range (the device library's part) ----
        com.tortenor.standin.StandInSubwoofers.install();
        // the metadata service on 127.0.0.1, reached through the app's base-address setting
        com.tortenor.standin.MetadataServer.serveBundled(org.robolectric.RuntimeEnvironment.getApplication());
        // ------------------------------------------------------------------

        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launcher starts the list and, on a first launch, the first-launch screens above it.
        Deque<Intent> started = new ArrayDeque<>();
        for (Intent intent = shadowOf(launch).getNextStartedActivity(); intent != null;
                intent = shadowOf(launch).getNextStartedActivity()) {
            started.push(intent);
        }
        while (!started.isEmpty()) {
            open(started.pop());
        }
    }

    /** Opens a started activity, saves its screen and opens what it starts in turn. */
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        save(activity);
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            open(next);
        }
    }

    /** Draws the activity's window into a PNG named after the screen. */
    private void save(Activity activity) throws IOException {
        idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
