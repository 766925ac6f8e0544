/*
 * Drives the real app on the JVM. It points ApiConfig.baseUrl at the stub server and then acts as
 * the system would, creating each activity that the current one asks to start. Time passes in two
 * ways: really, so replies from the server and network threads can arrive, and on the paused main
 * looper, so posted work and delays run. When the loop ends, the last activity supplies the
 * output.
 */
package com.renlerex.toysvideo;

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

import com.renlerex.toysvideo.common.api.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric as Android would, not a test (mvn test -Dtest=Start): serves the data
 * file named by -Ddata (stubs/data.json by default) from the stub server, launches the manifest's
 * launcher activity, builds each activity that one starts, then prints and saves the screen it stops on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the port actually chosen.
        StubServer server = new StubServer(StubServer.read(System.getProperty("data", "stubs/data.json")), 0);
        ApiConfig.baseUrl = server.url();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // Steps of 50 ms with real time passing: 60 s at most, and 8 s in which no activity starts end the run.
        for (int step = 0, quiet = 0; step < 1200 && quiet < 160; step++, quiet++) {
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // setup() takes the activity through create, start, resume and visible, so its
                // layout exists and its onCreate work has begun. The last activity built here is
                // the one that gets reported.
                activity = Robolectric.buildActivity(type, intent).setup().get();
                quiet = 0;
            }
            Thread.sleep(50);
            // Robolectric's main looper is paused. Posted callbacks and Handler delays run only
            // when it is idled, and idling by 50 ms keeps its clock level with the real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Robolectric only records a start request and does not carry it out, so the loop
            // builds the requested activity itself on the next step.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        server.stop();
        System.out.println("Stopped on " + activity.getLocalClassName());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the module root, so
        // the image lands in its target folder.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order. Buttons and other TextView subclasses are printed
     * too, but hidden or empty ones are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0 && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
