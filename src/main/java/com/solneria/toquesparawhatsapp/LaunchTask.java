package com.solneria.toquesparawhatsapp;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts its intent from the activity that queued it.
 */
final class LaunchTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    LaunchTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
