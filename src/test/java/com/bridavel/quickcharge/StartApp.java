/*
 * Captures two screenshots for inspection rather than asserting anything. A sticky battery intent
 * is sent first, the activity is set up and the main looper drained, the decor view is drawn into
 * a bitmap and saved, then the pager moves to page 1 and the drawing repeats. Files land under
 * target, relative to the working directory.
 */
package com.bridavel.quickcharge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bridavel.quickcharge.tab.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: a charger on AC at 75 percent, TabActivity launched
 * through the manifest's application, and its first screen, then the power save tab, written as PNGs.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sent sticky, so receivers registered later, during setup, still get the charger state at
        // once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 75).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        write(activity, "target/quickcharge-start.png");
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // The page change posts work to the main looper, so it is drained before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        write(activity, "target/quickcharge-power-save.png");
    }

    private static void write(TabActivity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view: 360 by 640 dp at xhdpi gives about 720 by 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
