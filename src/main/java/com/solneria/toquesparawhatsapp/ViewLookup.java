package com.solneria.toquesparawhatsapp;

import android.view.View;

/**
 * Finds the view a network places its ad at.
 */
public final class ViewLookup {
    private ViewLookup() {
    }

    /** The view under root whose id is key, or null if there is none. */
    public static View findView(View root, int key) {
        return root.findViewById(key);
    }
}
