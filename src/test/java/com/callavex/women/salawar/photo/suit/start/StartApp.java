/*
 * Launches the app under Robolectric as a device would. It starts a ReplacementServer on its fixed
 * port, looks up the activity that the manifest registers for MAIN/LAUNCHER in this package, and
 * drives that activity through setup. Once the main looper is drained, the decor view is drawn
 * into a bitmap and saved as a PNG, and printTexts lists the visible texts. The server is stopped
 * in a finally block, so a failure while launching or drawing still frees the port.
 */
package com.callavex.women.salawar.photo.suit.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import replacement.ReplacementServer;

/**
 * The program's start, as its host would start it (README): the replacement server on this machine, then the
 * manifest's launcher activity. Writes target/start-screen.png and prints the texts on the screen.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer(ReplacementServer.PORT, new File("target/server-files"));
        server.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) takes the first match, and it throws IndexOutOfBoundsException if no launcher
            // activity resolves.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0).get(0);
            Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
            // Runs everything posted to the main looper during setup, so the captured screen
            // reflects it.
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            // The size comes from the layout pass that setup ran; a zero width or height would
            // make createBitmap throw.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + start.getName() + "; screen written to " + png);
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // The walk is depth-first in child order, so TextView subclasses such as buttons are
        // printed too. A text is printed only when the view and its ancestors are visible and the
        // text is non-empty.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
