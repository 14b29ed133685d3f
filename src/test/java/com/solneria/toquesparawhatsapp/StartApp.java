/*
 * Runs LauncherActivity through setup and visible, prints its title and each list row through the
 * row item's string form, and then draws the window's decor view into a 480 by 800 bitmap saved as
 * a PNG. Native graphics mode makes Bitmap and Canvas draw real pixels, so the saved picture shows
 * the screen. The output path is relative, so the file lands under the directory the test runs in.
 */
package com.solneria.toquesparawhatsapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host (Robolectric): opens the launcher, prints what it shows and saves
 * a picture of it as target/launcher.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().visible().get();
        ListView list = launcher.getListView();
        System.out.println("Title: " + launcher.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("Row " + (i + 1) + ": " + list.getItemAtPosition(i));
        }
        View decor = launcher.getWindow().getDecorView();
        // Exact specs force a 480 by 800 size; without this measure and the layout below, the
        // views have no size and draw nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/launcher.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }
}
