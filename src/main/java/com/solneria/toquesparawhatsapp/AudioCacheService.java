/*
 * Owns the audio cache map and runs its background work by starting other services with intents:
 * AudioCacheSaver writes the map to a file, AudioCacheLoader reads one back, and FileDownloader
 * fetches audio into the cache folder. Receivers registered in onCreate turn those workers'
 * results back into changes on this service, and the service re-announces them as its own
 * AudioCache broadcasts. The name fields record the current, saving, loading and pending cache
 * files, and load() depends on them to save the file in use before another one is loaded. Every
 * PlaylistLoader method delegates to the map, with fixed defaults once onDestroy has nulled it.
 */
package com.solneria.toquesparawhatsapp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as a PlaylistLoader by forwarding each call to the wrapped cache, so clients can bind to
 * the service and use it like the map itself.
 */
public class AudioCacheService extends Service implements PlaylistLoader {

    // Downloader receiver
    private FileDownloaderReceiver downloaderReceiver;

    // The audio cache and its listener
    PlaylistLoader cache = new AudioCacheMap();
    /**
     * Set only through setListener on this service; the wrapped cache keeps its own listener, a
     * ServiceCacheListener installed in onCreate.
     */
    AudioCacheListener listener;

    // Saver variables
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Empty until AudioCacheLoaderReceiver handles a matching LOADED broadcast. While it stays
     * empty, load() loads at once instead of saving first.
     */
    String cacheFileName = "";
    /**
     * Empty when idle. It lets startSaving skip a second save of the same file and lets
     * AudioCacheSaverReceiver match a result to the save it started.
     */
    String savingFileName;
    boolean saving;

    // Loader variables
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * File to load once the current save ends. AudioCacheSaverReceiver starts it on SAVED,
     * CANCELLED or ERROR.
     */
    String pendingFileName = "";
    /**
     * Used the same way as savingFileName, but for loads.
     */
    String loadingFileName;
    boolean loading;
    private final Handler handler = new Handler();
    /** The application context, recorded in onCreate for ConnectivityUtils and the cache folder. */
    static Context appContext;

    public AudioCacheService() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Creates a new binder on each bind, so every client gets its own ServiceBinder around
        // this instance.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind, not onBind, when clients bind again after
        // all of them have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // Recorded first because download and deleteItem check connectivity through
        // ConnectivityUtils, which reads this context.
        appContext = getApplicationContext();
        // Swaps in a fresh map when the field is null or holds the EMPTY_CACHE constant, so the
        // listener and later changes go to this service's own instance.
        if (cache == null || cache == AudioCacheMap.EMPTY_CACHE) {
            cache = new AudioCacheMap();
        }

        // Listen for events in the cache
        cache.setListener(new ServiceCacheListener(this));

