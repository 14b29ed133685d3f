/*
 * Relays playback service broadcasts to the activity, but only while the service plays the
 * activity's own playlist, so events about any other playlist are ignored. A state change redraws
 * the list, a position change moves the seek bar and the current time text, and now-playing text
 * and error messages go to the title line. Track changes do nothing here.
 */
package com.solneria.toquesparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Audio45611_AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio45611 activity;
	
	public Audio45611_AudioServiceReceiver(Audio45611 activity) {
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context ctxt, Intent i) {
		String intentAction = i.getAction();
		
		if(activity.isPlayingPlaylist()) {
			if("com.solneria.toquesparawhatsapp.broadcast.STATE_CHANGED".equals(intentAction)) {
    			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
    			if (adapter != null) {
    				adapter.notifyDataSetChanged();
    			}
			}
			else if("com.solneria.toquesparawhatsapp.broadcast.POSITION_CHANGED".equals(intentAction)) {
				if(activity.seekBar != null) {
					// The position defaults to 0 when the extra is missing; nothing updates while
					// seekBar is null, and onStop sets it to null.
					int seekPosition = i.getIntExtra("com.solneria.toquesparawhatsapp.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					String time = TimeFormatter.format(seekPosition);
					if(activity.currentTimeView == null) {
						activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
					}
					if(activity.currentTimeView != null) {
						activity.currentTimeView.setText(time);
					}
				}
			}
			else if("com.solneria.toquesparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
				activity.setStatusText(activity.audioService.getNowPlayingText());
			}
			else if("com.solneria.toquesparawhatsapp.broadcast.TRACK_CHANGED".equals(intentAction)) {
			}
			else if("com.solneria.toquesparawhatsapp.broadcast.ERROR".equals(intentAction)) {
				String errorMsg = i.getStringExtra("com.solneria.toquesparawhatsapp.extra.ERROR_MESSAGE");
				if(errorMsg != null) {
					activity.setStatusText(errorMsg);
				}
			}
		}
    }
}
