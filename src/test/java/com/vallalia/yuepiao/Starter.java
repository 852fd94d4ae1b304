/*
 * Relies on TestSupport to start the servers and to wait, because the launcher activity starts the
 * next screen from work that finishes later. Robolectric only records started activities, so the
 * second activity is built from the captured intent and then inspected.
 */
package com.vallalia.yuepiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, from the manifest's launcher activity, with the stub servers
 * running; runs the looper until the menu shows, prints it and saves target/menu.png.
 * Not part of the test run: mvn test -Dtest=Starter
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Starter {

    @Test
    public void start() throws Exception {
        TestSupport.startServers();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Throws NullPointerException if the manifest declares no launcher activity, since
        // getLaunchIntentForPackage then returns null.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        // A one-element array lets the lambda store the intent it finds, because a lambda can
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from its queue, so it must be kept when first
        // found; asking again would return the next one or null.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Activity menu = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        View root = menu.getWindow().getDecorView();
        System.out.println("Showing " + menu.getClass().getSimpleName() + ":");
        print(root);
        // The decor view is measured and laid out at 480 by 800 so that drawing has a defined size
        // matching the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so under Maven it lands in the module's
        // target folder, which must already exist.
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            // The quality argument of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/menu.png");
    }

    /**
     * Walks the tree depth-first in child order; views that are neither a TextView with text nor a
     * ViewGroup, such as images, print nothing, and hidden views are printed too because
     * visibility is not checked.
     */
    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
