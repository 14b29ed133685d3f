/*
 * Tests that call the playlist managers' onHandleIntent directly on the test thread and read each
 * result from the last recorded broadcast. For Audio45616 they cover EXPAND from the track arrays
 * with saving, LOAD of a fresh, a stale and a missing file, and SAVE with no current playlist. For
 * Audio45622 they check that a CANCEL makes the next EXPAND report cancelled. The current playlist
 * is read and set through static methods, so setUp clears it, and tests set or clear it between
 * steps. A last test exercises Playlist.next alone under each repeat mode.
 */
package com.solneria.toquesparawhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Audio45616's playlist manager driven with the intents its screen sends, and Audio45622's with a
 * cancel before an expand.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Action and broadcast names include the screen's name, while the extras use the shared
     * PlaylistManager prefix without it.
     */
    private static final String ACTION = "com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.action.";
    private static final String BROADCAST = "com.solneria.toquesparawhatsapp.Audio45616.PlaylistManager.broadcast.";
    private static final String EXTRA = "com.solneria.toquesparawhatsapp.PlaylistManager.extra.";
    private static final String FILE = "Audio45616_playlist.json";
    /**
     * The id that expand gives the current playlist before EXPAND fills in its tracks.
     */
    private static final String ID = "Audio45616/playlist_381324_416246_45616";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static playlist outlives a single test, so each test starts with none.
        Audio45616_PlaylistManager.setCurrentPlaylist(null);
    }

    /** Runs the intent through a new manager and returns the last broadcast it sent. */
    private Intent handle(Intent intent) {
        // A fresh service is built for each intent, created but not started, so only
        // onHandleIntent runs; the current playlist carries over through the static accessors
        // rather than through the instance.
        Audio45616_PlaylistManager manager =
                Robolectric.buildService(Audio45616_PlaylistManager.class, intent).create().get();
        manager.onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts add up over the test, so the last one belongs to this intent; if none was
        // ever sent, get(-1) throws.
        return sent.get(sent.size() - 1);
    }

    private Intent load(long maxAge) {
        Intent intent = new Intent(ACTION + "LOAD", null, app, Audio45616_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", FILE);
        // LOAD compares the file's age against this limit; the tests pass one day, which a fresh
        // file meets and a file saved 25 hours ago does not.
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return handle(intent);
    }

    /** As the screen's expandPlaylist: a playlist without tracks, then EXPAND and save. */
    private Playlist expand() {
        // Only id, source, shuffle mode, repeat mode and owner are set, and the tracks come from
        // the four array resources named in the intent.
        Audio45616_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setId(ID)
                .setSource(PlaylistSource.MANUAL).setShuffleMode(ShuffleMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwner("com.solneria.toquesparawhatsapp.Audio45616").build());
        Intent intent = new Intent(ACTION + "EXPAND", null, app, Audio45616_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio45616_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio45616_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio45616_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio45616_track_types);
        intent.putExtra(EXTRA + "FILENAME", FILE);
        // With saving on, the last broadcast must be PLAYLIST_SAVED, and the playlist file must
        // exist afterwards.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        assertEquals(BROADCAST + "PLAYLIST_SAVED", handle(intent).getAction());
        // The static current playlist after EXPAND, which is the object the tests inspect.
        return Audio45616_PlaylistManager.getCurrentPlaylist();
    }

    @Test
    public void expandBuildsTheTracksFromTheArraysAndSavesThem() {
        Playlist playlist = expand();

        // The Audio45616 arrays give two tracks, and the second one is a packaged asset.
        assertEquals(2, playlist.size());
        assertEquals("Tono 1", playlist.getItem(0).getTitle());
        assertEquals("audio45616_tono2.wav", playlist.getItem(1).getUri());
        assertTrue(playlist.getItem(1).isAsset());
        assertTrue(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void loadOfAFreshFileGivesTheSameTracks() {
        Playlist expanded = expand();
        // Cleared so that the playlist seen after LOAD can only come from the saved file.
        Audio45616_PlaylistManager.setCurrentPlaylist(null);

        assertEquals(BROADCAST + "PLAYLIST_LOADED", load(DateUtils.DAY_IN_MILLIS).getAction());
        assertTrue(Audio45616_PlaylistManager.getCurrentPlaylist().matches(expanded));
    }

    @Test
    public void loadOfAFileSavedADayAgoIsStale() throws Exception {
        expand();
        JSONObject json = new JSONObject(new String(
                Files.readAllBytes(app.getFileStreamPath(FILE).toPath()), StandardCharsets.UTF_8));
        // Backdated 25 hours: 25 × 60 × 60 × 1000 = 90,000,000 ms, which is more than
        // DAY_IN_MILLIS at 86,400,000, so the file counts as stale.
        json.put("timestamp", System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        // MODE_PRIVATE replaces the file, so LOAD reads the changed timestamp and the same tracks.
        try (FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }

        Intent broadcast = load(DateUtils.DAY_IN_MILLIS);

        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", broadcast.getAction());
        assertEquals("STALE", broadcast.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void loadOfAMissingFileIsNotFound() {
        Intent broadcast = load(DateUtils.DAY_IN_MILLIS);

        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", broadcast.getAction());
        assertEquals("NOT_FOUND", broadcast.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void saveWithoutAPlaylistIsAnError() {
        Intent intent = new Intent(ACTION + "SAVE", null, app, Audio45616_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", FILE);

        Intent broadcast = handle(intent);

        assertEquals(BROADCAST + "ERROR", broadcast.getAction());
        assertEquals("ERROR_SAVING", broadcast.getStringExtra(EXTRA + "STATUS"));
        // A failed save must not create the file.
        assertFalse(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void expandAfterACancelIsReportedCancelledOnce() {
        // A playlist with only an id, giving EXPAND a current playlist to work on.
        Audio45622_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setId("Audio45622/playlist").build());
        Audio45622_PlaylistManager manager = Robolectric.buildService(Audio45622_PlaylistManager.class).create().get();
        // The cancel arrives through onStartCommand before EXPAND is handled directly, and the
        // expand must still find it in effect.
        manager.onStartCommand(new Intent(Audio45622_PlaylistManager.ACTION_CANCEL), 0, 1);
        Intent intent = new Intent(Audio45622_PlaylistManager.ACTION_EXPAND);
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio45622_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio45622_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio45622_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio45622_track_types);

        manager.onHandleIntent(intent);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Across both calls exactly one broadcast is sent, and it carries CANCELLED_EXPANDING, so
        // the cancel is reported once.
        assertEquals(1, sent.size());
        assertEquals("CANCELLED_EXPANDING", sent.get(0).getStringExtra(EXTRA + "STATUS"));
        // The status read through getStatus with the context must agree with the broadcast.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio45622_PlaylistManager.getStatus(app));
    }

    @Test
    public void repeatModeDecidesWhatFollowsTheLastTrack() {
        // Built straight from the Audio45616 arrays (two tracks) with no manager involved.
        Playlist playlist = new PlaylistBuilder(app).setId(ID).setTracks(app,
                R.array.Audio45616_track_files, R.array.Audio45616_track_titles,
                R.array.Audio45616_track_descriptions, R.array.Audio45616_track_types).build();
        // Index 1 is the last of the two tracks, so each next call below starts at the end of the
        // list.
        playlist.setCurrentIndex(1);

        playlist.setRepeatMode(RepeatMode.OFF);
        assertFalse(playlist.next(AdvanceTrigger.COMPLETION));
        assertEquals(1, playlist.getCurrentIndex());

        // ONE_TRACK replays the same track: next succeeds and the index stays 1.
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(playlist.next(AdvanceTrigger.COMPLETION));
        assertEquals(1, playlist.getCurrentIndex());

        // ALL_TRACKS wraps around from the last index, 1, back to 0.
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(playlist.next(AdvanceTrigger.COMPLETION));
        assertEquals(0, playlist.getCurrentIndex());
    }
}
