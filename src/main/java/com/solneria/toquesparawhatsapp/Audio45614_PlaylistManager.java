/*
 * Handles playlist jobs for a second audio set in a background IntentService. It loads a playlist
 * file subject to an age limit, grows the current playlist with tracks named in string-array
 * resources, and writes it to a file. onHandleIntent takes LOAD, EXPAND and SAVE one by one on the
 * worker thread, while onStartCommand acts on CANCEL immediately through the volatile flag and the
 * store and expander fields. The result is held in a static field for later intents and other
 * classes. Status is mirrored into private preferences for readStatus and the is- checks, and
 * every outcome goes out as a broadcast.
 */
package com.solneria.toquesparawhatsapp;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio45614_PlaylistManager extends IntentService {
    /**
     * These action strings include this manager's own prefix, so they do not collide with other
     * managers; the EXTRA_ keys that follow are unprefixed and shared by all managers.
     */
    private static final String ACTION_CANCEL =
            "com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD =
            "com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.action.EXPAND";

    private static final String EXTRA_FILENAME =
            "com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            "com.solneria.toquesparawhatsapp.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.solneria.toquesparawhatsapp.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.solneria.toquesparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.solneria.toquesparawhatsapp.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.solneria.toquesparawhatsapp.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.solneria.toquesparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.solneria.toquesparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.solneria.toquesparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Outcome broadcasts use prefixed names too, so a receiver can separate this set's results by
     * action.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR =
            "com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager.broadcast.ERROR";

    /**
     * Preferences file whose single "STATUS" entry is written by setStatus and read by readStatus.
     */
    private static final String PREFERENCES_NAME =
            "com.solneria.toquesparawhatsapp.Audio45614.PlaylistManager";

    /** Default maximum age of a loaded playlist (24 hours). **/
    private static final long MAX_AGE_MILLISECS = 86400000;

    /**
     * Set on the main thread by onStartCommand and tested on the worker thread, hence volatile; no
     * code here clears it, so it holds until this instance ends.
     */
    private volatile boolean cancelled;

    /**
     * Shared statically across intents and instances: LOAD and EXPAND assign it, EXPAND and SAVE
     * read it, and other classes use the accessors.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * Its name is copied into EXTRA_STATUS by broadcastError and by the NOT_LOADED broadcast, so
     * it has to be updated before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Current load or save job, stored so the main thread can mark it cancelled from
     * onStartCommand or onDestroy.
     */
    private volatile PlaylistFile store;
    private volatile PlaylistBuilder expander;

    /**
     * The simple class name is given to IntentService as the name of its worker thread.
     */
    public Audio45614_PlaylistManager() { super(Audio45614_PlaylistManager.class.getSimpleName()); }

    /**
     * Keeps the file's playlist only when its timestamp is no more than maxAge before the moment
     * loading started. Example: maxAge 86400000 and a timestamp 7200000 ms earlier give age
     * 7200000, which is FRESH and returns the playlist; a timestamp 30 hours old, or one ahead of
     * that moment, is STALE and returns null. If the load was cancelled or failed, null is
     * returned and status stays at the caller's LOADING.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAge) {
        Playlist playlist = null;
        store = new PlaylistFile();

        if (store != null) {
            try {
                // Sampled before load so the reading time is not added to the age.
                long now = System.currentTimeMillis();
                store.load(this, playlistFileName);

                // Tested after load because the main thread can mark this store cancelled while
                // load is running.
                if (store.isCancelled() || store.isFailed()) {
                    return null;
                }

                long age = now - store.timestamp;
                if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {   // Accept zero or negative value as an indefinite lifespan
                    playlist = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException fileNotFound) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the persisted status from any component without binding. It returns UNKNOWN if no
     * status was ever stored, and valueOf throws IllegalArgumentException for a stored name that
     * is no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper callerContext) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences playlistManagerPreferences =
                callerContext.getSharedPreferences(PREFERENCES_NAME,
                        MODE_PRIVATE);

        if (playlistManagerPreferences != null && playlistManagerPreferences.contains("STATUS")) {
            String statusName = playlistManagerPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * The field changes first, then commit writes the name synchronously, so a later readStatus
     * call returns the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences playlistManagerPreferences =
                getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (playlistManagerPreferences != null) {
            SharedPreferences.Editor editor = playlistManagerPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Writes the playlist to fileName and broadcasts SAVED with the name; a null playlist or a
     * null or empty name ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Takes the place of any earlier store so that onDestroy, seeing status SAVING, leaves
        // this job alone.
        store = new PlaylistFile(playlist);
        if (store != null) {
            try {
                store.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);

                // broadcast that some intent receivers may react to the new playlist
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, fileName);
                sendBroadcast(broadcast);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();

                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * The status name is always included; file name and playlist id appear only when non-null, so
     * receivers cannot rely on them.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null) {
            broadcast.putExtra(EXTRA_FILENAME, fileName);
        }

        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcast);
    }

    /**
     * Builds a new playlist from the current one's id, name, description, creation date, tags and
     * tracks, then appends tracks from four string-array resources. When that works, the result
     * becomes current, EXPANDED is broadcast with its id, and an optional save follows, taking
     * status through EXPANDED, SAVING, then SAVED or ERROR_SAVING. Without a current playlist it
     * reports ERROR_EXPANDING with no extras. Returns what was built, even when a cancel is
     * reported, or null.
     */
    private Playlist expandPlaylist(int filesResId, int titlesResId, int descriptionsResId,
                                    int trackTypesResId, String playlistFileName, boolean save) {
        // Copied to a local once so the build works from one fixed source.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist != null) {
            String playlistId = sourcePlaylist.getId();
            String[] audioFiles;
            String[] audioTitles;
            String[] audioDescriptions;
            String[] audioTrackTypes;
            Playlist expandedPlaylist = null;

            if (!cancelled) {
                Resources res = getResources();
                if (res != null) {
                    expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                    if (expander != null) {
                        // The four ids are the intent's extras as given, 0 for any extra that was
                        // missing.
                        audioFiles = res.getStringArray(filesResId);
                        audioTitles = res.getStringArray(titlesResId);
                        audioDescriptions = res.getStringArray(descriptionsResId);
                        audioTrackTypes = res.getStringArray(trackTypesResId);

                        expandedPlaylist = expander
                                .setDescription(sourcePlaylist.getDescription())
                                .setCreationDate(sourcePlaylist.getCreationDate())
                                .setTags(sourcePlaylist.getTags())
                                .setTracks(sourcePlaylist.getTracks())
                                .addTracks(audioFiles, audioTitles, audioDescriptions, audioTrackTypes)
                                .build();
                    }
                }
            }

            // a cancel may have come before this intent, or the expander may have been
            // cancelled from onStartCommand(); either is reported here, once
            if (cancelled || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // broadcast that some intent receivers may react to the new playlist
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Set before the broadcast so receivers calling getCurrentPlaylist see the
                // expanded playlist.
                currentPlaylist = expandedPlaylist;
                broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                sendBroadcast(broadcast);

                // Part of the same intent on the worker thread, so no other queued job can replace
                // currentPlaylist before the save.
                if (save) {
                    savePlaylist(expandedPlaylist, playlistFileName);
                }
            } else {
                // Reached when the build yielded null with no cancel seen, for instance when
                // getResources returned null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

            return expandedPlaylist;
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        }

        return null;
    }

    /**
     * Uses the persisted value, so it reports this manager's last recorded state whether or not an
     * instance is running.
     */
    static boolean isExpanding(ContextWrapper callerContext) {
        return (Audio45614_PlaylistManager.readStatus(callerContext) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper callerContext) {
        PlaylistStatus status = Audio45614_PlaylistManager.readStatus(callerContext);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Both states may write a file, because an expansion can end in a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper callerContext) {
        PlaylistStatus status = Audio45614_PlaylistManager.readStatus(callerContext);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // a running save is left to finish; loading and expanding jobs are cancelled
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isRunning() || store.isPending()) {
                    store.state = JobState.CANCELLED;
                }
            }
        }

        // The expander is cancelled regardless of status, based only on whether it is running or
        // pending.
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        // Lets IntentService close down its worker after the jobs are marked.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The single worker thread takes intents in order, one at a time, so LOAD, EXPAND and SAVE
        // never run together here.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set ahead of validation so isLoadingOrExpanding is true from the moment the job
                // begins.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);
                // The expander clause also picks up a cancelled earlier expansion, since the field
                // keeps its last builder across intents.
                if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                if (loadedPlaylist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = loadedPlaylist;
                    broadcast.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcast);
                } else {
                    // Status at this point is what loadPlaylist left, such as STALE, NOT_FOUND or
                    // ERROR_LOADING, and is sent so receivers learn the reason.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String fileName =
                        intent.getStringExtra(EXTRA_FILENAME);
                boolean save =
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // Only an empty name disables the save; with a null name the save stays on and
                // savePlaylist reports ERROR_SAVING after expanding.
                if ("".equals(fileName)) save = false;

                expandPlaylist(filesResId, titlesResId, descriptionsResId, trackTypesResId, fileName, save);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String fileName =
                        intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = currentPlaylist;    // IntentService serializes such transactions

                // If no playlist has been loaded or expanded yet, this results in ERROR_SAVING.
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread when an intent arrives, ahead of queuing, so a CANCEL can reach a
     * job the worker is still on. Afterwards every intent, CANCEL too, goes to super, which queues
     * it for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = JobState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // With no start id this stops the whole service, and onDestroy follows.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
