/*
 * A single test. Two calls to getNextFallbackNetwork advance a FallbackNetworkManager on a plain
 * activity's layout, and LifecycleHelper.onCreate must then leave the index at 1 and add no view
 * to that layout.
 */
package com.solneria.toquesparawhatsapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FallbackChainTest {
    @Test
    public void onCreateStartsTheChainOverOnTheFrameAndShowsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout contentLayout = new LinearLayout(activity);
        activity.setContentView(contentLayout);
        FallbackNetworkManager manager = new FallbackNetworkManager();
        manager.getNextFallbackNetwork(activity, contentLayout);
        manager.getNextFallbackNetwork(activity, contentLayout);

        LifecycleHelper.onCreate(activity, contentLayout);

        // Read by reflection with access forced, and getInt takes null because the field is
        // static.
        Field index = FallbackNetworkManager.class.getDeclaredField("currentFallbackIndex");
        index.setAccessible(true);
        assertEquals(1, index.getInt(null));
        assertEquals(0, contentLayout.getChildCount());
    }
}
