package com.solneria.toquesparawhatsapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs the app's queued tasks on the main thread.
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

    /** Queues the task behind the activity's pending main-thread work. */
    public static void runTask(Activity activity, Runnable task) {
        prepare();
        handler.post(task);
    }
}
