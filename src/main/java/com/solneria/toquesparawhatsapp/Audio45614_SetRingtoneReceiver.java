/*
 * Receives the result broadcasts of SetRingtoneService for Audio45614. onReceive compares the
 * action against the set and error actions, but shows nothing and changes no state in either case.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from SetRingtoneService.
 */
public class Audio45614_SetRingtoneReceiver extends BroadcastReceiver {
	final Audio45614 activity;

	public Audio45614_SetRingtoneReceiver(Audio45614 activity) {
		super();
		this.activity = activity;
	}

	/** Handle ringtone service notifications. */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR".equals(action);
		}
	}
}
