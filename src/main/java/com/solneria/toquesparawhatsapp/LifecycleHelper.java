package com.solneria.toquesparawhatsapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * Runs the app's queued tasks on the main thread, and passes the screens' lifecycle on to the ad
 * fallback chain.
 */
public final class LifecycleHelper {
    private static Handler handler;

    private LifecycleHelper() {
    }

    /** Makes the main-thread handler that runTask queues on. */
    public static void prepare() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /** Queues the task behind the activity's pending main-thread work; prepare comes first. */
    public static void runTask(Activity activity, Runnable task) {
        handler.post(task);
    }

    /**
     * Hands the activity to every network of the chain, then its contentLayout frame to the chain,
     * which starts again from its first network.
     */
    public static void onCreate(Activity activity, LinearLayout contentLayout) {
        FallbackNetworkManager.dispatchCreate(activity);
        FallbackNetworkManager manager = new FallbackNetworkManager();
        manager.resetFallbackIndex();
        manager.getNextFallbackNetwork(activity, contentLayout);
    }

    /** The chain has nothing to do when the activity starts. */
    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        FallbackNetworkManager.dispatchResume(activity);
    }

    public static void onPause(Activity activity) {
        FallbackNetworkManager.dispatchPause(activity);
    }

    /** The chain has nothing to do when the activity stops. */
    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        FallbackNetworkManager.clearNetworkRefs();
    }

    /** The chain has nothing to do on the back key. */
    public static void onBackPressed(Activity activity) {
    }

    /** The chain has nothing to do when the activity restarts. */
    public static void onRestart() {
    }
}
