package com.telbelio.app.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbelio.app.db.HomeAdvertDB;
import com.telbelio.app.module.home.activity.HomeAct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.time.Duration;

import backend.Server;

/**
 * Starts the app as a user would, with Robolectric as its host: the backend replacement on port
 * 8090 (where assets/env/dev.properties points the app), then the manifest's launcher activity,
 * followed to the screen it opens. With -Droute=PATH, HomeAct is started with that PATH extra, the
 * way a push message does, and the screen the route opens is shown. Prints the shown screen's view
 * tree and saves it as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        try {
            Server.start(8090);
        } catch (BindException e) {
            System.out.println("port 8090 is taken: using the backend replacement already running there");
        }
    }

    @Test
    public void launch() throws Exception {
        String route = System.getProperty("route", "");
        Activity shown;
        if (route.isEmpty()) {
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            idle(2000);
            shown = start(shadowOf(app).getNextStartedActivity());
            for (int i = 0; i < 500 && HomeAdvertDB.getInstance().getAdvert(app) == null; i++) idle(20);
        } else {
            start(new Intent(app, HomeAct.class).putExtra("PATH", route));
            shown = start(shadowOf(app).getNextStartedActivity());
        }
        for (int i = 0; i < 60; i++) idle(50);

        View root = shown.getWindow().getDecorView();
        System.out.println("Screen " + shown.getClass().getName());
        print(root, "");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (OutputStream out = new FileOutputStream("target/launch.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/launch.png");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Runs the main looper for the given time, letting replies from the backend arrive. */
    private static void idle(int ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder b = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                b.append(" #").append(app.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                b.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(b);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
