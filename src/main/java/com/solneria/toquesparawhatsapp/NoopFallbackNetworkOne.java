/*
 * Fallback network that does nothing. It returns priority 0 and reports itself unavailable.
 * canShowAt and showInline both return false for any arguments.
 */
package com.solneria.toquesparawhatsapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoopFallbackNetworkOne extends FallbackNetwork {
    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean canShowAt(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean showInline(Activity activity, ViewGroup adFrame, FallbackListener listener) {
        return false;
    }
}
