package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for receiving status updates from the SetRingtoneService class.
 */
public class Audio45622_SetRingtoneReceiver extends BroadcastReceiver {
    final Audio45622 activity;

    
    /**
     * The activity registers this receiver in onStart and unregisters it in onStop, so results
     * arriving while the screen is stopped are not received.
     */
    public Audio45622_SetRingtoneReceiver(final Audio45622 activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Neither result needs a UI update here
        if ("com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
