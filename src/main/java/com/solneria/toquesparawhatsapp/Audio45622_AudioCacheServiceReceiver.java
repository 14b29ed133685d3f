package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for receiving status updates from the AudioCacheService class.
 */
public class Audio45622_AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio45622 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache updates need no handling here
    }
}
