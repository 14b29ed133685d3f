/*
 * Shows a fixed soundboard playlist defined by resource arrays and lets the user play, pause, stop
 * and step through tracks, set a track as ringtone, notification or alarm sound, share it, and
 * manage its cached copy. The playlist is either built directly from the arrays or requested from
 * Audio45612_PlaylistManager by LOAD, EXPAND and SAVE intents, and the result arrives as a
 * broadcast and is read from that manager's static current playlist. Playback commands go to the
 * bound audio service as intents carrying the service's own action strings. onStart binds the
 * service and registers three receivers, and onStop releases them, so every callback from them
 * happens between those two calls. Repeat mode is stored in shared preferences, and the list
 * scroll position is stored in the activity's preferences and restored whenever the list is
 * refreshed.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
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

/**
 * This activity displays a playlist and allows the user to control playback.
 */
public class Audio45612 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; the
	 * two track-info ids are package-visible for use outside this class.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_PREPARE_TRACK_INFO = 3;

	/**
	 * Group ids for context menu entries; the group picks the action in onContextItemSelected,
	 * while the item id carries the list row.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_CACHE_PLAY = 11;
	private static final int MENU_GROUP_CACHE = 12;
	private static final int MENU_GROUP_CACHE_STOP = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_PLAY_CACHED = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_CLEAR_CACHE = 18;
	private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;

	private static boolean debugMode = true;
	/**
	 * Shared by all instances; onCreate uses it to resolve the "classic" action bar style.
	 */
	private static ThemeHelper themeResolver = new ThemeHelper();
	/**
	 * Cancelled and cleared in onStop if set.
	 */
	private AudioPlaylistCacheUpdateTask pendingTask;
	/**
	 * Inflated once in onCreateDialog for DIALOG_TRACK_INFO; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset from it.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog, saved and restored across restarts so the dialog
	 * reopens at the same place.
	 */
	int trackInfoScrollY;
	/**
	 * Track info values shown by DIALOG_TRACK_INFO; each is saved in onSaveInstanceState and read
	 * back in onCreate, and a null or empty value hides that section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; saved under "GettingTrackInfo" and read by onPrepareDialog
	 * for DIALOG_PREPARE_TRACK_INFO.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running track info loader; onDestroy cancels it.
	 */
	MetadataLoader loadTask;
	/**
	 * Set when the resource arrays need expansion by the playlist manager; it decides how onCreate
	 * gets the playlist, whether onRestart reloads it and whether onStop saves it.
	 */
	private boolean playlistIsExpandable;
	/**
	 * When set, the next refreshList may start track 0 and then clears it; onCreate sets it false.
	 */
	boolean startPlaybackOnLoad;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause; while set, onDestroy and
	 * onUserLeaveHint leave playback running.
	 */
	private boolean retainingInstance;
	/**
	 * ListView state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable savedListState;
	/**
	 * Refresh menu item, null until onCreateOptionsMenu runs or when refresh is not offered.
	 */
	private MenuItem refreshMenuItem = null;
	/**
	 * Records that the refresh spinner was asked for before the menu existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh item; saved across restarts.
	 */
	private boolean refreshAvailable;
	boolean showingTrackInfo;
	/**
	 * Added to list row positions to get playlist indices; with its value 0, row 3 maps to
	 * playlist index 3.
	 */
	private int listOffset = 0;
	/**
	 * Stays null until it is built in onCreate or arrives from the playlist manager, so code here
	 * checks it before use.
	 */
	Playlist playlist = null;
	PlaylistLoader currentLoader;
	/**
	 * Read by Audio45612_AudioServiceReceiver for position updates; onStop clears seekBar.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	/**
	 * Last text shown as the track title, saved under "StatusText" and shown again in onCreate.
	 */
	private String statusText;
	/**
	 * Null while no service is available; code here checks it before use, and onDestroy clears it.
	 */
	AudioService audioService = null;
	private Audio45612_AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	/**
	 * When null, cache actions fall back to starting AudioCacheService with an intent instead of
	 * calling it directly.
	 */
	AudioCacheService audioCacheService = null;
	private Audio45612_SetRingtoneReceiver setRingtoneReceiver;
	private Audio45612_PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 means not yet resolved; onCreate resolves it once.
	 */
	int themeId = -1;
	/**
	 * Reread from preferences in each onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * One toast is reused so that quick repeat-mode changes replace the text instead of queueing
	 * several messages.
	 */
	private Toast toast = null;
	/**
	 * bindRequested is set before bindService so onStart and playTrack do not bind twice; onStop
	 * unbinds when either flag is set and clears both.
	 */
	boolean isServiceBound = false;
	private boolean bindRequested = false;
	// Which context menu entries and actions are offered.
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	boolean currentTimeHidden = false;
	/**
	 * Posts track info results from onPrepareDialog to the main thread so they run after the
	 * current dialog call returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Screen rotation recorded in onCreate; onPause compares against it to tell a rotation from
	 * leaving the screen.
	 */
	private int lastRotation = -1;

	/**
	 * Connection objects built with this activity; the same audioServiceConnection is used for
	 * binding in onStart and playTrack and for unbinding in onStop.
	 */
	private ServiceConnection audioServiceConnection = new AudioPlaylistServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new AudioPlaylistCacheConnection(this);
	private EventDispatcher blinkDispatcher = new EventDispatcher(new AudioPlaylistBlinkRunnable(this));

	Runnable refreshRunnable = new AudioPlaylistProgressRunnable(this);

	/**
	 * Builds a string describing the given track.
	 * 
	 * @param audioItem
	 *            The track to describe. May be null.
	 */
	private String describeTrack(AudioItem audioItem) {
		// Example: title "Song", album "A", no artist, year "1999" and a URI "u" give listening_to
		// with "Song (A, 1999) u"; with no title the URI alone is used, without album, artist or
		// year; a null item gives listening_to with an empty string.
		String statusText = "";
		String trackTitle = "";

		if (audioItem != null) {
			trackTitle = audioItem.getTitle();

			if ((trackTitle == null) || (trackTitle.length() <= 0)) {
				// No track title; fall back to the track's URI.
				trackTitle = audioItem.getUri();

				if ((trackTitle == null) || (trackTitle.length() <= 0))
					trackTitle = "";
				else
					trackTitle = audioItem.getUri();
			} else {
				boolean hasAlbumTitle = false;
				boolean hasAlbumArtist = false;
				boolean hasYear = false;

				// Build a string of the track title followed by the album
				// and/or artist and/or year.
				String albumTitle = audioItem.getAlbum();
				String albumArtist = audioItem.getArtist();
				String year = audioItem.getYear();

				if ((albumTitle != null) && (albumTitle.length() > 0))
					hasAlbumTitle = true;
				if ((albumArtist != null) && (albumArtist.length() > 0))
					hasAlbumArtist = true;
				if ((year != null) && (year.length() > 0))
					hasYear = true;

				// If we have any additional info, append to the track title 
				// in parentheses.
				if (hasAlbumTitle || hasAlbumArtist || hasYear) {
					trackTitle += " (";
					if (hasAlbumTitle) {
						trackTitle += albumTitle;
						if (hasAlbumArtist)
							trackTitle += ", " + albumArtist;
						if (hasYear)
							trackTitle += ", " + year;
					} else if (hasAlbumArtist) {
						trackTitle += albumArtist;
						if (hasYear)
							trackTitle += ", " + year;
					} else if (hasYear)
						trackTitle += year;
					trackTitle += ")";
				}
				// The URI is added only in the branch that has a title, so it never appears twice.
				if (audioItem.hasUri())
					trackTitle = trackTitle + " " + audioItem.getUri();
			}
		}
		statusText = getString(R.string.listening_to, trackTitle);

		return statusText;
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the index is
	 * valid, that the item is not a live stream, and for ringtones that the device has a phone
	 * radio; each failure shows a toast. On success SetRingtoneService gets the item, the playlist
	 * folder and the sound type, and its outcome is broadcast to Audio45612_SetRingtoneReceiver.
	 * soundType must be one of the three RingtoneManager types that getSoundTypeName accepts, or
	 * that method throws.
	 */
	private void setTrackAsSound(int position, int soundType) {
		// Make sure external storage is ready.
		String externalStorageState = Environment.getExternalStorageState();

		if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			// Unable to write to external storage
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null) {
			AudioItem audioItem = null;

			// An index outside the playlist leaves audioItem null, which leads to the
			// could-not-get-item toast.
			if (playlist.isValidIndex(position))
				audioItem = playlist.getItem(position);

			if (audioItem != null) {
				if (audioItem.getStreamType().isLive()) {
					// Can't set a live stream as a sound.
					Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream,
									getSoundTypeName(soundType)),
							Toast.LENGTH_LONG).show();
				} else if (!hasPhoneRadio() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
					// Devices without a phone radio have no ringtone to set.
					Toast.makeText(
							this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					// Hand the item to the ringtone service.
					Intent serviceIntent = new Intent(this, SetRingtoneService.class);

					serviceIntent.putExtra(
							"com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_ITEM", audioItem);
					serviceIntent.putExtra(
							"com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					serviceIntent.putExtra("com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_TYPE",
							soundType);
					startService(serviceIntent);
				}
			} else {
				// Unable to get the corresponding AudioItem for the
				// list item that was clicked.
				Toast.makeText(
						this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// No playlist.
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist if it is no older than
	 * maxAgeMillis; the answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
	 * makes the receiver call expandPlaylist. onCreate passes 0 while track info is being
	 * restored.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent serviceIntent = new Intent(
				"com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.action.LOAD",
				null, Audio45612.this,
				Audio45612_PlaylistManager.class);

		serviceIntent
				.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME",
						"Audio45612_playlist.json");
		serviceIntent
				.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMillis);
		startService(serviceIntent);
	}

	/**
	 * Creates the adapter on the first call and only swaps its playlist afterwards, so the adapter
	 * keeps its identity across reloads. It then restores the scroll position written by
	 * saveListPosition and may start playback.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio45612));
			else {
				PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());

				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// Restore the previous scroll position in the list. 
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);

			if (preferences != null) {
				int savedIndex = preferences.getInt("listIndex", 0);
				int savedTop = preferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(savedIndex, savedTop);
			}

			// Auto-start needs both a playlist and a service; if either is missing the flag is
			// left set for a later call.
			if (startPlaybackOnLoad && (playlist != null) && (audioService != null)) {
				boolean serviceHasCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());

				// Starts track 0 when the service is stopped, or paused on a different playlist; a
				// pause on this playlist is left alone.
				if (audioService.isStopped()
						|| (audioService.isPaused() && (!serviceHasCurrentPlaylist))) {
					playTrack(0);
				}
				// Cleared after one check so a later refresh does not start playback again.
				startPlaybackOnLoad = false;
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist, then stores its name under "REPEAT_MODE",
	 * where getRepeatMode reads it back. A null or empty message, as the options menu passes,
	 * changes the mode without a toast.
	 */
	private void setRepeatMode(RepeatMode mode, String playbackMessage) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);

		// The same preferences file and key are read by getRepeatMode, so both must change
		// together.
		SharedPreferences preferences = getSharedPreferences(
				"com.solneria.toquesparawhatsapp.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((playbackMessage != null) && (playbackMessage.length() > 0)) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(playbackMessage);
				toast.show();
			}
		}
	}

	void setTrackTitle(String text) {
		statusText = text;
		// The view is looked up lazily; playTrack and onStop clear trackTitleView so the next call
		// finds the current view again.
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Returns whether the given URI has a file in the audio cache.
	 */
	boolean isCached(String uri) {
		// The null and empty checks come first so getFilePath is only called with a real URI.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The time line under the title line; the view is looked up once and cached.
	 */
	void updateTimeText(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * Delegates to TimeFormatter; the service receiver calls TimeFormatter directly for the same
	 * text.
	 */
	static String formatTime(int ms) {
		return TimeFormatter.format(ms);
	}

	/** Forgets the item whose track info is being fetched or shown. */
	static void clearPendingTrackInfoItem(Audio45612 activity) {
		activity.trackInfoItem = null;
	}

	/** Puts the track info dialog's scroll position back to the top. */
	static void resetTrackInfoScrollY(Audio45612 activity) {
		activity.trackInfoScrollY = 0;
	}

	/** Forgets the finished track info loader. */
	static void clearTrackInfoLoader(Audio45612 activity) {
		activity.loadTask = null;
	}

	/**
	 * Moves the playlist's current index, hands the whole playlist to the service and sends its
	 * play action with TRACK_INDEX set to position. If the activity is not bound yet, it binds
	 * with the same intent. The item is read from the list adapter, so refreshList must have
	 * installed one. With no service only the playlist index changes.
	 */
	final void playTrack(final int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);

		AudioItem listAudioItem = (AudioItem) getListAdapter().getItem(position);

		if (listAudioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updateQueue();
				audioService.setAutoStart(false);
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
						Audio45612.this, audioService.getClass());
				serviceIntent.putExtra(
						"com.solneria.toquesparawhatsapp.extra.TRACK_INDEX", position);
				startService(serviceIntent);
				trackTitleView = null;
				// bindRequested is set first so onStart does not issue a second bind before the
				// connection reports back.
				if (!isServiceBound) {
					bindRequested = true;
					bindService(serviceIntent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the current
	 * playback position when the service is playing another version of it.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// When the service is on another version of this playlist, its position carries over.
		// Example: the service plays "b.mp3" at index 2 and the new version holds it at index 4;
		// the index check fails, indexOf finds 4 and the new playlist starts at 4. A service
		// holding a different playlist is left unchanged, and the method returns before
		// setPlaylist.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();

			if (currentPlaylist != null) {

				// When the service holds the activity's own playlist object, no index search is
				// needed.
				if (currentPlaylist != playlist) {
					if (!currentPlaylist.isSameAs(newPlaylist))
						return;
					// Make sure we don't lose the current playback
					// position when replacing the old version of
					// the current playlist with the new version.
					int trackIndex = currentPlaylist.getCurrentIndex();

					// -1 means the old playlist had no current track; a mismatch means the index
					// moved away from what the service is playing.
					if (trackIndex == -1 || (!AudioItem.isSameTrack(
							currentPlaylist.getItem(trackIndex),
							audioService.getCurrentItem()))) {
						AudioItem currentTrack = audioService.getCurrentItem();

						if (currentTrack != null) {
							// Matching by item is tried first, then by URI, for when the new
							// version holds a different item object for the same file.
							trackIndex = newPlaylist.indexOf(currentTrack);
							// Not found by item; try to find it by URI.
							if (trackIndex == -1)
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
						} else {
							trackIndex = -1;
						}
					}
					// -1 or an out-of-range index leaves the new playlist's own current index as
					// it was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes over the service's playlist source so the service keeps
				// treating it the same way.
				newPlaylist.setSource(audioService.getPlaylistSource());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updateQueue();
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName = "";

		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return soundTypeName;
	}

	/**
	 * Builds an empty playlist with this screen's id, modes and owner, stores it as the manager's
	 * current playlist, then asks the manager to fill it from the four resource arrays and save
	 * it. The spinner started here is hidden when PLAYLIST_EXPANDED or an ERROR_EXPANDING status
	 * arrives. If the build returns null, a toast is shown and the list is redrawn from the
	 * existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent serviceIntent = new Intent(
				"com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio45612_PlaylistManager.class);
		// This local shadows the field; the activity's playlist changes only when the expanded
		// result is broadcast.
		Playlist playlist = new PlaylistBuilder(this)
		.setId("Audio45612/playlist_381324_416246_45612")
		.setSource(PlaylistSource.MANUAL)
		.setShuffleMode(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();

		if (playlist != null) {
			// The intent carries only resource ids and a file name, so the playlist must be stored
			// in the manager before the service starts.
			Audio45612_PlaylistManager.setCurrentPlaylist(playlist);

			serviceIntent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio45612_track_files);
			serviceIntent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio45612_track_titles);
			serviceIntent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio45612_track_descriptions);
			serviceIntent.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio45612_track_types);
			serviceIntent
					.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME",
							"Audio45612_playlist.json");
			serviceIntent
					.putExtra(
							"com.solneria.toquesparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(serviceIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Reads the stored mode name, with OFF as the default. The playlist and service are consulted
	 * only when no preferences object is returned. RepeatMode.valueOf throws
	 * IllegalArgumentException if the stored text is not a RepeatMode name.
	 */
	final RepeatMode getRepeatMode() {
	    RepeatMode repeatMode = null;

	    SharedPreferences preferences = getSharedPreferences(
	            "com.solneria.toquesparawhatsapp.SoundBoardActivity", Context.MODE_PRIVATE);

	    if (preferences != null)
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Shuffle mode is not stored in preferences, unlike repeat mode.
	 */
	final ShuffleMode getShuffleMode() {
	    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

	    if (shuffleMode == null)
	    {
	        if (playlist != null)
	        	shuffleMode = playlist.getShuffleMode();
	        else if (audioService != null)
	        	shuffleMode = audioService.getShuffleMode();
	        else
	        	shuffleMode = ShuffleMode.SEQUENTIAL;
	    }
	    return shuffleMode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels. Example: row 5 scrolled up by 30
	 * pixels stores listIndex 5 and listTop -30, and setSelectionFromTop(5, -30) in refreshList
	 * puts it back. With no child view the offset is 0.
	 */
	private void saveListPosition()
	{
		int currentIndex = getListView().getFirstVisiblePosition();
		View currentView = getListView().getChildAt(0);
		int currentTop = (currentView == null) ? 0 : currentView.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putInt("listIndex", currentIndex);
				editor.putInt("listTop", currentTop);
				editor.commit();
			}
		}
	}

	/**
	 * True when the service holds this playlist by isSameAs, whether it is playing, paused or
	 * stopped; the receivers and the previous and next controls use it to tell this screen's
	 * playback from another's.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return (audioService != null) && (playlist != null)
				&& playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean hasPhoneRadio() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having a radio, so ringtone options stay available
		// in that case.
		return ((telMgr == null) || (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Share text is chosen in this order: the service's now-playing text (ignoring the no_track
	 * placeholder) plus the URI when hasUri; otherwise the playlist's current track; otherwise
	 * listening_to with the action bar title.
	 */
	private Intent buildShareIntent() {
		// Example: now-playing text "Song" and an item URI "u" give listening_to("Song") followed
		// by " u"; if the text is the no_track placeholder, only "u" remains.
		String trackText = "";

		if ((audioService != null) && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();

			if ((nowPlaying != null) && (nowPlaying.length() > 0)
					&& (!nowPlaying.equals(getString(R.string.no_track)))) {
				trackText = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem audioItem = audioService.getCurrentItem();

			if ((audioItem != null) && (audioItem.hasUri())) {
				if (trackText.length() > 0)
					trackText += " ";
				trackText += audioItem.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
			trackText = describeTrack(playlist.getCurrentItem());

		// Falls back to the action bar's default title when nothing else produced text.
		if (trackText.length() == 0)
			trackText = getString(R.string.listening_to, ActionBarUtils.getDefaultTitle(this, themeId));

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackText);
		return intent;
	}

	private void showRefreshProgress()
	{
		// Before the options menu exists there is no item to animate, so the request is remembered
		// in progressPending.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
			progressPending = true;
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * The SAVE intent carries only the file name; the playlist travels through the manager's
	 * static current playlist, so that must be set before the service starts.
	 */
	final void savePlaylist()
	{
		Intent serviceIntent = new Intent(
				"com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.action.SAVE",
				null, Audio45612.this,
				Audio45612_PlaylistManager.class);

		serviceIntent
				.putExtra("com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME",
						"Audio45612_playlist.json");
		Audio45612_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling, which finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Listener for clicks on the playback controls and mode indicators.
	 */
	@Override
	public void onClick(View view) {
		// Play resends the playlist and starts from its current index, or 0 without a playlist.
		// Pause and stop only send the service's actions. Previous and next move the service when
		// this playlist is the one loaded there; otherwise they only move the playlist's index and
		// redraw the rows, without starting playback. The repeat box cycles OFF, ONE_TRACK,
		// ALL_TRACKS and back to OFF, storing each choice and showing its message.
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// The service is given this playlist before every play, so play always applies
					// to this screen's list.
					audioService.setPlaylist(playlist);
					audioService.updateQueue();
					Intent serviceIntent = new Intent(
							audioService.getPlayAction(),
							null, Audio45612.this, audioService.getClass());
					serviceIntent
							.putExtra(
									"com.solneria.toquesparawhatsapp.extra.TRACK_INDEX",
									(playlist != null) ? playlist.getCurrentIndex()
											: 0);
					serviceIntent.putExtra(
							"com.solneria.toquesparawhatsapp.extra.PLAYER_TYPE",
							1);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(
							audioService.getPauseAction(),
							null, Audio45612.this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(
							audioService.getStopAction(),
							null, Audio45612.this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				if (isCurrentPlaylistPlaying()) {
					// Our playlist is playing; let the service go back a track.
					Intent serviceIntent = new Intent(
							audioService.getPreviousAction(),
							null, Audio45612.this, audioService.getClass());
					startService(serviceIntent);
				} else {
					// Our playlist isn't the one playing; just go back a
					// track in it.
					if (playlist != null) {
						playlist.previous();
						BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();

						if (audioAdapter != null)
							audioAdapter.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					// Our playlist is playing; let the service go to the next track.
					Intent serviceIntent = new Intent(
							audioService.getNextAction(),
							null, Audio45612.this, audioService.getClass());
					startService(serviceIntent);
				} else {
					// Our playlist isn't the one playing; just go to the
					// next track in it.
					if (playlist != null) {
						playlist.next(AdvanceTrigger.MANUAL);

						BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();

						if (audioAdapter != null)
							audioAdapter.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
		        String text = "";
		        ShuffleMode shuffleMode = getShuffleMode();

				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					text = getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					text = getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (id == R.id.indicator_repeat_box) {
			    RepeatMode repeatMode = getRepeatMode();
			    String text = "";

			    // Example: ONE_TRACK becomes ALL_TRACKS with the repeating_all_songs message; a
			    // value outside the three cases changes nothing.
			    switch (repeatMode)
			    {
			        case OFF:
			        {
			            repeatMode = RepeatMode.ONE_TRACK;
			            text = getString(R.string.repeating_current_song);
			            setRepeatMode(repeatMode, text);
			        }
			        break;
			        case ONE_TRACK:
			        {
			            repeatMode = RepeatMode.ALL_TRACKS;
			            text = getString(R.string.repeating_all_songs);
			            setRepeatMode(repeatMode, text);
			        }
			        break;
			        case ALL_TRACKS:
			        {
			            repeatMode = RepeatMode.OFF;
			            text = getString(R.string.repeat_is_off);
			            setRepeatMode(repeatMode, text);
			        }
			        break;
			        default:
			        break;
			    }
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the row position, and -1 marks an item that is not per row, which
		// goes to the superclass. The row becomes a playlist index through listOffset, and the
		// group id picks the action. The enable flags are checked again here as well as in
		// onCreateContextMenu.
		boolean returnValue = true;
		int position = item.getItemId();

		switch (position)
		{
			case -1:
			returnValue = super.onContextItemSelected(item);
			break;
			default:
			{
				position += listOffset;

				switch (item.getGroupId()) {
				case MENU_GROUP_RINGTONE:
					if (ringtoneMenuEnabled)
						setTrackAsSound(position,
								RingtoneManager.TYPE_RINGTONE);
					break;
				case MENU_GROUP_NOTIFICATION_SOUND:
					if (notificationMenuEnabled)
						setTrackAsSound(position,
								RingtoneManager.TYPE_NOTIFICATION);
					break;
				case MENU_GROUP_ALARM_SOUND:
					if (alarmMenuEnabled)
						setTrackAsSound(position,
								RingtoneManager.TYPE_ALARM);
					break;
				case MENU_GROUP_SHARE:
					if (shareMenuEnabled) {
						Intent shareIntent = null;

						if (playlist != null) {
							AudioItem listAudioItem = playlist.getItem(position);

							if (listAudioItem != null) {
								String trackText = describeTrack(listAudioItem);

								if (trackText.length() == 0)
									trackText = getString(
											R.string.listening_to,
											ActionBarUtils.getDefaultTitle(this, themeId));
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT,
										trackText);
							} else
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
						} else
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				case MENU_GROUP_TRACK_INFO:
				{
					if (playlist != null) {
						AudioItem listAudioItem = playlist.getItem(position);

						if (listAudioItem != null) {
							trackInfoItem = listAudioItem;
							showDialog(DIALOG_PREPARE_TRACK_INFO);
						}
					}
				}
				break;
				case MENU_GROUP_CACHE_PLAY:
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						// Non-cacheable items and live streams are ignored. The cache-and-play and
						// cache-only groups differ only in the last download flag, or in AUTOPLAY
						// when the service is reached by intent.
						if ((audioItem != null) && audioItem.isCacheable()) {
							if (!audioItem.getStreamType().isLive()) {
								if (audioCacheService != null)
									audioCacheService.download(
											audioItem.getUri(),
											false, true);
								else {
									Intent cacheIntent = new Intent(
											"com.solneria.toquesparawhatsapp.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);

									cacheIntent
											.putExtra(
													"com.solneria.toquesparawhatsapp.extra.FROM_URI",
													audioItem.getUri());
									cacheIntent.putExtra(
											"com.solneria.toquesparawhatsapp.extra.AUTOPLAY",
											true);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;
				case MENU_GROUP_CACHE:
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if ((audioItem != null) && audioItem.isCacheable()) {
							if (!audioItem.getStreamType().isLive()) {
								if (audioCacheService != null)
									audioCacheService.download(
											audioItem.getUri(),
											false, false);
								else {
									Intent cacheIntent = new Intent(
											"com.solneria.toquesparawhatsapp.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);

									cacheIntent
											.putExtra(
													"com.solneria.toquesparawhatsapp.extra.FROM_URI",
													audioItem.getUri());
									cacheIntent
											.putExtra(
													"com.solneria.toquesparawhatsapp.extra.AUTOPLAY",
													false);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;
				case MENU_GROUP_CACHE_STOP:
				{
					// Cancelling needs a bound cache service; there is no intent fallback here as
					// there is for downloading and deleting.
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem
									.getUri());
					}
				}
				break;
				case MENU_GROUP_PLAY:
					playTrack(position);
					break;
				case MENU_GROUP_PLAY_CACHED:
					playTrack(position);
					break;
				case MENU_GROUP_PAUSE:
					// Pause and stop act only when this playlist is loaded in the service and the
					// chosen row is its current track, so a menu on another row does nothing.
					if ((audioService != null) && (playlist != null)
							&& playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.updateQueue();
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
					break;
				case MENU_GROUP_STOP:
					if ((audioService != null) && (playlist != null)
							&& playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.updateQueue();
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
					break;
				case MENU_GROUP_CLEAR_CACHE:
					if ((audioService != null) && (playlist != null)) {
						boolean listChanged;

						// For the current track the player is rewound as well as the stored
						// progress being reset to 0; for other rows only the cache service's
						// progress changes, and without that service nothing is redrawn.
						if (playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position)) {
							// Rewind the player before resetting the track's progress.
							audioService.updateQueue();
							audioService.setAutoStart(false);
							audioService.resetPosition();
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							// Set even without a cache service, because rewinding the player
							// already changes what the row shows.
							listChanged = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							listChanged = true;
						} else
							listChanged = false;
						if (listChanged) {
							BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();

							if (audioAdapter != null)
								audioAdapter.notifyDataSetChanged();
						}
					}
					break;
				case MENU_GROUP_DELETE_FROM_CACHE:
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null) {
							if (audioCacheService != null)
								audioCacheService
										.deleteItem(audioItem
												.getUri());
							else {
								Intent cacheIntent = new Intent(
										"com.solneria.toquesparawhatsapp.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);

								cacheIntent
										.putExtra(
												"com.solneria.toquesparawhatsapp.extra.FROM_URI",
												audioItem
														.getUri());
								startService(cacheIntent);
							}
						}
					}
				}
				break;
					default:
					returnValue = super.onContextItemSelected(item);
					break;
				}
			}
			break;
		}

		return returnValue;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the layout, theme, action bar and context menu, then restores saved state before
		// choosing how to get the playlist. The receivers that will deliver a loaded playlist are
		// registered later, in onStart.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		if (themeId == -1)
			themeId = ActionBarUtils.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarUtils.applyStyle(actionBar, false,
					themeResolver.getStyle(this, "classic"));
			ActionBarUtils.applyTitle(this, actionBar, themeId);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		// Whether track info was being shown or fetched before a restart.
		boolean restoringTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch or an open dialog both count as track info being restored.
			restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// A freshly created screen never starts playing just because its list loaded.
		startPlaybackOnLoad = false;

		// If the manager is already loading or expanding, no new request is sent; the result is
		// delivered by broadcast instead.
		if (!Audio45612_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Expandable arrays go through the manager, starting with the saved file of up to one
			// day old; other arrays are built into the playlist here and shown at once.
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio45612_track_types, R.array.Audio45612_track_files);

			if (playlistIsExpandable)
			{
				refreshAvailable = true;
				// Accept a saved playlist up to one day old, unless track
				// info is being shown or fetched.
				loadPlaylist(
						((!showingTrackInfo) && (!restoringTrackInfo)) ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
				.setId("Audio45612/playlist_381324_416246_45612")
				.setTracks(this, R.array.Audio45612_track_files, R.array.Audio45612_track_titles, R.array.Audio45612_track_descriptions, R.array.Audio45612_track_types)
				.setSource(PlaylistSource.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				refreshList(listView);
			}
		}
		else
		{
			// After a restart these flags come from the saved state, so they are recomputed only
			// on a fresh start.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio45612_track_types,
						R.array.Audio45612_track_files);
				refreshAvailable = playlistIsExpandable;
			}

			// Shows the spinner for an expansion that was already running when the activity was
			// created.
			if (Audio45612_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);
		ScreenHelper.apply(this);

		// Recorded for onPause, which stops playback only when this rotation has not changed.
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display rotatedDisplay = windowManager.getDefaultDisplay();

		if (rotatedDisplay != null)
			lastRotation = rotatedDisplay.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only ringtone, notification, alarm and share entries are added here. Each item's id is
		// the raw row, and onContextItemSelected adds listOffset to it. Invalid positions or a
		// missing playlist give a menu with no entries of its own.
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The cast relies on the menu being registered for the ListView in onCreate, which
		// supplies AdapterContextMenuInfo.
		int position = info.position + listOffset;

		if ((playlist != null) && (playlist.isValidIndex(position))) {
			AudioItem listAudioItem = playlist.getItem(position);

			if (listAudioItem != null)
				menu.setHeaderTitle(listAudioItem.getTitle());
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// On devices without a phone radio, ringtones aren't supported
			if (ringtoneMenuEnabled && hasPhoneRadio())
				menu.add(
						MENU_GROUP_RINGTONE, info.position, Menu.NONE,
						R.string.audio_context_menu_ringtone);
			if (notificationMenuEnabled)
				menu.add(
						MENU_GROUP_NOTIFICATION_SOUND, info.position, Menu.NONE,
						R.string.audio_context_menu_notification_sound);
			if (alarmMenuEnabled)
				menu.add(
						MENU_GROUP_ALARM_SOUND, info.position, Menu.NONE,
						R.string.audio_context_menu_alarm_sound);
			if (shareMenuEnabled)
				menu.add(
						MENU_GROUP_SHARE, info.position, Menu.NONE,
						R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and then reused, so the track info view inflated
		// here is the one onPrepareDialog refills on each showing. The progress dialog's cancel
		// listener lets a running lookup be abandoned.
		Dialog dialog;

		switch (id)
		{
			case DIALOG_TRACK_INFO:
			{
				LayoutInflater factory = LayoutInflater.from(this);

				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new AudioPlaylistDismissListener(this))
				.setOnCancelListener(new AudioPlaylistCancelListener(this))
				.create();
			}
			break;
			case DIALOG_ABOUT_ID:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
			case DIALOG_PREPARE_TRACK_INFO:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);

				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new AudioPlaylistLoadCancelListener(this));
			}
			break;
			default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		menuInflater.inflate(R.menu.soundboard_list_options_menu, menu);
		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once when the menu is created, so its text
					// reflects the track at that moment.
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// Any spinner requested before the menu existed is applied now that the refresh item is
		// available.
		if (refreshAvailable)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Stops playback unless the activity is being recreated for a configuration change,
		// cancels any running track info loader and drops references to the service and the album
		// art drawables.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (audioService != null) {
			if ((!retainingInstance) && (audioService.isPlaying())) {
				Intent serviceIntent = new Intent(audioService.getStopAction(),
						null, Audio45612.this, audioService.getClass());
				startService(serviceIntent);
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// Negative results after applying listOffset are skipped.
		int trackPosition = position + listOffset;
		if (trackPosition >= 0)
			playTrack(trackPosition);
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for handled items; otherwise ActionBarUtils and then the superclass get the
		// item. The repeat options need a playlist. The shuffle options report themselves as not
		// handled, and goto_current_track shows the no_current_track message.
		boolean performedAction = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(),
						null, Audio45612.this, audioService.getClass());
				startService(serviceIntent);
			}
			performedAction = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshList can restore it once the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			performedAction = true;
			break;
		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			performedAction = true;
			break;
		case R.id.shuffle_mode_on:
			performedAction = false;
			break;
		case R.id.shuffle_mode_off:
			performedAction = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				performedAction = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				performedAction = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				performedAction = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audio = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			performedAction = true;
			break;
		default:
			performedAction = false;
			break;
		}

		// The helper is consulted only when no case above handled the item.
		return performedAction || ActionBarUtils.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the repeat submenu item that matches the stored mode, with repeat_mode_off as the
		// starting value.
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

		if (repeatItem != null) {
			SubMenu repeatSubMenu = repeatItem.getSubMenu();

			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int selectMenuItem = R.id.repeat_mode_off;

				switch (repeatMode) {
					case OFF:
					selectMenuItem = R.id.repeat_mode_off;
					break;
					case ONE_TRACK:
					selectMenuItem = R.id.repeat_mode_single;
					break;
					case ALL_TRACKS:
					selectMenuItem = R.id.repeat_mode_all;
					break;
					default:
					break;
				}

				MenuItem optionItem = repeatSubMenu.findItem(selectMenuItem);

				if (optionItem != null) {
					optionItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		// Stops playback when the screen is left while playing, but not when it is paused for a
		// rotation. Example: created at ROTATION_0 and paused at ROTATION_90, the rotations differ
		// and playback continues through the recreation.
		LifecycleHelper.onPause(this);
		super.onPause();
		if (audioService != null) {
			if (audioService.isPlaying()) {
				WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
				Display rotatedDisplay = windowManager.getDefaultDisplay();

				if (rotatedDisplay != null) {
					int currentRotation = rotatedDisplay.getRotation();

					// Only stop when leaving, not when the screen rotates.
					if (lastRotation == currentRotation) {
						Intent serviceIntent = new Intent(
								audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
			}
		}
		// Saved on every pause so the next refreshList returns to the same rows.
		saveListPosition();
		// Cleared here so that a later destroy that is not a configuration change stops playback.
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// For DIALOG_TRACK_INFO, each of the five sections shows its heading, divider and text
		// when its value is non-empty and hides all three otherwise. For DIALOG_PREPARE_TRACK_INFO
		// it starts the loader that fetches the info for trackInfoItem.
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// If the info is not flagged as shown, the dialog keeps whatever the view held before.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0))
						titleView.setText(trackInfoTitle);
					else
						titleView.setText(getString(R.string.track_has_no_title));
				}

				{
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistHeadingView != null)
							artistHeadingView.setVisibility(View.VISIBLE);
						if (artistLineView != null)
							artistLineView.setVisibility(View.VISIBLE);
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null)
							artistHeadingView.setVisibility(View.GONE);
						if (artistLineView != null)
							artistLineView.setVisibility(View.GONE);
						if (artistTextView != null)
							artistTextView.setVisibility(View.GONE);
					}
				}

				{
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumHeadingView != null)
							albumHeadingView.setVisibility(View.VISIBLE);
						if (albumLineView != null)
							albumLineView.setVisibility(View.VISIBLE);
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null)
							albumHeadingView.setVisibility(View.GONE);
						if (albumLineView != null)
							albumLineView.setVisibility(View.GONE);
						if (albumTextView != null)
							albumTextView.setVisibility(View.GONE);
					}
				}

				{
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearHeadingView != null)
							yearHeadingView.setVisibility(View.VISIBLE);
						if (yearLineView != null)
							yearLineView.setVisibility(View.VISIBLE);
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null)
							yearHeadingView.setVisibility(View.GONE);
						if (yearLineView != null)
							yearLineView.setVisibility(View.GONE);
						if (yearTextView != null)
							yearTextView.setVisibility(View.GONE);
					}
				}

				{
					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if ((trackInfoShoutcast != null)
							&& (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeadingView != null)
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						if (shoutcastLineView != null)
							shoutcastLineView.setVisibility(View.VISIBLE);
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null)
							shoutcastTextView.setVisibility(View.GONE);
					}
				}

				{
					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

					if ((trackInfoDescription != null)
							&& (trackInfoDescription.length() > 0)) {
						if (descriptionHeadingView != null)
							descriptionHeadingView.setVisibility(View.VISIBLE);
						if (descriptionLineView != null)
							descriptionLineView.setVisibility(View.VISIBLE);
						if (descriptionTextView != null) {
							descriptionTextView
									.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);

							if (scrollView != null) {
								// Posted so the saved scroll offset is applied after the new text
								// has been laid out.
								scrollView
										.post(new AudioPlaylistScrollRunnable(this, scrollView));
							}
						}
					} else {
						if (descriptionHeadingView != null)
							descriptionHeadingView.setVisibility(View.GONE);
						if (descriptionLineView != null)
							descriptionLineView.setVisibility(View.GONE);
						if (descriptionTextView != null)
							descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_PREPARE_TRACK_INFO) {
			// The loader depends on the item. A live stream uses RemoteTrackLoader on the URI, an
			// asset uses MetadataLoadTask on an asset descriptor, and anything else uses
			// StreamTrackLoader on the URI.
			AudioItem listAudioItem = trackInfoItem;

			if (listAudioItem != null) {
				final String address = listAudioItem.getUri();

				if (listAudioItem.getStreamType().isLive()) {
					RemoteTrackLoader loader = new RemoteTrackLoader(
							new AudioPlaylistMetadataListener(this, listAudioItem));

					loadTask = loader;
					loader.execute(address);
				} else {
					AudioPlaylistTrackInfoListener listener = new AudioPlaylistTrackInfoListener(this, listAudioItem);

					if (listAudioItem.isAsset()) {
						MetadataLoadTask loader = new MetadataLoadTask(listener);

						loadTask = loader;
						try {
							String loadAddress = address;
							// A null folder, which also happens while the playlist has not loaded,
							// leaves the address unchanged.
							String assetDir = (playlist != null) ? playlist.getFolder() : null;

							// Example: folder "sounds" and address "a.mp3" open "sounds/a.mp3". An
							// empty or null folder, or a playlist still loading, leaves the address
							// unchanged.
							if ((assetDir != null)
									&& (!"".equals(assetDir)))
								loadAddress = assetDir + "/"
										+ loadAddress;
							loader.execute(getAssets()
									.openFd(loadAddress));
						} catch (IOException e) {
							// If the asset cannot be opened, the loader is dropped and the item is
							// handed to the show-info runnable, posted to run after this call.
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new AudioPlaylistShowInfoRunnable(this, listAudioItem));
						}
					} else {
						StreamTrackLoader loader = new StreamTrackLoader(listener);

						loadTask = loader;
						loader.execute(address);
					}
				}
			} else {
				// Without an item there is nothing to look up, so the error runnable is posted.
				if (handler != null)
					handler.post(new AudioPlaylistTrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	protected void onRestart() {
		// Only expandable playlists are reloaded. The manager's stored status decides how:
		// EXPANDED expands again, SAVED loads the saved file of up to one day old, and any other
		// status does nothing.
		super.onRestart();
		if (playlistIsExpandable)
		{
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio45612_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				// Set the maximum age to one day
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, when the list is restored.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so a later resume without a restart keeps the current
		// scroll.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the coming destroy as part of a configuration change so that playback is not
		// stopped.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys here must match those read in onCreate and onRestoreInstanceState.
		// "GettingTrackInfo" is written only when an item is pending, and onCreate then reads null
		// for it. The dialog's scroll is read again only while it is showing.
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);

			if (view != null) {
				trackInfoScrollY = view.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", refreshAvailable);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarUtils.refreshDisplayOptions(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getStreamType(this);
		// Binds SoundboardService with its START action unless a binding already exists or is
		// pending.
		if ((!isServiceBound) && (!bindRequested)) {
			bindRequested = true;
			Intent serviceIntent = new Intent(
					"com.solneria.toquesparawhatsapp.soundboard.action.START",
					null, Audio45612.this, SoundboardService.class);

			serviceIntent.putExtra(
					"com.solneria.toquesparawhatsapp.extra.PLAYER_TYPE",
					1);
			bindService(serviceIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null, matching the
		// unregister-and-clear pairs in onStop so no receiver is registered twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.solneria.toquesparawhatsapp.broadcast.STATE_CHANGED");

			filter
					.addAction("com.solneria.toquesparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.solneria.toquesparawhatsapp.broadcast.POSITION_CHANGED");
			filter.addAction("com.solneria.toquesparawhatsapp.broadcast.TRACK_CHANGED");
			filter.addAction("com.solneria.toquesparawhatsapp.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio45612_AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_SET");

			filter.addAction(
					"com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio45612_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.solneria.toquesparawhatsapp.Audio45612.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio45612_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Skips saving while the manager is already saving or expanding.
		if ((playlistIsExpandable) && (!Audio45612_PlaylistManager.isSavingOrExpanding(this)))
			savePlaylist();
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		// Unbinds for a pending bind too, because bindService with this connection was already
		// called.
		if (isServiceBound || bindRequested) {
			unbindService(audioServiceConnection);
			isServiceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// These views are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Stops playback when the user leaves the screen, for example by pressing Home, unless the
		// activity is being recreated for a configuration change.
		if (audioService != null) {
			if ((!retainingInstance) && (audioService.isPlaying())) {
				Intent serviceIntent = new Intent(audioService.getStopAction(),
						null, Audio45612.this, audioService.getClass());
				startService(serviceIntent);
			}
		}
	}
}
