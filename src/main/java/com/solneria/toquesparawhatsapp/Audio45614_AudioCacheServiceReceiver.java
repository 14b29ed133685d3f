/*
 * Reacts to any broadcast by calling Audio45614.updateCacheStatus, without reading the intent's
 * action or extras.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Audio45614_AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio45614 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio45614.updateCacheStatus();
	}
}
