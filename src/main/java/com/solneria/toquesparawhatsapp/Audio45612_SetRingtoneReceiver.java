package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the ringtone service.
 */
public class Audio45612_SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio45612 activity;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            The activity to which to report received events.
	 */
	public Audio45612_SetRingtoneReceiver(Audio45612 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// The success and error broadcasts are both accepted and ignored, so the activity shows no
		// result after asking to set a sound.
		if ("com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
