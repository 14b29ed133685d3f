/*
 * Checks that the launcher list has exactly five rows, each item equal to the launcher_titles
 * string at the same position, and that the first title is Toques 1.
 */
package com.solneria.toquesparawhatsapp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Test
    public void listsTheFiveScreensByTitle() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ListView list = launcher.getListView();
        String[] titles = launcher.getResources().getStringArray(R.array.launcher_titles);
        assertEquals(5, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], list.getItemAtPosition(i));
        }
        // Pins the first title's text, so a change to the string resource makes this test fail.
        assertEquals("Toques 1", titles[0]);
    }
}
