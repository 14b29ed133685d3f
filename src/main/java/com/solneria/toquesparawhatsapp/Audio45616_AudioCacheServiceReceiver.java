/*
 * Broadcast receiver holding an Audio45616 reference; its onReceive returns without acting on the
 * intent.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio45616_AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio45616 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