        // 1. Downloader receiver
        if (downloaderReceiver == null) {
            IntentFilter FILTER =
                    new IntentFilter("com.solneria.toquesparawhatsapp.FileDownloader.broadcast.DOWNLOADED");
            FILTER.addAction("com.solneria.toquesparawhatsapp.FileDownloader.broadcast.DOWNLOADING");
            FILTER.addAction("com.solneria.toquesparawhatsapp.FileDownloader.broadcast.CANCELLED");
            FILTER.addAction("com.solneria.toquesparawhatsapp.FileDownloader.broadcast.ERROR");
            // An intent matches only if each of its categories is in the filter. Intents with no
            // category, or only DEFAULT, therefore pass.
            FILTER.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, FILTER);
            }
        }

        // 2. Saver receiver
        if (saverReceiver == null) {
            IntentFilter FILTER =
                    new IntentFilter("com.solneria.toquesparawhatsapp.AudioCacheSaver.broadcast.SAVED");
            FILTER.addAction("com.solneria.toquesparawhatsapp.AudioCacheSaver.broadcast.CANCELLED");
            FILTER.addAction("com.solneria.toquesparawhatsapp.AudioCacheSaver.broadcast.ERROR");
            FILTER.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, FILTER);
                // Idle state is reset only when the receiver is registered, so startSaving never
                // sees a stale name left over.
                saving = false;
                savingFileName = "";
            }
        }

        // 3. Loader receiver
        if (loaderReceiver == null) {
            IntentFilter FILTER =
                    new IntentFilter("com.solneria.toquesparawhatsapp.AudioCacheLoader.broadcast.LOADED");
            FILTER.addAction("com.solneria.toquesparawhatsapp.AudioCacheLoader.broadcast.CANCELLED");
            FILTER.addAction("com.solneria.toquesparawhatsapp.AudioCacheLoader.broadcast.ERROR");
            FILTER.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, FILTER);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * Registers a receiver for broadcasts sent from within this application.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps away from
        // these receivers. Older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * It receives calls from intents to do some action
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The action selects a single task. START and SET_ITEM do nothing.
        final String action = intent.getAction();
        if (action.equals("com.solneria.toquesparawhatsapp.AudioCache.action.START")) {
            // Nothing to do on start
        } else if (action.equals("com.solneria.toquesparawhatsapp.AudioCache.action.SAVE_CACHE")) {
            // Save the information
            String fileName = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FILENAME");
            // A missing or empty name falls back to the default cache file.
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.solneria.toquesparawhatsapp_cache.dat";
            }
            startSaving(fileName);
        } else if (action.equals("com.solneria.toquesparawhatsapp.AudioCache.action.LOAD_CACHE")) {
            // Load the information
            String fileName = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.solneria.toquesparawhatsapp_cache.dat";
            }
            // Unlike load(), this path does not save the current cache first.
            startLoading(fileName);
        } else if (action.equals("com.solneria.toquesparawhatsapp.AudioCache.action.SET_ITEM")) {
            // Not handled
        } else if (action.equals("com.solneria.toquesparawhatsapp.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI");
            // Both flags default to false when the extras are absent.
            boolean overwrite = intent.getBooleanExtra("com.solneria.toquesparawhatsapp.extra.OVERWRITE",
                    false);
            boolean autoplay = intent.getBooleanExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY",
                    false);
            download(fromUri, overwrite, autoplay);
        } else if (action.equals("com.solneria.toquesparawhatsapp.AudioCache.action.DELETE")) {
            // The boolean result of deleteItem is ignored on this path.
            deleteItem(intent.getStringExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI"));
        }
        // After a kill, Android does not restart the service just to deliver a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFileName here means the final startSaving below cannot be skipped by
            // its same-file check, even if that file was still being saved.
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        // We always save the index here
        startSaving(cacheFileName);

        // The receivers are already gone, so nothing in this instance will handle the result of
        // the final save. Nulling the cache afterwards makes every delegate return its default and
        // turns startSaving, startLoading, download and deleteItem into no-ops.
        if (cache != null) {
            cache.setListener(null);
        }
        cache = null;
    }

    /**
     * Starts saving the cache to the given file, unless that file is already being saved.
     */
    private void startSaving(String fileName) {
        // Skips empty names, a missing cache, and a repeat of the file being saved. For example,
        // with savingFileName "a.dat", a call for "a.dat" does nothing, but a call for "b.dat"
        // starts a new save.
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The cast holds because the only values assigned to cache in this code are
            // AudioCacheMap instances: the field initializer, onCreate, and the loader receiver.
            intent.putExtra("com.solneria.toquesparawhatsapp.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.solneria.toquesparawhatsapp.extra.FILENAME", fileName);
            // State is set before startService. That way the saver's result broadcast, which
            // AudioCacheSaverReceiver checks against savingFileName, always finds the name in
            // place.
            saving = true;
            savingFileName = fileName;
            startService(intent);
        }
    }

    /**
     * Starts loading the cache from the given file, unless that file is already being loaded.
     */
    final void startLoading(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.solneria.toquesparawhatsapp.extra.FILENAME", fileName);
            loading = true;
            loadingFileName = fileName;
            startService(intent);
            // A direct load of the pending file means the post-save hand-off must not start it a
            // second time.
            if (fileName.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    /**
     * Loads the cache from the given file. If another cache file is in use, it is saved
     * first and the load is done once the save finishes.
     */
    public final void load(String fileName) {
        // Example with cacheFileName "a.dat": load("b.dat") stores "b.dat" as pending and saves
        // "a.dat", and the saver receiver then starts loading "b.dat". load("a.dat") only clears
        // pending, because that file is already the current cache. An empty name is ignored.
        if (fileName != null && fileName.length() > 0) {
            if (cacheFileName != null && cacheFileName.length() != 0) {
                if (!fileName.equals(cacheFileName)) {
                    pendingFileName = fileName;
                    startSaving(cacheFileName);
                } else {
                    pendingFileName = "";
                }
            } else {
                startLoading(fileName);
            }
        }
    }

    /**
     * Downloads the file using the file downloader.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
        boolean success;
        if (cache != null &&
                fromUri != null && fromUri.length() > 0) {
            // The file is reused only when overwrite is off, the entry is marked downloaded, and
            // its file still exists on disk. In every other case the code falls through to a fresh
            // download.
            if (!overwrite &&
                    cache.isDownloaded(fromUri)) {
                // Get the info
                String toPath = cache.getFilePath(fromUri);
                if (new File(toPath).exists()) {
                    // If the file exists, set the status to ready and broadcast as already
                    // in cache
                    cache.setStatus(fromUri, CacheState.READY);

                    // Inform that it is already in the cache
                    final Intent INTENT = new Intent();
                    INTENT.setAction("com.solneria.toquesparawhatsapp.AudioCache.broadcast.ALREADY_IN_CACHE");
                    INTENT.addCategory(Intent.CATEGORY_DEFAULT);
                    INTENT.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", fromUri);
                    INTENT.putExtra("com.solneria.toquesparawhatsapp.extra.TO_PATH", toPath);
                    INTENT.putExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY", autoplay);
                    sendBroadcast(INTENT);

                    // Served from disk without any connectivity check.
                    return true;

                }
            }

            // Only download when connected
            if (!ConnectivityUtils.isConnected()) {
                // Returns false with the entry status left unchanged.
                return false;
            }

            // Update the cache entry status
            cache.setStatus(fromUri, CacheState.QUEUED);

            // Make sure the cache folder exists and generate the target path
            File cacheFolder = new File(cache.getCachePath());
            // Creates any missing parent folders. Its result is not checked.
            cacheFolder.mkdirs();
            // A new target path is stored on the entry before the intent is built, so the TO_PATH
            // sent below is the value just set.
            final String TO_PATH = cache.generatePath(fromUri);
            // We set the file path that we will be using to download the file
            cache.setFilePath(fromUri, TO_PATH);

            // Prepare the intent to download the file
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", fromUri);
            intent.putExtra("com.solneria.toquesparawhatsapp.extra.TO_PATH", cache.getFilePath(fromUri));
            intent.putExtra("com.solneria.toquesparawhatsapp.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY", autoplay);
            intent.putExtra("com.solneria.toquesparawhatsapp.extra.OVERWRITE", false);
            // Sends text/html as a MIME type the downloader is given as unacceptable for this
            // audio request.
            ArrayList<String> arrayOfUnacceptables = new ArrayList<>();
            arrayOfUnacceptables.add("text/html");
            intent.putStringArrayListExtra("com.solneria.toquesparawhatsapp.extra.UNACCEPTABLE_MIME_TYPES",
                    arrayOfUnacceptables);
            startService(intent);
            // True means the download service was started, not that the file has arrived. Progress
            // and the outcome come back through FileDownloaderReceiver.
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Cancels an existing download.
     */
    public final void cancelDownload(String fromUri) {
        if (cache != null &&
                fromUri != null && fromUri.length() > 0) {
            // Only a running download is cancelled
            final CacheState STATUS = cache.getStatus(fromUri);
            // Only a DOWNLOADING entry gets a cancel request. QUEUED and every other status are
            // left as they are.
            if (STATUS != CacheState.QUEUED) {
                if (STATUS == CacheState.DOWNLOADING) {
                    // Just send the event to cancel the download
                    Intent cancelIntent =
                            new Intent("com.solneria.toquesparawhatsapp.FileDownloader.action.CANCEL", null,
                                    getApplicationContext(), FileDownloader.class);
                    cancelIntent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", fromUri);
                    // The resulting CANCELLED broadcast is handled by FileDownloaderReceiver,
                    // which sets the entry status.
                    startService(cancelIntent);
                }
            }
        }
    }

    /**
     * Deletes an item both from cache and from local storage.
     */
    public final boolean deleteItem(String fromUri) {
        // Quick validations
        boolean success;
        // Fails without a cache, with an empty URI, when offline, or when the entry is not marked
        // downloaded.
        if (cache == null ||
                fromUri == null || fromUri.length() == 0 ||
                !ConnectivityUtils.isConnected() ||
                !cache.isDownloaded(fromUri)) {
            success = false;
        } else {
            // Delete the file itself if it exists
            final String TO_PATH = cache.getFilePath(fromUri);
            // An empty stored path changes nothing, yet the method still reports success.
            if (TO_PATH != null &&
                    TO_PATH.length() > 0) {
                File file = new File(TO_PATH);
                if (file.exists()) {
                    // Deletion runs in a FileDeleteTask. DeleteCallback receives the URI and path
                    // so it can act on the cache entry once the task finishes.
                    FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, fromUri, TO_PATH));
                    task.execute(TO_PATH);
                } else {
                    // Remove from the cache, as it is not cached
                    cache.setCached(fromUri, false);
                    // We set the status so that the user can do something new
                    cache.setStatus(fromUri, CacheState.READY);
                }
            }
            // True means the request was accepted, not that the file is already gone.
            success = true;
        }
        return success;
    }

    /**
     * Every broadcast helper sends an implicit intent with CATEGORY_DEFAULT and identifies the
     * item by extras.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.solneria.toquesparawhatsapp.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", fromUri);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.TO_PATH", toPath);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    /**
     * FILE is sent as an empty string, so the error is tied to no particular item.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.solneria.toquesparawhatsapp.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * The status is sent as its enum name, so receivers must map it back with CacheState.valueOf.
     */
    final void broadcastStatusChange(String file, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.solneria.toquesparawhatsapp.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.STATUS", status.name());
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.solneria.toquesparawhatsapp.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", fromUri);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.solneria.toquesparawhatsapp.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.FROM_URI", fromUri);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Shares the ERROR action with broadcastError and broadcastErrorFile. Receivers can only tell
     * them apart by which extras are present.
     */
    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.solneria.toquesparawhatsapp.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * These three echo the cache file name so listeners can match the event to the save or load
     * they asked for.
     */
    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.solneria.toquesparawhatsapp.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.solneria.toquesparawhatsapp.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.solneria.toquesparawhatsapp.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastErrorFile(String file) {
        Intent intent = new Intent();
        intent.setAction("com.solneria.toquesparawhatsapp.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.solneria.toquesparawhatsapp.extra.FILE", file);
        sendBroadcast(intent);
    }

    @Override
    public final boolean isDownloaded(String key) {
        // Each delegate below returns a fixed default while cache is null: false, an empty string,
        // NONE, or CacheItem.empty().
        return cache != null ? cache.isDownloaded(key) : false;
    }

    @Override
    public final void setProgress(String key, int progress) {
        if (cache != null) {
            cache.setProgress(key, progress);
        }
    }

    @Override
    public final String getFilePath(String key) {
        return cache != null ? cache.getFilePath(key) : "";
    }

    @Override
    public final String getAlias(String key) {
        return cache != null ? cache.getAlias(key) : "";
    }

    @Override
    public final void setStatus(String key, CacheState status) {
        if (cache != null) {
            cache.setStatus(key, status);
        }
    }

    @Override
    public final CacheState getStatus(String key) {
        return cache != null ? cache.getStatus(key) : CacheState.NONE;
    }

    @Override
    public final String getCachePath() {
        return cache != null ? cache.getCachePath() : "";
    }

    @Override
    public final CacheItem getItem(String key) {
        return cache != null ? cache.getItem(key) : CacheItem.empty();
    }

    @Override
    public final void setFilePath(String key, String path) {
        if (cache != null) {
            cache.setFilePath(key, path);
        }
    }

    @Override
    public final void setListener(AudioCacheListener listener) {
        // Stores the listener on the service only. Nothing here forwards it to the wrapped cache.
        this.listener = listener;
    }

    @Override
    public final void setCached(String key, boolean cached) {
        if (cache != null) {
            cache.setCached(key, cached);
        }
    }

    @Override
    public final String generatePath(String key) {
        return cache != null ? cache.generatePath(key) : "";
    }

    @Override
    public final void updateItem(String key, int progress, CacheState status) {
        if (cache != null) {
            cache.updateItem(key, progress, status);
        }
    }

    @Override
    public final boolean containsItem(String key) {
        return cache != null ? cache.containsItem(key) : false;
    }

}
