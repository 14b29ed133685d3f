package com.solneria.toquesparawhatsapp;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map AudioCacheSaver wrote to FILENAME in the app's files and answers LOADED (with the
 * map in AUDIO_CACHE) or ERROR, each with FILENAME. A file that does not exist yet loads as an
 * empty map, so the cache service takes that file for its later saves.
 */
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA_AUDIO_CACHE = "com.solneria.toquesparawhatsapp.extra.AUDIO_CACHE";
    private static final String EXTRA_FILENAME = "com.solneria.toquesparawhatsapp.extra.FILENAME";

    private static final String BROADCAST_LOADED = "com.solneria.toquesparawhatsapp.AudioCacheLoader.broadcast.LOADED";
    private static final String BROADCAST_ERROR = "com.solneria.toquesparawhatsapp.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super(AudioCacheLoader.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String fileName = intent.getStringExtra(EXTRA_FILENAME);
        Intent broadcast = new Intent();
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        AudioCacheMap cache = new AudioCacheMap();
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
            try {
                int size = in.readInt();
                for (int i = 0; i < size; i++) {
                    CacheItem item = new CacheItem();
                    String key = in.readUTF();
                    item.filePath = in.readUTF();
                    item.alias = in.readUTF();
                    item.progress = in.readInt();
                    item.cached = in.readBoolean();
                    item.state = CacheState.valueOf(in.readUTF());
                    cache.items.put(key, item);
                }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException notFound) {
            // Nothing saved yet: the empty map is loaded
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            broadcast.setAction(BROADCAST_ERROR);
            sendBroadcast(broadcast);
            return;
        }
        broadcast.setAction(BROADCAST_LOADED);
        broadcast.putExtra(EXTRA_AUDIO_CACHE, cache);
        sendBroadcast(broadcast);
    }
}
