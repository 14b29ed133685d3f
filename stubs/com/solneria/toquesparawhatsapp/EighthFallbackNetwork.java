// Stand-in for an outside ad network, one slot of the fallback chain. The real service is not
// part of this app: this one is never available, shows nothing and sends nothing.
package com.solneria.toquesparawhatsapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class EighthFallbackNetwork extends FallbackNetwork {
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
