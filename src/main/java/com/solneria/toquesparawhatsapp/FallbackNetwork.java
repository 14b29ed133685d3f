package com.solneria.toquesparawhatsapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network in the fallback chain. FallbackNetworkManager sets callback and enabled on the
 * network it selects, and forwards the activity lifecycle to every network it holds.
 */
public abstract class FallbackNetwork {
    FallbackCallback callback;
    boolean enabled;

    protected abstract int getPriority();

    protected abstract boolean isAvailable();

    protected abstract boolean canShowAt(Activity activity, View view);

    public abstract boolean showInline(Activity activity, ViewGroup adFrame, FallbackListener listener);

    /** Nothing to do unless a network overrides it. */
    protected void onCreate(Activity activity) {
    }

    /** Nothing to do unless a network overrides it. */
    protected void onResume(Activity activity) {
    }

    /** Nothing to do unless a network overrides it. */
    protected void onPause(Activity activity) {
    }
}
