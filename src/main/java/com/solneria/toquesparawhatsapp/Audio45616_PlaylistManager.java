/*
 * Runs playlist jobs one at a time on a background queue. LOAD reads a playlist file and keeps it
 * only if its timestamp is recent enough. EXPAND adds tracks from string-array resources to the
 * playlist in memory, and SAVE writes that playlist to a file. Each result goes out as a broadcast
 * whose action is prefixed with TAG, and the static currentPlaylist carries the playlist from one
 * job to the next and to callers. Every step records a PlaylistStatus in a field and in private
 * SharedPreferences, so static helpers can tell whether a job is running; a CANCEL request skips
 * the queue in onStartCommand.
 */
package com.solneria.toquesparawhatsapp;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio45616_PlaylistManager extends IntentService {
	/**
	 * Shared by all instances and static callers: LOAD and EXPAND replace it on success, and
	 * EXPAND and SAVE read it, so either of those fails with an error broadcast unless a load
	 * succeeded or a caller used setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These fields are volatile because the worker thread running onHandleIntent writes them while
	 * onStartCommand and onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistFile playlistFile;
	/**
	 * Set by a CANCEL request and never cleared in this instance, so later LOAD and EXPAND jobs
	 * handled by it are reported as cancelled once past their input checks.
	 */
	private volatile boolean cancelled = false;
	/**
	 * In-memory copy of the value last passed to setStatus; broadcastError and the not-loaded
	 * broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public final static String TAG = "com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager";

	// Preference key under which the last status is stored
	private final static String PREF_STATUS = "STATUS";

	// Broadcasts
	public final static String ACTION_PLAYLIST_SAVED = TAG + ".broadcast.PLAYLIST_SAVED";
	/**
	 * Broadcast actions embed TAG, while the extra keys below use a fixed prefix without TAG.
	 */
	public final static String ACTION_PLAYLIST_LOADED = TAG + ".broadcast.PLAYLIST_LOADED";
	public final static String ACTION_PLAYLIST_NOT_LOADED = TAG + ".broadcast.PLAYLIST_NOT_LOADED";
	public final static String ACTION_PLAYLIST_EXPANDED = TAG + ".broadcast.PLAYLIST_EXPANDED";
	public final static String ACTION_ERROR = TAG + ".broadcast.ERROR";

	// Intent actions
	public final static String ACTION_LOAD = TAG + ".action.LOAD";
	public final static String ACTION_EXPAND = TAG + ".action.EXPAND";
	public final static String ACTION_SAVE = TAG + ".action.SAVE";
	public final static String ACTION_CANCEL = TAG + ".action.CANCEL";

	// Extras
	public final static String EXTRA_PREFIX = "com.solneria.toquesparawhatsapp.PlaylistManager.extra";
	/**
	 * MAX_AGE_MILLISECS carries a long, FILENAME a string, SAVE_AFTER_EXPANDING a boolean, and the
	 * four *_RES_ID keys carry string-array resource ids for EXPAND; STATUS and PLAYLIST_ID are
	 * only written into outgoing broadcasts.
	 */
	public final static String MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
	public final static String FILENAME = EXTRA_PREFIX + ".FILENAME";
	public final static String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	public final static String PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
	public final static String STATUS = EXTRA_PREFIX + ".STATUS";
	public final static String FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
	public final static String TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
	public final static String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	public final static String TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";

	static Playlist getCurrentPlaylist() {
		// Return a reference to the Playlist (or null if one can't be
		// retrieved).
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only if the file loads, is neither cancelled nor failed, and passes the
	 * age test; otherwise returns null and sets NOT_FOUND, STALE or ERROR_LOADING, or leaves the
	 * status unchanged when the job was cancelled or failed without throwing.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		Playlist p = null;
		playlistFile = new PlaylistFile();
		long mtime;
		if (playlistFile != null) {
			try {
				// The current time is taken before loading starts, so age is measured from the
				// request rather than from when reading finished.
				final long date = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && (!playlistFile.isFailed())) {
					mtime = playlistFile.timestamp;
					// A max age of zero or less accepts any timestamp; otherwise age = now -
					// timestamp must lie in 0..max. With the default of 86,400,000 ms, a file
					// saved 7,200,000 ms ago is FRESH and one saved 90,000,000 ms ago is STALE; a
					// timestamp later than now gives a negative age and is also STALE.
					if ((max_age_millisecs <= 0) || (((date - mtime >= 0)) && (date - mtime <= max_age_millisecs))) {
						p = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}
	
	/**
	 * Reads the persisted status, so any component with a context can ask without reaching the
	 * service; returns UNKNOWN when no job has recorded one, and otherwise turns the stored enum
	 * name back into a constant with valueOf.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(TAG, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	/**
	 * Lets callers install the playlist that a later EXPAND or SAVE will use.
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * Writes the playlist and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
	 * filename, or an IOException ends instead in ERROR_SAVING and an error broadcast carrying the
	 * filename if one was given.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(FILENAME, filename);
					// Broadcast that the file was saved.
					sendBroadcast(broadcastIntent);
					// Returning here keeps the success path from falling through to the error
					// report below.
					return;
				} catch (IOException e) {
					// If something went wrong, broadcast an error.
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so once this returns, getStatus and the is* helpers see the new
	 * value; each call overwrites the single stored key.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		final SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefeditor = prefs.edit();
			if (prefeditor != null) {
				prefeditor.putString(PREF_STATUS, s.name());
				prefeditor.commit();
			}
		}
		return;
	}

	/**
	 * Sends the name held in the status field, so setStatus must run first for the broadcast to
	 * give the right cause; filename and playlist_id are added only when not null.
	 */
	private void broadcastError(String filename, String playlist_id) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Broadcast the status in case the receiver needs to know more
		// about what went wrong.
		broadcastIntent.putExtra(STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(FILENAME, filename);
		}
		if (playlist_id != null) {
			broadcastIntent.putExtra(PLAYLIST_ID, playlist_id);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * These helpers read the persisted status rather than the field, so they answer from any
	 * context with whatever the last job step recorded.
	 */
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	public Audio45616_PlaylistManager() {
		// The name passed to super names the worker thread on which the IntentService runs jobs.
		super("Audio45616_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Cancel any unfinished load or expansion; a save is left to finish.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				// Only a pending or running file job is flagged, so a finished one keeps its final
				// state.
				if ((playlistFile.isPending()) || (playlistFile.isRunning())) {
					playlistFile.state = JobState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if ((expander.isPending()) || (expander.isRunning())) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread one intent at a time in arrival order, so LOAD, EXPAND and SAVE
	 * never overlap within one instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is recorded before the filename check, so isLoadingOrExpanding is true
				// for the whole job.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(FILENAME);
				// If the extra is missing, the maximum age defaults to one day.
				final long max_age_millisecs = intent.getLongExtra(MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// Ignore null and empty filenames.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, max_age_millisecs);
					// Cancellation overrides the result: even a playlist that loaded is dropped if
					// the flag, the file job or an expander left over from an earlier EXPAND
					// reports cancellation.
					if (cancelled || ((playlistFile != null) && (playlistFile.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before the broadcast, so a receiver
							// that calls getCurrentPlaylist gets the loaded one.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Broadcast status in case receiver wants to know more
						// about what went wrong.
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status sent is whatever loadPlaylist left, such as STALE or
						// NOT_FOUND, so receivers can tell why nothing was loaded.
						broadcastIntent.putExtra(STATUS, status.name());
						broadcastIntent.putExtra(FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = getCurrentPlaylist();
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlist_id = playlist.getId();
					// Each resource id defaults to 0 when its extra is absent.
					final int files_res_id = intent.getIntExtra(FILES_RES_ID, 0);
					final int titles_res_id = intent.getIntExtra(TITLES_RES_ID, 0);
					final int descriptions_res_id = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					final int track_types_res_id = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(FILENAME);
					// A null filename passes the empty-string test, so SAVE_AFTER_EXPANDING
					// without a filename reaches savePlaylist and ends in ERROR_SAVING.
					final boolean save_after_expanding = (!"".equals(filename)) && (intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));
					Playlist expandedplaylist;
					if (cancelled) {
						expandedplaylist = null;
					} else if (playlist == null) {
						expandedplaylist = null;
					} else {
						Resources r = getResources();
						if (r == null) {
							expandedplaylist = null;
						} else {
							// The builder keeps the current playlist's id and name; it is kept in
							// a field so a CANCEL in onStartCommand can reach it while build runs.
							expander = new PlaylistBuilder(playlist.getId(),
									playlist.getName());
							if (expander == null) {
								expandedplaylist = null;
							} else {
								final String[] files = r.getStringArray(files_res_id);
								final String[] titles = r.getStringArray(titles_res_id);
								final String[] descriptions = r.getStringArray(descriptions_res_id);
								final String[] track_types = r.getStringArray(track_types_res_id);
								
								// The current tracks and metadata are copied first, then addTracks
								// receives the four resource arrays, and build yields the new
								// playlist.
								expandedplaylist = expander
									.setTracks(playlist.getTracks())
									.setDescription(playlist.getDescription())
									.setAuthor(playlist.getAuthor())
									.setCoverArt(playlist.getCoverArt())
									.addTracks(files, titles, descriptions, track_types)
									.build();
							}
						}
					}
					// A cancel received before this intent, or one from onStartCommand that
					// arrives during build(), is reported here, once.
					if (cancelled || ((expander != null) && (expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (expandedplaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					} else {
						setStatus(PlaylistStatus.EXPANDED);

						if (expandedplaylist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before the broadcast, so
							// receivers read the new version.
							setCurrentPlaylist(expandedplaylist);
							broadcastIntent.putExtra(PLAYLIST_ID, expandedplaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// Saving follows the EXPANDED broadcast, so receivers get
						// PLAYLIST_EXPANDED first and the status moves from EXPANDED to SAVING and
						// then to SAVED or ERROR_SAVING.
						if (save_after_expanding) {
							savePlaylist(expandedplaylist, filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set even when the current playlist or filename is missing;
				// savePlaylist then changes it to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(),intent.getStringExtra(FILENAME));
			} else {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle cancel requests immediately instead of waiting in the queue.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Set on the main thread while the worker may be in a job; the worker checks it
				// after loadPlaylist returns and after build.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = JobState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels any load or expansion still pending
				// or running.
				stopSelf();
			}
		}
		// super still queues the cancel intent, and onHandleIntent matches no action for it and
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
