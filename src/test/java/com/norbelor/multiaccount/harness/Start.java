/*
 * A standalone entry point. main sets the real-services property, starts the stub server, and runs
 * this class once through JUnitCore. It prints each failure's trace, stops the server, and exits 0
 * only if the run succeeded. The single test idles the main looper so the application's startup
 * posts run, then reports whether the plugin manager is connected. It resolves the first launcher
 * activity from the package manager and builds it. Finally it draws the decor view into
 * target/screen.png and prints the visible non-empty texts depth-first.
 */
package com.norbelor.multiaccount.harness;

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

import com.dralerio.droidplugin.g.PluginManagerClient;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

/**
 * The start command's host (not part of the test run): Robolectric brings up the application class
 * the manifest names, then the manifest's launcher activity; the screen goes to a PNG and its texts
 * are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The property is set before runClasses creates the Robolectric runner, so the run it starts
     * sees it.
     */
    public static void main(String[] args) throws Exception {
        // Robolectric creates the services the app binds and hands their binders over, as the host does.
        System.setProperty("robolectric.bindRealServices", "true");
        StubServer.start();
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The start failed: " + failure.getTrace());
        }
        StubServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Idling runs the messages posted during application startup, so service connections are
        // delivered before the plugin manager's state is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Plugin manager: " + (PluginManagerClient.getInstance().isConnected() ? "connected" : "not connected"));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first launcher match and throws IndexOutOfBoundsException if the
        // manifest declares none.
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        // The name comes from the manifest, so Class.forName loads it. asSubclass throws
        // ClassCastException if the class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity: " + name);

        View root = activity.getWindow().getDecorView();
        // The bitmap uses the decor view's laid-out size after setup. A zero width or height would
        // make createBitmap throw IllegalArgumentException.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        String png = "target/screen.png";
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        printTexts(root);
    }

    /**
     * Skips any view that is not VISIBLE together with its whole subtree. It prints every TextView
     * with non-empty text, Buttons included since they subclass TextView, indented by two spaces,
     * in depth-first child order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
