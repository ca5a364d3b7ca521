package com.rennenia.altimeter;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as Android would: the manifest's launcher activity, or the
 * activity named by -Dstart.activity, with the host's part done by AppHost: the device's pressure
 * sensor reads 1000 hPa and GPS gives one fix. It runs the main looper a few seconds, prints the
 * texts on screen and writes target/screenshot.png. Run it with
 * the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AppHost.app().getPackageName());
            name = AppHost.app().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        } else if (!name.contains(".")) {
            name = "com.rennenia.altimeter.activities." + name;
        }
        AppHost.createService();
        Activity activity = AppHost.launch(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)));
        AppHost.sendPressure(1000f);
        AppHost.sendLocation(49.2, 20.1, 1200);
        // the network's elevation comes from the stand-in server, on its own thread
        AppHost.waitFor(() -> com.rennenia.altimeter.helpers.AltitudesManager.getInstance().getDisplayedNetworkAltitude() > -9000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + name);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
