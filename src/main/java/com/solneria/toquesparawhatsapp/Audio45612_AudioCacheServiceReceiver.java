/*
 * Broadcast receiver that keeps a reference to the activity and does nothing with any broadcast it
 * receives.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio45612_AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The parent activity.
	 */
	Audio45612 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
