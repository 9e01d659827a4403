package com.syvitia.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Starts the app as a phone would, against the stub server: the README's start command,
 * {@code mvn -B test -Dtest=StartApp}. Not a test (surefire runs only *Test classes unless named).
 * It starts the stub, launches the activity the manifest names MAIN/LAUNCHER, lets it settle, and leaves
 * what the window shows in target/start/: screen.png (drawn by Robolectric's native graphics) and
 * screen.txt (the visible texts, by view id).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = Backend.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("the manifest names no MAIN/LAUNCHER activity", launch);
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            File dir = new File("target/start");
            dir.mkdirs();
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            png.close();
            Writer txt = new OutputStreamWriter(new FileOutputStream(new File(dir, "screen.txt")), "UTF-8");
            txt.write(launcher.getName() + "\n");
            texts(window, txt);
            txt.close();
            System.out.println("StartApp: stub server " + server.baseUrl() + ", " + launcher.getSimpleName() + " shown: "
                    + new File(dir, "screen.png").getAbsolutePath() + " and screen.txt");
        } finally {
            server.stop();
        }
    }

    /** One line per shown text view: its id, then its text (an empty field shows its hint in brackets). */
    private static void texts(View view, Writer out) throws Exception {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 || !(view instanceof EditText) || text.getHint() == null
                    ? text.getText().toString() : "[" + text.getHint() + "]";
            if (shown.length() > 0) {
                String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "-";
                out.write(id + " (" + view.getClass().getSimpleName() + "): " + shown + "\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
