package com.solneria.toquesparawhatsapp;

import android.app.Activity;
import android.view.View;

/**
 * How a network reports back to the chain: start over from the first network, or move on to the
 * next one for the given root view.
 */
public interface FallbackCallback {
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View rootView);
}
