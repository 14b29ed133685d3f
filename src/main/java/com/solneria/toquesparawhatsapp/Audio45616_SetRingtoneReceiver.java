/*
 * Keeps a reference to the Audio45616 activity and compares each incoming action with
 * SetRingtoneService's ringtone-set action, then its error action. Neither match reads extras or
 * changes the activity.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's ringtone-set and error broadcasts, and
 * unregistered in onStop.
 */
public class Audio45616_SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; onReceive does not read it.
	 */
	final Audio45616 activity;

	public Audio45616_SetRingtoneReceiver(Audio45616 activity) {
	    this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    // The literal is on the left, so a null action fails both comparisons without throwing.
	    if (!"com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_SET".equals
	            (action)) {
	        "com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR".equals(action);
	    }
	}
}
