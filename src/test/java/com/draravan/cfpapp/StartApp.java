package com.draravan.cfpapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app as Android does (the Application from the manifest, then the
 * MAIN/LAUNCHER activity), follows the activities it starts while the looper runs, and writes
 * what is on screen to target/screenshots/start.png.
 * Run with: bash stubs/server/with-server.sh mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + activity.getClass().getSimpleName() + " on screen, " + png);
    }

    /** Starts the launcher activity and the ones it starts until the screens settle; returns the top one. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SampleData.startProviders();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int step = 0; step < 40 && intent != null; step++) {
            if (activity == null || intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
            }
            intent = null;
            for (int tick = 0; tick < 50 && intent == null; tick++) {
                SampleData.drain();
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        return activity;
    }
}
