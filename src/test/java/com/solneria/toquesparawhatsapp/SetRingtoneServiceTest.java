package com.solneria.toquesparawhatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String PREFIX = "com.solneria.toquesparawhatsapp.SetRingtoneService.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Playlist playlist = new PlaylistBuilder("45611", "Audio45611")
            .setTracks(app, R.array.Audio45611_track_files, R.array.Audio45611_track_titles,
                    R.array.Audio45611_track_descriptions, R.array.Audio45611_track_types)
            .build();
    private final SetRingtoneService service =
            Robolectric.buildService(SetRingtoneService.class).create().get();

    /** The screens' extras: the item, the playlist's folder and the RingtoneManager type. */
    private Intent lastBroadcastAfter(String folder, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(PREFIX + "AUDIO_ITEM", playlist.getItem(0));
        intent.putExtra(PREFIX + "AUDIO_FOLDER", folder);
        intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
        service.onHandleIntent(intent);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void eachTypeBecomesTheDefaultAsACopyOfTheAsset() throws Exception {
        AudioItem item = playlist.getItem(0);
        byte[] asset = app.getAssets().open(item.getUri()).readAllBytes();
        // No MediaStore provider runs under Robolectric: the resolver records each insert and
        // answers with the collection URI plus the row number.
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(service.getContentResolver()).getInsertStatements();
        String[] kinds = { MediaStore.Audio.AudioColumns.IS_RINGTONE,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM };
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
                RingtoneManager.TYPE_ALARM };
        for (int i = 0; i < types.length; i++) {
            Intent broadcast = lastBroadcastAfter(playlist.getFolder(), types[i]);
            assertEquals(broadcast.getStringExtra(PREFIX + "ERROR_MESSAGE"), PREFIX + "RINGTONE_SET",
                    broadcast.getAction());

            Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            assertEquals(defaultUri.toString(), broadcast.getStringExtra(PREFIX + "RINGTONE_URI"));
            ShadowContentResolver.InsertStatement insert = inserts.get(i);
            assertEquals(ContentUris.withAppendedId(insert.getUri(), i + 1), defaultUri);
            ContentValues row = insert.getContentValues();
            assertEquals(item.getTitle(), row.getAsString(MediaStore.MediaColumns.TITLE));
            assertTrue(row.getAsBoolean(kinds[i]));
            File copy = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void missingAssetIsAnErrorAndKeepsTheDefault() {
        Uri before = Uri.parse("content://media/external/audio/media/7");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, before);

        Intent broadcast = lastBroadcastAfter("no_such_folder", RingtoneManager.TYPE_RINGTONE);

        assertEquals(PREFIX + "ERROR", broadcast.getAction());
        assertTrue(broadcast.getStringExtra(PREFIX + "ERROR_MESSAGE").contains("no_such_folder"));
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
