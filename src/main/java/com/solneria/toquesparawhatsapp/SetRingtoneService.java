/*
 * Runs each request on the IntentService worker thread. It reads the item, asset folder and sound
 * type from the intent and picks the shared folder and the MediaStore flag column for that type.
 * Then it copies the asset, registers the copy and sets it as the default. On Android 10 and
 * later, the file is created by inserting a MediaStore row with a relative path and is written
 * through that row's URI. Earlier releases write the file directly into the public folder and then
 * insert a row pointing at its path. Each outcome it handles ends in one broadcast.
 */
package com.solneria.toquesparawhatsapp;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a playlist item's asset into the shared ringtones, notifications or alarms folder,
 * registers the copy with MediaStore and makes it the default sound of that type. The outcome
 * is broadcast as RINGTONE_SET (with the new URI) or ERROR (with a message).
 */
public class SetRingtoneService extends IntentService {
    /**
     * Extra and action names carry the full class name; senders and receivers must use these exact
     * strings.
     */
    private static final String EXTRA_AUDIO_ITEM =
            "com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER =
            "com.solneria.toquesparawhatsapp.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE =
            "com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_TYPE";
    private static final String EXTRA_RINGTONE_URI =
            "com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_URI";
    private static final String EXTRA_ERROR_MESSAGE =
            "com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR_MESSAGE";

    private static final String BROADCAST_RINGTONE_SET =
            "com.solneria.toquesparawhatsapp.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_ERROR =
            "com.solneria.toquesparawhatsapp.SetRingtoneService.ERROR";

    /**
     * The name passed to the superclass names the worker thread.
     */
    public SetRingtoneService() { super(SetRingtoneService.class.getSimpleName()); }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type defaults to ringtone, and any value other than ringtone or notification
        // is treated as an alarm below.
        int ringtoneType = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

        String directoryType;
        String kindColumn;
        if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            directoryType = Environment.DIRECTORY_RINGTONES;
            kindColumn = MediaStore.Audio.AudioColumns.IS_RINGTONE;
        } else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
            directoryType = Environment.DIRECTORY_NOTIFICATIONS;
            kindColumn = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
        } else {
            // TYPE_ALARM, the third type the screens offer
            directoryType = Environment.DIRECTORY_ALARMS;
            kindColumn = MediaStore.Audio.AudioColumns.IS_ALARM;
        }

        // The item's URI is a path inside the app's assets. With folder "sounds" and URI
        // "clips/beep.ogg", the asset is "sounds/clips/beep.ogg" and the copy is named "beep.ogg".
        String assetPath = (folder.length() == 0) ? item.getUri() : folder + "/" + item.getUri();
        String fileName = new File(item.getUri()).getName();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // The MIME type comes from the file name's extension; for example, "mp3" gives audio/mpeg.
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName)));
        // Only the flag column for the chosen type is set true, so the copy is listed under that
        // kind of sound.
        values.put(kindColumn, true);

        try {
            // The asset is opened first, so a missing one leaves nothing behind.
            InputStream in = getAssets().open(assetPath);
            Uri ringtoneUri;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Scoped storage: MediaStore makes the file in the type's shared folder and
                    // the copy is written through the new entry.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryType);
                    ringtoneUri = getContentResolver().insert(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    // A null URI skips the copy; the check after the finally block turns it into
                    // an error broadcast.
                    if (ringtoneUri != null) {
                        copy(in, getContentResolver().openOutputStream(ringtoneUri));
                    }
                } else {
                    File directory = Environment.getExternalStoragePublicDirectory(directoryType);
                    // The folder must exist or be creatable. Otherwise an error is broadcast, and
                    // the finally block still closes the asset.
                    if (!(directory.isDirectory() || directory.mkdirs())) {
                        broadcastError("Shared storage is not writable: " + directory);
                        return;
                    }
                    File file = new File(directory, fileName);
                    // A file of the same name already in the folder is overwritten.
                    copy(in, new FileOutputStream(file));
                    // Before Android 10, MediaStore finds the file through its absolute path in
                    // the DATA column.
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    ringtoneUri = getContentResolver().insert(
                            MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                }
            } finally {
                in.close();
            }
            if (ringtoneUri == null) {
                broadcastError("MediaStore did not register " + fileName);
                return;
            }

            // The default is set only after the copy is written and registered, so the URI points
            // at a complete file.
            RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, ringtoneUri);

            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_RINGTONE_SET);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_RINGTONE_URI, ringtoneUri.toString());
            sendBroadcast(broadcast);
        } catch (IOException ioEx) {
            broadcastError("Could not copy " + assetPath + ": " + ioEx.getMessage());
        } catch (SecurityException | IllegalArgumentException | IllegalStateException ex) {
            // from MediaStore (storage missing or not writable), or from the settings when the
            // app may not change them
            broadcastError("Could not set " + fileName + ": " + ex.getMessage());
        }
    }

    /**
     * copy closes only the output, even when a read or write fails; the caller owns the input and
     * closes it.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Error broadcasts carry only a message string under EXTRA_ERROR_MESSAGE, with the same
     * default category as the success broadcast.
     */
    private void broadcastError(String message) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(broadcast);
    }
}
