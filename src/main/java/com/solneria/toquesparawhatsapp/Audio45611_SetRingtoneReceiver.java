/*
 * Keeps the Audio45611 screen it was built for and reads the action of each broadcast it gets;
 * neither the RINGTONE_SET nor the ERROR case reads or changes the activity.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts and
 * unregistered in onStop.
 */
public class Audio45611_SetRingtoneReceiver extends BroadcastReceiver {
	
	/**
	 * Final, so each receiver stays bound to the one activity passed to its constructor.
	 */
	final Audio45611 activity;
	
	public Audio45611_SetRingtoneReceiver(Audio45611 activity) {
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context ctxt, Intent i) {
		String intentAction = i.getAction();
		if(!"com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
			"com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR".equals(intentAction);
		}
    }
}
