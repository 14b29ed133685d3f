/*
 * Shows a list of sound tracks, plays them through a bound playback service, and lets the user set
 * a track as ringtone, notification or alarm sound, share it, fetch its metadata, or manage its
 * cached download. The playlist is either built at once from resource arrays or, when those arrays
 * need expanding, requested from a playlist manager service, which answers by broadcast to the
 * playlist receiver that installs it. Playback commands go out as intents whose actions the bound
 * service names, and the service reports state, position, now-playing text and errors back through
 * the audio service receiver. onStart binds the service and registers the three receivers, and
 * onStop unbinds, unregisters and saves an expandable playlist. Track info moves from a context
 * menu choice, through a progress dialog whose preparation starts a loader, into fields that
 * survive dialog and configuration changes.
 */
package com.solneria.toquesparawhatsapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio45611 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean debug = true;

	/**
	 * Preference key under which the chosen repeat mode's enum name is kept in the PREFS_NAME
	 * store; setRepeatMode writes it and getRepeatMode reads it.
	 */
	static final String REPEAT_MODE = "REPEAT_MODE";
	private static ThemeHelper theme = new ThemeHelper();

	/**
	 * Shared preferences file for the repeat mode, separate from the activity's own getPreferences
	 * store that holds the list position.
	 */
	private static final String PREFS_NAME = "com.solneria.toquesparawhatsapp.SoundBoardActivity";
	/**
	 * File the playlist manager loads from and saves to; every load, expand and save request
	 * carries it.
	 */
	private static final String PLAYLIST_FILENAME = "Audio45611_playlist.json";
	/**
	 * Id given to each playlist built here, both in onCreate and in expandPlaylist.
	 */
	private static final String PLAYLIST_NAME = "Audio45611/playlist_381324_416246_45611";

	// One day, the maximum age of a stored playlist.
	private static final long PLAYLIST_MAX_AGE = 24L * 60L * 60L * 1000L;
	
	/**
	 * -1 means not yet resolved; onCreate then asks ActionBarUtils for the theme id, which titles
	 * and share text later use.
	 */
	int themeResId = -1;

	/**
	 * Refreshed in onStart from the stored stream type preference.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * Shared by setRepeatMode, which changes its text and shows it again, so quick repeat changes
	 * reuse one toast instead of queueing several.
	 */
	private Toast toast = null;

	/**
	 * Together with bindRequested, keeps onStart and playTrack from calling bindService twice;
	 * onStop unbinds when either is set and then clears both.
	 */
	boolean bound = false;
	private boolean bindRequested = false;
	
	/**
	 * Feature switches for the context menu entries and the share action, all starting true;
	 * onCreateContextMenu adds an entry only when its flag is set, and onContextItemSelected
	 * checks the flag again before acting.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareOptionsEnabled = true;

	boolean currentTimeHidden = false;

	/**
	 * Last text put in the title line, kept so onSaveInstanceState can hand it to the recreated
	 * activity.
	 */
	private String statusText;

	/**
	 * Used by onPrepareDialog to post fallback and error runnables, so they run after dialog
	 * preparation has returned.
	 */
	private final Handler handler = new Handler();

	/**
	 * Item whose metadata is being fetched; onSaveInstanceState saves it as a parcelable so a
	 * recreated activity knows a request was pending.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata loader; onDestroy cancels it and clears this reference.
	 */
	MetadataLoader trackInfoLoader;
	boolean showingTrackInfo;
	/**
	 * View inflated for the track info dialog; onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll position.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Metadata shown by the track info dialog; a null or empty value hides that field's heading,
	 * separator and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * True when the track arrays need the playlist manager to expand them; then the playlist is
	 * loaded from storage, saved in onStop, and reloaded or expanded again in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, the next restoreListState with a service reference may start track 0; onCreate
	 * clears it, and it is cleared again once handled.
	 */
	boolean initialSelectionPending;
	/**
	 * Set by onRetainNonConfigurationInstance so onDestroy and onUserLeaveHint do not stop
	 * playback during a configuration change; onPause clears it.
	 */
	private boolean configurationChanging;
	/**
	 * List view state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh action whose view becomes a spinner while the playlist expands; null before the
	 * options menu exists or when no refresh action is kept.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed, so onCreateOptionsMenu can show it;
	 * also kept across recreation.
	 */
	private boolean progressPending;
	private boolean needRefreshAction;
	/**
	 * Display rotation when the activity was created; onPause compares against it to tell a
	 * rotation from leaving.
	 */
	private int initialRotation = -1;

	/**
	 * Cache update task still running; onStop cancels it.
	 */
	AudioPlayerCacheUpdateTask pendingTask;
	Object pendingRequest;

	AudioService audioService;
	private Audio45611_AudioServiceReceiver audioServiceReceiver;
	private Audio45611_SetRingtoneReceiver setRingtoneReceiver;
	private Audio45611_PlaylistManagerReceiver playlistManagerReceiver;
	
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	private EventDispatcher blinkDispatcher = new EventDispatcher(new BlinkRunnable(this));
	Runnable progressUpdater = new ProgressUpdater(this);

	boolean cacheServiceBound;
	AudioCacheService audioCacheService;

	Playlist playlist;
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView albumImageView;
	/**
	 * Added to list positions to get playlist indices; nothing here assigns it, so it stays 0 and
	 * positions equal indices.
	 */
	private int listOffset;

	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu groups.
	private static final int MENU_SET_RINGTONE = 1;
	private static final int MENU_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_SET_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_GET_TRACK_INFO = 6;
	private static final int MENU_DOWNLOAD = 11;
	private static final int MENU_CACHE = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_ADD_TO_QUEUE = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_UNCACHE = 19;

	/**
	 * Builds the share text for one item: with a title, "title (artist, album, year)" keeping only
	 * the non-empty parts in that order, or the bare title when none exist, then a space and the
	 * URI when the item has one; without a title, just the URI or empty text. For example, title
	 * "Bell", no artist, album "Hits" and no year give "Bell (Hits)". The result is passed through
	 * the listening_to string, and a null item gives that string with empty text.
	 */
	private String describeTrack(AudioItem audioItem) {
		String nowPlaying = "";
		
		if(audioItem != null) {
			String title = audioItem.getTitle();
			
			if((title != null) && (title.length() > 0)) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				
				if(hasArtist || hasAlbum || hasYear) {
					nowPlaying = title + " (";
					if(hasArtist) {
						nowPlaying += artist;
						if(hasAlbum) {
							nowPlaying += ", " + album;
						}
						if(hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if(hasAlbum) {
						nowPlaying += album;
						if(hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if(hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				else {
					nowPlaying = title;
				}
				
				if(audioItem.hasUri()) {
					if(nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			}
			else {
				String uri = audioItem.getUri();
				if((uri != null) && (uri.length() > 0)) {
					nowPlaying = audioItem.getUri();
				}
				else {
					nowPlaying = "";
				}
			}
		}

		return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * Checks in order: external storage mounted, a playlist present, a valid index, a stream that
	 * is not live, and telephony when a ringtone is asked; each failure shows its own toast. Only
	 * when all pass are the item, the playlist folder and the type sent to SetRingtoneService.
	 * Notification and alarm sounds skip the telephony check, so they work on devices without a
	 * phone.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		// check for external storage
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(playlist != null) {
				AudioItem audioItem = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
				if(audioItem != null) {
					if(audioItem.getStreamType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
						if((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored playlist no older than acceptableAge
	 * milliseconds; the answer comes as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
	 * the second leads to expandPlaylist.
	 */
	private void loadPlaylist(long acceptableAge) {
		Intent intent = new Intent("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.action.LOAD", null, this, Audio45611_PlaylistManager.class);
		intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS", acceptableAge);
		startService(intent);
	}

	/**
	 * Attaches the current playlist to the list adapter, creating the adapter on the first call,
	 * then scrolls back to the first visible row and its pixel offset stored by saveListPosition,
	 * using 0 and 0 when nothing is stored.
	 */
	final void restoreListState(ListView listView) {
		if(listView != null) {
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio45611));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
			if(sharedPreferences != null) {
				int listIndex = sharedPreferences.getInt("listIndex", 0);
				int listTop = sharedPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Handled once: track 0 starts when the service is playing, or is buffering a
			// different playlist; either way the flag is then cleared.
			if(initialSelectionPending && (playlist != null) && (audioService != null)) {
				boolean sameAsServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if(audioService.isPlaying() || (audioService.isBuffering() && !sameAsServicePlaylist)) {
					playTrack(0);
				}
				initialSelectionPending = false;
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist, stores its enum name so getRepeatMode and
	 * later launches see it, and shows description in the shared toast unless it is null or empty.
	 * The options menu passes null, so its choices show no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String description) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if(editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if((description != null) && (description.length() > 0)) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(description);
				toast.show();
			}
		}
	}
	
	/**
	 * Keeps the text for state saving and shows it in the title view, finding that view lazily;
	 * playTrack and onStop drop the cached view so the next call looks it up again.
	 */
	final void setStatusText(String status) {
		statusText = status;

		if(trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	// Whether the given URI has a cached file on disk.
	final boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getFilePath(uri)).exists();
	}

	static String formatTime(int ms) {
		return TimeFormatter.format(ms);
	}

	// The time line under the title line; the view is looked up once and kept.
	static void setCurrentTimeText(Audio45611 activity, String text) {
		if(activity.currentTimeView == null) {
			activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
		}
		if(activity.currentTimeView != null) {
			activity.currentTimeView.setText(text);
		}
	}

	// Forgets the item whose track info is being fetched or shown.
	static void clearPendingTrackInfoItem(Audio45611 activity) {
		activity.trackInfoItem = null;
	}

	// Puts the track info dialog's scroll position back to the top.
	static void resetTrackInfoScrollY(Audio45611 activity) {
		activity.trackInfoScrollY = 0;
	}

	// Forgets the finished track info loader.
	static void clearTrackInfoLoader(Audio45611 activity) {
		activity.trackInfoLoader = null;
	}

	/**
	 * Sets the playlist's current index, then, only when the adapter has an item there and a
	 * service reference exists, hands the playlist to the service, sends the play action with the
	 * index, and binds if not yet bound. The adapter is read before the service check, so it must
	 * already be set when this runs.
	 */
	final void playTrack(int index) {
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if((audioItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.updateQueue();
			audioService.setAutoStart(false);
	        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        intent.putExtra("com.solneria.toquesparawhatsapp.extra.TRACK_INDEX", index);
	        startService(intent);
	        // Drops the cached title view so the next setStatusText looks it up again.
	        trackTitleView = null;
	        if(!bound) {
	        	bindRequested = true;
	        	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	        }
		}
	}

	// Brings the given playlist in line with the track the playback service is currently on.
	final void syncServicePlaylist(Playlist newPlaylist) {
		if((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null) {
				// When the service already holds this very object, no index matching is needed and
				// only the source is copied.
				if(servicePlaylist != playlist) {
					// A service playing a different playlist is left untouched, and the new
					// playlist is not installed.
					if(!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentPosition = servicePlaylist.getCurrentIndex();
					// Keeps the service's index while it still points at the service's current
					// item; otherwise the item is looked up in the new playlist, first as an item
					// and then by URI, giving -1 when it is not found or nothing plays.
					if((currentPosition == -1) || (!AudioItem.isSameTrack(servicePlaylist.getItem(currentPosition), audioService.getCurrentItem()))) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if(serviceItem != null) {
							currentPosition = newPlaylist.indexOf(serviceItem);
							if(currentPosition == -1) {
								currentPosition = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else {
							currentPosition = -1;
						}
					}
					// An index of -1 leaves the new playlist's own current index as it was.
					if(newPlaylist.isValidIndex(currentPosition)) {
						newPlaylist.setCurrentIndex(currentPosition);
					}
				}
				newPlaylist.setSource(audioService.getPlaylistSource());
			}
			// Also reached when the service holds no playlist, so the new one is installed without
			// any source or index change.
			audioService.setPlaylist(newPlaylist);
			audioService.updateQueue();
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException, so callers pass only the three supported types.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = null;
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: {
				name = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				name = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
		
		return name;
	}

	/**
	 * Builds a playlist without tracks, using the shared id, manual source and current modes,
	 * places it in the manager's static slot, and asks the manager to fill it from the four track
	 * arrays and save it afterwards; the result comes as PLAYLIST_EXPANDED. If the builder returns
	 * null, the user is told and the list is redrawn from the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio45611_PlaylistManager.class);

		PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
		Playlist newPlaylist = playlistBuilder
			.setId(PLAYLIST_NAME)
			.setSource(PlaylistSource.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if(newPlaylist != null) {
			Audio45611_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILES_RES_ID", R.array.Audio45611_track_files);
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio45611_track_titles);
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio45611_track_descriptions);
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio45611_track_types);
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until hideRefreshProgress runs on PLAYLIST_EXPANDED or
			// ERROR_EXPANDING, or in onStop.
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * Reads the stored enum name with OFF as default, so whenever a preferences object is returned
	 * the result is the stored mode or OFF. The playlist and service fallbacks apply only when no
	 * preferences object is returned. valueOf throws if the stored name matches no constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(sharedPreferences != null) {
			repeatMode = RepeatMode.valueOf(sharedPreferences.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if(repeatMode == null) {
			if(playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if(audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;				
			}
		}
		return repeatMode;
	}

	/**
	 * Yields SEQUENTIAL; callers pass the result to the builder and to each playlist that is
	 * loaded or expanded.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if(shuffleMode == null) {
			if(playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			}
			else if(audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = ShuffleMode.SEQUENTIAL;				
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Stores the first visible row and its top offset in pixels in the activity's private
	 * preferences, for restoreListState to read back; with no child views the offset is 0.
	 */
	private void saveListPosition() {
    	int listIndex = getListView().getFirstVisiblePosition();
    	View view = getListView().getChildAt(0);
    	int listTop = (view == null ? 0 : view.getTop());
		SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
		if(sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if(editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when a service reference exists and its playlist matches this one; the receivers
	 * and the prev and next buttons use it to choose between commanding the service and moving the
	 * local playlist.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * Stays true when no telephony manager is returned, so only a reported PHONE_TYPE_NONE turns
	 * off the ringtone option.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		// just to be safe verify that the phone stack exists
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager != null) {
			if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}
		return hasTelephony;
	}
	
	/**
	 * While the service is active, uses its now-playing text unless that is empty or equals the
	 * no_track string, then appends the current item's URI; otherwise describes the playlist's
	 * current item. Empty text falls back to the default title. The result is a plain-text
	 * ACTION_SEND intent, used by both the share action provider and the share menu item.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		
		if((audioService != null) && (audioService.isActive())) {
			String notificationText = audioService.getNowPlayingText();
			if((notificationText != null) && (notificationText.length() > 0)) {
				if(!notificationText.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to, notificationText);				
				}
			}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if((audioItem != null) && audioItem.hasUri()) {
				if(nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUri();
			}
		}
		else if((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			nowPlaying = describeTrack(playlist.getCurrentItem());
		}
		
		if(nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarUtils.getDefaultTitle(this, themeResId));
		}
			
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");					
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return intent;
	}

    /**
     * Swaps the refresh item's view for an indeterminate spinner when the item exists.
     */
    private void showRefreshProgress() {
    	if(refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressPending = false;
    	}
    	else {
    		// The menu isn't ready yet; show the progress once it is.
    		progressPending = true;
    	}
	}
	
	/**
	 * Restores the refresh item's normal view and clears any deferred spinner request.
	 */
	final void hideRefreshProgress() {
    	if(refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);	           
    	}
		progressPending = false;
	}
	
	/**
	 * Puts the playlist in the manager's static slot before starting the service, since the intent
	 * carries only the file name; the manager writes the playlist to PLAYLIST_FILENAME.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.action.SAVE", null, this, Audio45611_PlaylistManager.class);
		intent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio45611_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();
			if(id == R.id.play) {
				if(audioService != null) {
					// Play hands the current playlist to the service and starts at its current
					// index, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.updateQueue();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.solneria.toquesparawhatsapp.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.solneria.toquesparawhatsapp.extra.PLAYER_TYPE", 1);
					startService(intent);
				}
			}
			else if(id == R.id.pause) {
				if(audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if(id == R.id.stop) {
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if(id == R.id.prev) {
				// Prev and next command the service when it plays this playlist; otherwise they
				// only move the local current index and redraw the list so the highlighted row
				// follows.
				if(isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if(playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.next) {
				if(isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if(playlist != null) {
					playlist.next(AdvanceTrigger.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.indicator_shuffle_box) {
				if(getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				}
				else {
					ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			}
			else if(id == R.id.indicator_repeat_box) {
				// Each tap moves repeat from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with
				// a toast naming the new mode.
				RepeatMode repeatMode = getRepeatMode();
				switch(repeatMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		int itemId = item.getItemId();
		if(itemId != -1) {
			
			// Index of the selected item within the playlist.
			int index = listOffset + itemId;
			
			switch (item.getGroupId()) {
				case MENU_SET_RINGTONE: {
					if(ringtoneMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					processed = true;
					break;
				}
				case MENU_SET_NOTIFICATION_SOUND: {
					if(notificationMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					processed = true;
					break;
				}
				case MENU_SET_ALARM_SOUND: {
					if(alarmMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					processed = true;
					break;
				}
				case MENU_SHARE: {
					if(shareMenuEnabled) {
						Intent intent = null;
						if(playlist != null) { 
							AudioItem audioItem = playlist.getItem(index);
							if(audioItem != null) {
								String nowPlaying = describeTrack(audioItem);
								
								if(nowPlaying.length() == 0) {
									nowPlaying = getString(R.string.listening_to, ActionBarUtils.getDefaultTitle(this, themeResId));
								}
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");					
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if(intent != null) {
							startActivity(intent);
						}
					}
					processed = true;
					break;
				}
				// Remembers the item and opens the progress dialog; onPrepareDialog then starts
				// the matching loader.
				case MENU_GET_TRACK_INFO: {
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null) {
							trackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					processed = true;
					break;
				}
				// Live and non-cacheable items are skipped; a bound cache service is called
				// directly, otherwise the cache service is started with a download intent.
				case MENU_DOWNLOAD: {
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// download with autoplay option enabled.
						if((audioItem != null) && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
							if(audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.solneria.toquesparawhatsapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					processed = true;
					break;
				}
				case MENU_CACHE: {
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// download without autoplay.
						if((audioItem != null) && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
							if(audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.solneria.toquesparawhatsapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
					processed = true;
					break;
				}
				// Cancelling needs the bound cache service; without it nothing happens.
				case MENU_CANCEL_DOWNLOAD: {
					if((playlist != null) && (audioCacheService != null)) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					processed = true;
					break;
				}
				case MENU_PLAY: {
					playTrack(index);
					processed = true;
					break;
				}
				case MENU_ADD_TO_QUEUE: {
					playTrack(index);
					processed = true;
					break;
				}
				// Pause and stop act only on the item the service is currently playing from this
				// same playlist.
				case MENU_PAUSE: {
					if((audioService != null) && (playlist != null)) {
						if((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
							audioService.updateQueue();
							audioService.setAutoStart(false);
					        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					        startService(intent);
						}
					}
					processed = true;
					break;
				}
				case MENU_STOP: {
					if((audioService != null) && (playlist != null)) {
						if((playlist.isSameAs(audioService.getPlaylist()) && (playlist.isCurrentIndex(index)))) {
							audioService.updateQueue();
							audioService.setAutoStart(false);
					        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					        startService(intent);
						}
					}
					processed = true;
					break;
				}
				// Resets the file's saved progress to 0. When the service plays this playlist, its
				// position is reset too. The list is redrawn only when something changed.
				case MENU_REWIND: {
					if((audioService != null) && (playlist != null)) {
						boolean changed = false;
						if((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
							audioService.updateQueue();
							audioService.setAutoStart(false);
							audioService.resetPosition();
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							changed = true;
						}
						else if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							changed = true;
						}

						if(changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					processed = true;
					break;
				}
				// Deletes the cached file, through the bound service or, when unbound, with a
				// DELETE intent.
				case MENU_UNCACHE: {
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null) {
							if(audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							}
							else {
								Intent intent = new Intent("com.solneria.toquesparawhatsapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					processed = true;
					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
		}
		else {
			processed = super.onContextItemSelected(item);
		}

		return processed;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
    	if(themeResId == -1) {
    		themeResId = ActionBarUtils.getThemeId(this);
    	}
        
    	ActionBar actionBar = getSupportActionBar();
    	if(actionBar != null) {
    		ActionBarUtils.applyStyle(actionBar, false, theme.getStyle(this, "classic"));
    		ActionBarUtils.applyTitle(this, actionBar, themeResId);
    	}

		ListView listView = getListView();
        registerForContextMenu(listView);
        
		boolean isShowingTrackInfo = false;
		if(savedInstanceState != null) {
			// isShowingTrackInfo also counts a pending metadata request, so the load below treats
			// both cases the same.
			showingTrackInfo = isShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	isShowingTrackInfo = isShowingTrackInfo || (trackInfoItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	if(statusText != null) {
            	setStatusText(statusText);        		
        	}
        	progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		initialSelectionPending = false;
		if(!Audio45611_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio45611_track_types, R.array.Audio45611_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				// Accept any stored playlist while track info is being shown or fetched.
				if(!(showingTrackInfo || isShowingTrackInfo)) {
					loadPlaylist(PLAYLIST_MAX_AGE);
				}
				else {
					loadPlaylist(0L);					
				}
			}
			else {
				PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
				playlist = playlistBuilder
					.setId(PLAYLIST_NAME)
					.setTracks(this, R.array.Audio45611_track_files, R.array.Audio45611_track_titles, R.array.Audio45611_track_descriptions, R.array.Audio45611_track_types)
					.setSource(PlaylistSource.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				
				restoreListState(listView);
			}
		}
		else {
			// Only a fresh start recomputes expandability; a recreated activity keeps the flags
			// restored above.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio45611_track_types, R.array.Audio45611_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Audio45611_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout container = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, container);
		
		ScreenHelper.apply(this);
		
		// The rotation at creation is kept for onPause's check between rotating and leaving.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();	
		if(display != null) {
			initialRotation = display.getRotation();
		}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
    	super.onCreateContextMenu(menu, view, info);
    	AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) info;
    	int index = adapterContextMenuInfo.position + listOffset;
    	if((playlist != null) && playlist.isValidIndex(index)) {
    		AudioItem audioItem = playlist.getItem(index);
	    	if(audioItem != null) {
	            menu.setHeaderTitle(audioItem.getTitle());
	        }
	        else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	        if(ringtoneMenuEnabled && hasTelephony()) {
	        	menu.add(MENU_SET_RINGTONE, adapterContextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_ringtone);
	        }
	        if(notificationMenuEnabled) {
	        	menu.add(MENU_SET_NOTIFICATION_SOUND, adapterContextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_notification_sound);        	
	        }
	        if(alarmMenuEnabled) {
	        	menu.add(MENU_SET_ALARM_SOUND, adapterContextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);        	
	        }
	        if(shareMenuEnabled) {
	        	menu.add(MENU_SHARE, adapterContextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_share);        	
	        }
    	}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if(id == DIALOG_ABOUT) {
        	return AboutDialogs.createAboutDialog(this);
        }
        else if(id == DIALOG_TRACK_INFO) {
            LayoutInflater factory = LayoutInflater.from(this);
		    trackInfoView = factory.inflate(R.layout.audio_track_info, null);

	        return new AlertDialog.Builder(this)
		        .setTitle(R.string.track_info_dialog_title)
		        .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new AudioPlayerDismissListener(this))
	            .setOnCancelListener(new AudioPlayerCancelListener(this))
	            .create();
    	}
        else if(id == DIALOG_GETTING_TRACK_INFO) {
        	ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new AudioPlayerLoadCancelListener(this));
            return pd;
        }

        return super.onCreateDialog(id);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.soundboard_list_options_menu, menu);

        if(shareOptionsEnabled) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if(shareMenu != null) {
		        ShareActionProvider provider = (ShareActionProvider) shareMenu.getActionProvider();
		        if(provider != null) {
		           	provider.setShareHistoryFileName("share_history.xml");					
		           	provider.setShareIntent(createShareIntent());
		        }	
            }
        }
        else {
			menu.removeItem(R.id.share);        	
        }

        inflater.inflate(R.menu.default_options_menu, menu);
		
        if(needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if(progressPending) {
        		showRefreshProgress();
        	}
        }
        else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();

		if((audioService != null) && (!configurationChanging) && audioService.isActive()) {
	        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        startService(intent);
		}
		
		if(trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		
		audioService = null;

		if(albumImageView != null) {
			albumImageView.setImageDrawable(null);
			albumImageView.setBackgroundDrawable(null);
			albumImageView = null;
		}
	}
    
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = listOffset + position;
		if(index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		
		switch(item.getItemId()) {
			case R.id.stop: {
				if(audioService != null) {
			        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(intent);
				}
				processed = true;
				break;
			}
			case R.id.refresh: {
				// The position is saved first so restoreListState can return to it after
				// expansion.
				saveListPosition();
				expandPlaylist();
				processed = true;
				break;
			}
			case R.id.share: {
		        startActivity(createShareIntent());
	        	processed = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.shuffle_mode_off: {
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.repeat_mode_off: {
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if(playlist != null) {
					AudioService service = audioService;
				}
				// The no_current_track toast is shown for this item whether or not a playlist
				// exists.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
			}
		}
		
		if(!processed) {
			if(ActionBarUtils.handleMenuItem(this, item)) {
				processed = true;
			} else {
				processed = super.onOptionsItemSelected(item);
			}
		}
		
		return processed;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
		
		// Stop playback when leaving, but not when only the screen rotates.
		if((audioService != null) && audioService.isActive()) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();	
			if(display != null)  {
				int rotation = display.getRotation();
				if(initialRotation == rotation) {
			        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(intent);
				}
			}
		}
	
		saveListPosition();
		
		// Cleared here so a later real exit is not taken for a configuration change.
		configurationChanging = false;
	}

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
		if(id == DIALOG_TRACK_INFO) {
			if(showingTrackInfo && (trackInfoView != null)) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(title != null) {
					if((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
						title.setText(getString(R.string.track_has_no_title));
					}
					else {
						title.setText(trackInfoTitle);
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if(artist != null) {
						artist.setVisibility(View.GONE);
					}
				}
				else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if(album != null) {
						album.setVisibility(View.GONE);
					}
				}
				else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if(album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if(year != null) {
						year.setVisibility(View.GONE);
					}
				}
				else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if(year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if(shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}
				else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if(description != null) {
						description.setVisibility(View.GONE);
					}
				}
				else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);

						// Restore the saved scroll position.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// Posting waits until the view has been laid out before scrolling to
							// trackInfoScrollY.
							scrollView.post(new AudioPlayerScrollRunnable(this, scrollView));
						}
					}
				}
			}
		}
		else if(id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = trackInfoItem;
			if(audioItem != null) {
				// Live streams use the remote loader, assets are opened from the playlist's
				// folder, and other items use the stream loader.
				if(audioItem.getStreamType().isLive()) {
					MetadataDialogListener listener = new MetadataDialogListener(this, audioItem);
					RemoteTrackLoader task = new RemoteTrackLoader(listener);
					trackInfoLoader = task;
					task.execute(new String[] { audioItem.getUri() });
				}
				else {
					TrackInfoListener listener = new MetadataResultListener(this, audioItem);
					if(audioItem.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoLoader = task;
						try {
							String uri = audioItem.getUri();
				    		String folder = (playlist != null) ? playlist.getFolder() : null;
				    		// Folder "sounds" and URI "a.mp3" give "sounds/a.mp3". A null or empty
				    		// folder, or a playlist still loading, leaves the URI as it is.
				    		String path = ((folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri);
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch(IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;
							if(handler != null) {
								handler.post(new FallbackDialogRunnable(this, audioItem));
							}
						}
					}
					else {
						StreamTrackLoader task = new StreamTrackLoader(listener);
						trackInfoLoader = task;
						task.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else {
				// With no pending item the error runnable is posted instead of starting a loader.
				if(handler != null) {
					handler.post(new AudioPlayerTrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.repeat_mode);
		if(menuItem != null) {
			SubMenu submenu = menuItem.getSubMenu();
			if(submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				
				int id;
				switch(repeatMode) {
					case ONE_TRACK: {
						id = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
						id = R.id.repeat_mode_all;
						break;
					}
					case OFF:
					default: {
						id = R.id.repeat_mode_off;
						break;
					}
				}
				menuItem = submenu.findItem(id);
				if(menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio45611_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list view once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
		if(trackInfoItem != null) {
	    	outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);

    	ActionBarUtils.refreshDisplayOptions(getSupportActionBar(), themeResId);
	    
		playerType = PodcastPreferences.getStreamType(this);

        if(!bound && !bindRequested) {
	        bindRequested = true;
	        Intent service = new Intent("com.solneria.toquesparawhatsapp.soundboard.action.START", null, this, SoundboardService.class);
	        service.putExtra("com.solneria.toquesparawhatsapp.extra.PLAYER_TYPE", 1);
			bindService(service, audioServiceConnection, BIND_AUTO_CREATE);
		}
        
    	if(audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.solneria.toquesparawhatsapp.broadcast.STATE_CHANGED");
    	    filter.addAction("com.solneria.toquesparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
    	    filter.addAction("com.solneria.toquesparawhatsapp.broadcast.POSITION_CHANGED");
    	    filter.addAction("com.solneria.toquesparawhatsapp.broadcast.TRACK_CHANGED");
    	    filter.addAction("com.solneria.toquesparawhatsapp.broadcast.ERROR");
    	    filter.addCategory(Intent.CATEGORY_DEFAULT);
    	    audioServiceReceiver = new Audio45611_AudioServiceReceiver(this);
    		if(audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
    	}
    	if(setRingtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_SET");
    	    filter.addAction("com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR");
    	    filter.addCategory(Intent.CATEGORY_DEFAULT);
    	    setRingtoneReceiver = new Audio45611_SetRingtoneReceiver(this);
    		if(setRingtoneReceiver != null) {
    			registerReceiver(setRingtoneReceiver, filter);
    		}
    	}
    	if(playlistManagerReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.broadcast.PLAYLIST_LOADED");
    	    filter.addAction("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    	    filter.addAction("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.broadcast.PLAYLIST_SAVED");
    	    filter.addAction("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    	    filter.addAction("com.solneria.toquesparawhatsapp.Audio45611.PlaylistManager.broadcast.ERROR");
    	    filter.addCategory(Intent.CATEGORY_DEFAULT);
    	    playlistManagerReceiver = new Audio45611_PlaylistManagerReceiver(this);
    		if(playlistManagerReceiver != null) {
    			registerReceiver(playlistManagerReceiver, filter);
    		}
    	}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if(playlistExpandable && (!Audio45611_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		
		if(pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

        if(bound || bindRequested) {
        	unbindService(audioServiceConnection);
        	bound = false;
        	bindRequested = false;
        }

	    if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
	    }
	    if(setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
	    }
	    if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
	    }

		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		if((audioService != null) && (!configurationChanging) && audioService.isActive()) {
	        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		}
	}
}
