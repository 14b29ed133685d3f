/*
 * Tests SetRingtoneService by giving it the first Audio45611 track, a folder and a ringtone type,
 * calling onHandleIntent directly and reading its last broadcast. The success test repeats this
 * for ringtone, notification and alarm and reads the new default back through RingtoneManager and
 * the content resolver. It checks that the entry has the same bytes as the packaged asset, the
 * track title, the matching IS_ flag set to 1 and a file in the matching standard folder. The
 * failure test names a missing folder and expects an ERROR that names it, with the earlier default
 * kept.
 */
package com.solneria.toquesparawhatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Extras, actions and broadcast names all share this prefix, as in PREFIX + RINGTONE_SET.
     */
    private static final String PREFIX = "com.solneria.toquesparawhatsapp.SetRingtoneService.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from the Audio45611 arrays for each test instance, and only its first item is used.
     */
    private final Playlist playlist = new PlaylistBuilder("45611", "Audio45611")
            .setTracks(app, R.array.Audio45611_track_files, R.array.Audio45611_track_titles,
                    R.array.Audio45611_track_descriptions, R.array.Audio45611_track_types)
            .build();

    /** Hands the service the screens' three extras and returns its last broadcast. */
    private Intent lastBroadcastAfter(String folder, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(PREFIX + "AUDIO_ITEM", playlist.getItem(0));
        // The error test passes a folder that does not exist here and expects that folder's name
        // in the error message.
        intent.putExtra(PREFIX + "AUDIO_FOLDER", folder);
        intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    /**
     * Robolectric's MediaStore (FakeMediaProvider, API 29+) keeps the entries in a database and
     * their files on disk, so the new default is read back through it.
     */
    @Test
    public void eachTypeBecomesTheDefaultAsACopyOfTheAsset() throws Exception {
        AudioItem item = playlist.getItem(0);
        // The packaged bytes that the copied media entry must reproduce exactly.
        byte[] asset = app.getAssets().open(item.getUri()).readAllBytes();
        // The three arrays line up by index: a type, the MediaStore column that flags it, and the
        // standard directory that must hold its file.
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
                RingtoneManager.TYPE_ALARM };
        String[] kinds = { MediaStore.Audio.AudioColumns.IS_RINGTONE,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM };
        String[] folders = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS,
                Environment.DIRECTORY_ALARMS };
        for (int i = 0; i < types.length; i++) {
            Intent broadcast = lastBroadcastAfter(playlist.getFolder(), types[i]);
            // The first argument is the failure message, so when the action is wrong the service's
            // ERROR_MESSAGE is shown.
            assertEquals(broadcast.getStringExtra(PREFIX + "ERROR_MESSAGE"), PREFIX + "RINGTONE_SET",
                    broadcast.getAction());

            Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            // The URI the service reports must be the default the system now returns for this
            // type.
            assertEquals(defaultUri.toString(), broadcast.getStringExtra(PREFIX + "RINGTONE_URI"));
            assertArrayEquals(asset, app.getContentResolver().openInputStream(defaultUri).readAllBytes());
            Cursor row = app.getContentResolver().query(defaultUri,
                    new String[] { MediaStore.MediaColumns.TITLE, kinds[i], MediaStore.MediaColumns.DATA },
                    null, null, null);
            assertTrue(row.moveToFirst());
            assertEquals(item.getTitle(), row.getString(0));
            assertEquals(1, row.getInt(1));
            // Only the parent directory's name is compared, for example Ringtones for
            // TYPE_RINGTONE, not the full path.
            assertEquals(folders[i], new File(row.getString(2)).getParentFile().getName());
            row.close();
        }
    }

    @Test
    public void missingAssetIsAnErrorAndKeepsTheDefault() {
        // Any earlier default works here; the test only checks that it is unchanged after the
        // failure.
        Uri before = Uri.parse("content://media/external/audio/media/7");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, before);

        Intent broadcast = lastBroadcastAfter("no_such_folder", RingtoneManager.TYPE_RINGTONE);

        assertEquals(PREFIX + "ERROR", broadcast.getAction());
        assertTrue(broadcast.getStringExtra(PREFIX + "ERROR_MESSAGE").contains("no_such_folder"));
        // The failed run must not replace the earlier default.
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
