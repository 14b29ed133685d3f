package com.solneria.toquesparawhatsapp;

import android.content.Context;

/**
 * Finds the app's styles by name.
 */
final class ThemeHelper {

    /** The id of the app's style of that name, or 0 when it has none. */
    int getStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
