/*
 * Drives the soundboard service the way the screens do, through its binder and onStartCommand, and
 * checks its playback state, current track and broadcasts. setUp registers each track asset with
 * ShadowMediaPlayer as a one-second clip and then gives the service a playlist and queue built
 * from the same resource arrays. Each test sends actions with send(), which idles the main looper
 * so the player can prepare, lets a track run out with complete(), and reads what was announced
 * through broadcasts(). The media info must be registered before any PLAY, because the shadow
 * player looks up each data source in that registry.
 */
package com.solneria.toquesparawhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * SoundboardService bound as the screens bind it, playing Audio45611's tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    /**
     * Prefix of the actions the service handles; send() appends PLAY, PAUSE, NEXT, PREVIOUS or
     * STOP.
     */
    private static final String ACTION = "com.solneria.toquesparawhatsapp.soundboard.action.";
    /**
     * Prefix that broadcasts() strips, leaving names such as TRACK_CHANGED or STATE_CHANGED.
     */
    private static final String BROADCAST = "com.solneria.toquesparawhatsapp.broadcast.";
    private static final String EXTRA = "com.solneria.toquesparawhatsapp.extra.";

    private Application app;
    /**
     * Reached through the binder, as a screen reaches it; every assertion reads its state.
     */
    private AudioService service;
    private Playlist playlist;
    /**
     * Read from the same array the playlist is built from, so titles[i] is the title of track i.
     */
    private String[] titles;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(ACTION + "START");
        // Only onCreate runs here; the START intent is then passed to onBind to get the binder.
        SoundboardService created = Robolectric.buildService(SoundboardService.class, start).create().get();
        service = (AudioService) ((ServiceBinder) created.onBind(start)).getService();

        // Each openFd gives a new FileDescriptor: the data source is keyed by the asset's offset in
        // the package instead.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Each asset becomes a 1000 ms clip with no preparation delay, keyed by its start offset
        // through the transform, so the service's own descriptor for the same asset finds it.
        for (String file : app.getResources().getStringArray(R.array.Audio45611_track_files)) {
            AssetFileDescriptor afd = app.getAssets().openFd(file);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
            // Only the string key is kept in the registry, so the descriptor can be closed at
            // once.
            afd.close();
        }
        titles = app.getResources().getStringArray(R.array.Audio45611_track_titles);
        playlist = new PlaylistBuilder(app).setTracks(app, R.array.Audio45611_track_files,
                R.array.Audio45611_track_titles, R.array.Audio45611_track_descriptions,
                R.array.Audio45611_track_types).build();
        // The playlist is set before updateQueue so the queue is built from these tracks.
        service.setPlaylist(playlist);
        service.updateQueue();
    }

    @After
    public void tearDown() {
        // Drops the transform and the registered media so the next test starts from default
        // keying.
        DataSource.reset();
    }

    @Test
    public void playWithTrackIndexPlaysThatAssetAndBroadcasts() {
        // Index 1 rather than 0 shows that the TRACK_INDEX extra was followed and not just the
        // first track.
        send("PLAY", 1);
        assertTrue(service.isPlaying());
        assertEquals(titles[1], service.getCurrentItem().getTitle());
        assertTrue(broadcasts().contains("TRACK_CHANGED"));
        assertTrue(broadcasts().contains("STATE_CHANGED PLAYING"));
    }

    @Test
    public void transportActionsChangeStateAndTrack() {
        send("PLAY", 0);
        send("PAUSE", -1);
        assertTrue(service.isPaused());
        // NEXT from track 0 goes to track 1 and plays again even though playback was paused.
        send("NEXT", -1);
        assertTrue(service.isPlaying());
        assertEquals(titles[1], service.getCurrentItem().getTitle());
        send("PREVIOUS", -1);
        assertEquals(titles[0], service.getCurrentItem().getTitle());
        send("STOP", -1);
        assertTrue(service.isStopped());
        assertFalse(service.isActive());
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send("PLAY", 1);
        // The assertions assume two tracks: with ONE_TRACK, track 1 restarts; with ALL_TRACKS it
        // wraps to 0; with OFF, 0 goes to 1 and the end of 1 stops.
        complete();
        assertEquals(titles[1], service.getCurrentItem().getTitle());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        complete();
        assertTrue(service.isPlaying());
        assertEquals(titles[0], service.getCurrentItem().getTitle());

        service.setRepeatMode(RepeatMode.OFF);
        complete();
        assertEquals(titles[1], service.getCurrentItem().getTitle());
        complete();
        assertTrue(service.isStopped());
    }

    @Test
    public void missingAssetBroadcastsError() {
        // A single track whose file is neither in the assets nor registered with the shadow
        // player.
        service.setPlaylist(new PlaylistBuilder(app).addTracks(new String[] {"missing.wav"},
                new String[] {"Missing"}, new String[] {""}, new String[] {"asset"}).build());
        send("PLAY", 0);
        assertTrue(service.isStopped());
        // The list is the failure message, so a mismatch shows every broadcast that was sent.
        assertTrue(broadcasts().toString(), broadcasts().contains("ERROR Unable to play Missing"));
    }

    /** Sends an action as a screen does, and lets the player prepare. */
    private void send(String action, int index) {
        Intent intent = new Intent(ACTION + action, null, app, service.getClass());
        // -1 means the action carries no track index, as for PAUSE, NEXT, PREVIOUS and STOP.
        if (index != -1) {
            intent.putExtra(EXTRA + "TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 0);
        // Runs the work posted to the main looper, including preparation and the state broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the current one-second track play to its end. */
    private void complete() {
        // 1000 ms matches the duration given in setUp, so the shadow player reaches completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The broadcasts of category DEFAULT sent so far: the change, with the state or message. */
    private List<String> broadcasts() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.hasCategory(Intent.CATEGORY_DEFAULT)) {
                String change = intent.getAction().substring(BROADCAST.length());
                // A state is preferred; otherwise the error message is used, giving e.g.
                // "STATE_CHANGED PLAYING" or "ERROR Unable to play Missing".
                String detail = intent.hasExtra(EXTRA + "STATE") ? intent.getStringExtra(EXTRA + "STATE")
                        : intent.getStringExtra(EXTRA + "ERROR_MESSAGE");
                sent.add((detail != null) ? change + " " + detail : change);
            }
        }
        return sent;
    }
}
