/*
 * Runs on the IntentService worker thread, one save request at a time: it unparcels the map,
 * streams its entries through a buffered data stream, then broadcasts the outcome. An IOException
 * while opening, writing or closing turns the reply into ERROR.
 */
package com.solneria.toquesparawhatsapp;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the AUDIO_CACHE map to FILENAME in the app's files and answers SAVED or ERROR, each with
 * FILENAME. AudioCacheLoader reads the same layout: the entry count, then per entry its URI, file
 * path, alias, progress, cached flag and state name.
 */
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA_AUDIO_CACHE = "com.solneria.toquesparawhatsapp.extra.AUDIO_CACHE";
    private static final String EXTRA_FILENAME = "com.solneria.toquesparawhatsapp.extra.FILENAME";

    private static final String BROADCAST_SAVED = "com.solneria.toquesparawhatsapp.AudioCacheSaver.broadcast.SAVED";
    private static final String BROADCAST_ERROR = "com.solneria.toquesparawhatsapp.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super(AudioCacheSaver.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String fileName = intent.getStringExtra(EXTRA_FILENAME);
        final AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        String result = BROADCAST_SAVED;
        try {
            // MODE_PRIVATE replaces any earlier contents of the file, so each save holds only the
            // map passed in.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
            try {
                // The count goes first so the loader knows how many entries to read back.
                out.writeInt(cache.items.size());
                for (Map.Entry<String, CacheItem> e : cache.items.entrySet()) {
                    CacheItem item = e.getValue();
                    out.writeUTF(e.getKey());
                    out.writeUTF(item.filePath);
                    out.writeUTF(item.alias);
                    out.writeInt(item.progress);
                    out.writeBoolean(item.cached);
                    // The state is stored by name and read back with valueOf, so renaming a
                    // CacheState breaks loading older files.
                    out.writeUTF(item.state.name());
                }
            } finally {
                // Closing flushes the buffer, and doing it in finally releases the file even when
                // a write fails.
                out.close();
            }
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            result = BROADCAST_ERROR;
        }
        Intent broadcast = new Intent();
        broadcast.setAction(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name is echoed so a listener can tell which save finished.
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(broadcast);
    }
}
