package com.evvotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import vending.ReferrerStore;

/**
 * Starts the app under Robolectric, its host: run with `mvn -B test -Dtest=Start`. It launches
 * MainActivity with the store's referrer stand-in installed, waits out the 2 s loading screen,
 * prints the app's log and writes a picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Sends the app's log to the console.
        ShadowLog.stream = System.out;
        ReferrerStore.install(RuntimeEnvironment.getApplication(),
                new ReferrerStore("utm_source=start", 1700000000L, 1700000100L));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Past the 2 s loading screen, so the picture shows the content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View window = activity.getWindow().getDecorView();
        // ARGB_8888 keeps transparency in the PNG. PNG is lossless, so the quality of 100 is
        // ignored.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // Relative to the working directory, which is the project root under Maven.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen written to " + file);
    }
}
