package com.solneria.toquesparawhatsapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Screen settings shared by the soundboard screens.
 */
final class ScreenHelper {

    private ScreenHelper() {
    }

    /** Lets the screen turn with the device as the user's rotation setting allows. */
    static void apply(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
}
