/*
 * Broadcast receiver holding an activity reference; onReceive only reads that reference and takes
 * no action.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio45611_AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio45611 activity;
	
    @Override
    public void onReceive(Context ctxt, Intent i) {
    	Audio45611 activity = this.activity;
	}
}
