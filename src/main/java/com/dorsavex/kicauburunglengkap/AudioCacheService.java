package com.dorsavex.kicauburunglengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A service that downloads audio files into a cache and keeps track of the cached items.
 *
 * Caches are identified by their filename and are loaded and saved in the background
 * by AudioCacheLoader and AudioCacheSaver. The following actions are supported:
 *
 *   - Save the current cache to disk
 *       Intent intent = new Intent(this, AudioCacheService.class);
 *       intent.setAction(AudioCacheService.ACTION_SAVE_CACHE);
 *       startService(intent);
 *
 *   - Load a cache from disk
 *       Intent intent = new Intent(this, AudioCacheService.class);
 *       intent.setAction(AudioCacheService.ACTION_LOAD_CACHE);
 *       startService(intent);
 *
 *   - Download an audio file
 *       Intent intent = new Intent(this, AudioCacheService.class);
 *       intent.setAction(AudioCacheService.ACTION_DOWNLOAD);
 *       intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fileUrl);
 *       startService(intent);
 *
 *   - Delete a downloaded audio file
 *       Intent intent = new Intent(this, AudioCacheService.class);
 *       intent.setAction(AudioCacheService.ACTION_DELETE);
 *       intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fileUrl);
 *       startService(intent);
 *
 *   - Register to receive the service's broadcasts
 *       IntentFilter statusIntentFilter = new IntentFilter();
 *       statusIntentFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADING);
 *       statusIntentFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
 *       statusIntentFilter.addAction(AudioCacheService.BROADCAST_DELETED);
 *       statusIntentFilter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
 *       statusIntentFilter.addAction(AudioCacheService.BROADCAST_ERROR);
 *       statusIntentFilter.addAction(AudioCacheService.BROADCAST_LOADED);
 *       statusIntentFilter.addAction(AudioCacheService.BROADCAST_SAVED);
 *       statusIntentFilter.addAction(AudioCacheService.BROADCAST_CANCELLED);
 *       statusIntentFilter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
 *       statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
 */
public class AudioCacheService extends Service implements AudioCacheController {

    /**
     * The filename that identifies an audio cache.
     *
     * This string is passed as an intent extra value with
     * ACTION_LOAD_CACHE and ACTION_SAVE_CACHE.
     */
    public final static String EXTRA_FILENAME = "com.dorsavex.kicauburunglengkap.extra.FILENAME";

    /** Used to ignore saving audio cache if no changes have been made. */
    public final static String EXTRA_ONLY_IF_CHANGED = "com.dorsavex.kicauburunglengkap.extra.ONLY_IF_CHANGED";

    /**
     * Load the specified cache (or current cache).
     *
     * Optionally, EXTRA_FILENAME can be passed in the Intent to
     * specify a specific cache filename. Otherwise, the current
     * cache is loaded.
     */
    public final static String ACTION_LOAD_CACHE = "com.dorsavex.kicauburunglengkap.AudioCache.action.LOAD_CACHE";

    /**
     * Save the current cache to disk.
     *
     * Optionally, EXTRA_FILENAME can be passed in the Intent to
     * specify a specific cache filename. Otherwise, the current
     * cache is used.
     */
    public final static String ACTION_SAVE_CACHE = "com.dorsavex.kicauburunglengkap.AudioCache.action.SAVE_CACHE";

    /**
     * Start the service.
     */
    public final static String ACTION_START = "com.dorsavex.kicauburunglengkap.AudioCache.action.START";

    /**
     * Set an item in the audio list. This action is accepted but not handled.
     */
    public final static String ACTION_SET_ITEM = "com.dorsavex.kicauburunglengkap.AudioCache.action.SET_ITEM";

    /**
     * Downloads an audio file to the audio cache.
     *
     * If the file already exists in the cache and EXTRA_OVERWRITE is not set,
     * BROADCAST_ALREADY_IN_CACHE is sent instead. If EXTRA_AUTOPLAY is set,
     * the pending intent in EXTRA_AUTOPLAY_INTENT is sent once the file is downloaded.
     */
    public final static String ACTION_DOWNLOAD = "com.dorsavex.kicauburunglengkap.AudioCache.action.DOWNLOAD";

    /**
     * Deletes an existing audio file from the cache.
     */
    public final static String ACTION_DELETE = "com.dorsavex.kicauburunglengkap.AudioCache.action.DELETE";

    /**
     * Extras for FileDownloader intents.
     */
    private final static String EXTRA_OVERWRITE = "com.dorsavex.kicauburunglengkap.extra.OVERWRITE";
    private final static String EXTRA_AUTOPLAY = "com.dorsavex.kicauburunglengkap.extra.AUTOPLAY";
    private final static String EXTRA_AUTOPLAY_INTENT = "com.dorsavex.kicauburunglengkap.extra.AUTOPLAY_INTENT";
    private final static String EXTRA_AUDIO_CACHE_FILENAME = "com.dorsavex.kicauburunglengkap.extra.AUDIO_CACHE_FILENAME";
    private final static String EXTRA_MERGE_AND_DELETE = "com.dorsavex.kicauburunglengkap.extra.MERGE_AND_DELETE";
    private final static String EXTRA_ACCEPT_HEADER = "com.dorsavex.kicauburunglengkap.extra.ACCEPT_HEADER";
    private final static String EXTRA_TIMESTAMP = "com.dorsavex.kicauburunglengkap.extra.TIMESTAMP";
    private final static String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.dorsavex.kicauburunglengkap.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * Extras for AudioCacheUpdater intents.
     */
    private final static String EXTRA_KEY = "com.dorsavex.kicauburunglengkap.extra.KEY";
    private final static String EXTRA_PATH = "com.dorsavex.kicauburunglengkap.extra.PATH";

    /**
     * Sent once a cache has been loaded.
     */
    public final static String BROADCAST_LOADED = "com.dorsavex.kicauburunglengkap.AudioCache.broadcast.LOADED";

    /**
     * A status change in the cache
     */
    public final static String BROADCAST_STATUS_CHANGE = "com.dorsavex.kicauburunglengkap.AudioCache.broadcast.STATUS_CHANGE";

    /**
     * Sent once the audio cache has been saved to disk.
     */
    public final static String BROADCAST_SAVED = "com.dorsavex.kicauburunglengkap.AudioCache.broadcast.SAVED";

    /**
     * Sent once an audio file has been downloaded.
     */
    public final static String BROADCAST_DOWNLOADED = "com.dorsavex.kicauburunglengkap.AudioCache.broadcast.DOWNLOADED";

    /**
     * Sent when an audio file starts downloading.
     */
    public final static String BROADCAST_DOWNLOADING = "com.dorsavex.kicauburunglengkap.AudioCache.broadcast.DOWNLOADING";

    /**
     * An error has occurred while downloading or deleting an audio file, or
     * while loading or saving a cache.
     *
     * Retrieve the associated file by retrieving the intent extra value of EXTRA_FILE.
     */
    public final static String BROADCAST_ERROR = "com.dorsavex.kicauburunglengkap.AudioCache.broadcast.ERROR";

    /**
     * Sent when loading or saving a cache was cancelled.
     */
    public final static String BROADCAST_CANCELLED = "com.dorsavex.kicauburunglengkap.AudioCache.broadcast.CANCELLED";

    /**
     * The error message associated with an error, if any.
     */
    public final static String EXTRA_ERROR_MESSAGE = "com.dorsavex.kicauburunglengkap.extra.ERROR_MESSAGE";

    /**
     * The file associated with an error or a status change.
     */
    public final static String EXTRA_FILE = "com.dorsavex.kicauburunglengkap.extra.FILE";

    /**
     * Sent when a requested audio file already exists in the cache.
     */
    public final static String BROADCAST_ALREADY_IN_CACHE = "com.dorsavex.kicauburunglengkap.AudioCache.broadcast.ALREADY_IN_CACHE";

    /**
     * Extra to identify the source URI for an audio file being downloaded or deleted.
     *
     * This value is passed as the intent extra value to ACTION_DOWNLOAD, ACTION_DELETE,
     * and various broadcasts.
     */
    public final static String EXTRA_FROM_URI = "com.dorsavex.kicauburunglengkap.extra.FROM_URI";

    /**
     * The local path of an audio file.
     * This is only used in broadcasts.
     */
    public final static String EXTRA_TO_PATH = "com.dorsavex.kicauburunglengkap.extra.TO_PATH";

    /**
     * Sent once an audio file has been deleted.
     */
    public final static String BROADCAST_DELETED = "com.dorsavex.kicauburunglengkap.AudioCache.broadcast.DELETED";

    public final static String EXTRA_STATUS = "com.dorsavex.kicauburunglengkap.extra.STATUS";

    // FileDownloader intents
    private final static String ACTION_FILE_CANCEL = "com.dorsavex.kicauburunglengkap.FileDownloader.action.CANCEL";
    private final static String BROADCAST_FILE_DOWNLOADED = "com.dorsavex.kicauburunglengkap.FileDownloader.broadcast.DOWNLOADED";
    private final static String BROADCAST_FILE_DOWNLOADING = "com.dorsavex.kicauburunglengkap.FileDownloader.broadcast.DOWNLOADING";
    private final static String BROADCAST_FILE_PROGRESS = "com.dorsavex.kicauburunglengkap.FileDownloader.broadcast.PROGRESS";
    private final static String BROADCAST_FILE_CANCELLED = "com.dorsavex.kicauburunglengkap.FileDownloader.broadcast.CANCELLED";
    private final static String BROADCAST_FILE_ERROR = "com.dorsavex.kicauburunglengkap.FileDownloader.broadcast.ERROR";

    // AudioCacheSaver intents
    private final static String BROADCAST_SAVER_SAVED = "com.dorsavex.kicauburunglengkap.AudioCacheSaver.broadcast.SAVED";
    private final static String BROADCAST_SAVER_CANCELLED = "com.dorsavex.kicauburunglengkap.AudioCacheSaver.broadcast.CANCELLED";
    private final static String BROADCAST_SAVER_ERROR = "com.dorsavex.kicauburunglengkap.AudioCacheSaver.broadcast.ERROR";

    // AudioCacheLoader intents
    private final static String BROADCAST_LOADER_LOADED = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.LOADED";
    private final static String BROADCAST_LOADER_FILE_NOT_FOUND = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    private final static String BROADCAST_LOADER_CANCELLED = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.CANCELLED";
    private final static String BROADCAST_LOADER_ERROR = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.ERROR";

    // AudioCacheUpdater intents
    private final static String ACTION_UPDATER_SET_DOWNLOADED = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.action.SET_DOWNLOADED";
    private final static String BROADCAST_UPDATER_SAVED = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.broadcast.SAVED";
    private final static String BROADCAST_UPDATER_CANCELLED = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.broadcast.CANCELLED";
    private final static String BROADCAST_UPDATER_ERROR = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.broadcast.ERROR";

    /**
     * The name of the cache that is currently being saved.
     */
    private String pendingSaveName;

    /**
     * The name of the cache that is currently being loaded.
     */
    private String loadingFilename;

    /**
     * Receiver for the AudioCacheSaver service.
     */
    private AudioCacheSaverReceiver saverReceiver;

    /**
     * Receiver for the AudioCacheLoader service.
     */
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Receiver for the FileDownloader service.
     */
    private FileDownloaderReceiver downloaderReceiver;

    /**
     * Receiver for the AudioCacheUpdater service.
     */
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * The unique filename for the current loaded cache.
     */
    private String currentFilename = "";

    /**
     * The filename of a cache that will be loaded next.
     */
    private String nextFilename = "";

    /** The time (in milliseconds) when the cache was last saved. */
    private long lastSaveTime;

    /** The time (in milliseconds) when the cache was last modified. */
    private long lastChangeTime;

    /**
     * A map of cache filenames and their associated caches in memory.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /** The broadcast manager used to register and de-register with broadcasts. */
    LocalBroadcastManager broadcastManager;

    /**
     * Default size of a new cache.
     */
    static int defaultCacheSize() {
        return 1024;
    }

    /**
     * Register a cache for a key, or remove it if the cache is null.
     * @param key The cache filename
     * @param cacheMap The cache to use
     */
    public static void registerCache(String key, AudioCacheMap cacheMap) {
        // Null or empty keys are ignored, so nothing is ever registered under "".
        if (key != null && key.length() > 0) {
            // The registry is static, so it is shared by every instance and outlives the service.
            // ConcurrentHashMap rejects null values, which is why a null map means remove.
            if (cacheMaps == null) cacheMaps = new ConcurrentHashMap<>();
            if (cacheMaps != null) {
                if (cacheMap != null)
                    cacheMaps.put(key, cacheMap);
                else cacheMaps.remove(key);
            }
        }
    }

    /**
     * Get the cache, if any, associated with a key.
     * @param key The cache filename
     * @return The cache, or null if it doesn't exist
     */
    public static AudioCacheMap getCache(String key) {
        // Returns null for null or empty keys, or before any cache has been registered.
        if (key != null && key.length() > 0 && cacheMaps != null)
            return cacheMaps.get(key);
        return null;
    }

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private void startForegroundNotification(Notification notification) {
        // Counts foreground starts. Each one is undone by releaseForeground, and the notification
        // is only removed once the count reaches zero.
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            // The channel id must match the one created in onCreate, or the notification is not
            // shown on API 26 and later.
            notificationBuilder = new NotificationCompat.Builder(
                    getApplicationContext(),
                    "audio_cache"
            )
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    // No timestamp on the notification
                    .setShowWhen(false);
        }

        return(notificationBuilder);
    }

    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDeleted(final String key, final String path, final boolean deleted) {
            // A failed delete is reported as BROADCAST_ERROR with the path in the message.
            if (deleted) {
                broadcastDeleted(key, path);
                return;
            }
            broadcastErrorFor(key, getString(R.string.unable_to_delete_file, path));
        }
    };

    /** The current associated cache. */
    private AudioCacheMap cache = new AudioCacheMap(defaultCacheSize(), deleteListener);

    /** A callback to broadcast audio cache status changes. */
    private AudioCacheController.StatusListener statusListener = new AudioCacheController.StatusListener() {
        @Override
        public final void onStatusChanged(String itemUri, CacheItem.State state) {
            // Every status change marks the cache as modified. This is what makes
            // saveCacheIfChanged and EXTRA_ONLY_IF_CHANGED save.
            lastChangeTime = System.currentTimeMillis();

            // Broadcast changes
            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction(BROADCAST_STATUS_CHANGE);
            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The state is sent by enum name, so receivers must compare names, not ordinals.
            intentBroadcast.putExtra(EXTRA_STATUS, state.name());
            intentBroadcast.putExtra(EXTRA_FILE, itemUri);
            broadcastManager.sendBroadcast(intentBroadcast);

            if (listener != null)
                listener.onStatusChanged(itemUri, state);
        }
    };

    /**
     * A listener to notify of cache changes.
     */
    private AudioCacheController.StatusListener listener;

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Low importance keeps the download notification silent,
        // and it is hidden from the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
            );
            chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            chan.setShowBadge(false);
            chan.enableLights(false);
            chan.enableVibration(false);
            notificationManager.createNotificationChannel(chan);
        }

        // Set up callbacks for default (empty) cache
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(defaultCacheSize(), deleteListener);
        }
        // Hooks the listener so changes are broadcast and counted for saving.
        cache.statusListener = statusListener;

        // Register downloader broadcast intent
        if (downloaderReceiver == null) {
            IntentFilter downloaderIntentFilter = new IntentFilter(
                    BROADCAST_FILE_DOWNLOADED);
            downloaderIntentFilter.addAction(BROADCAST_FILE_DOWNLOADING);
            downloaderIntentFilter.addAction(BROADCAST_FILE_PROGRESS);
            downloaderIntentFilter.addAction(BROADCAST_FILE_CANCELLED);
            downloaderIntentFilter.addAction(BROADCAST_FILE_ERROR);
            downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, downloaderIntentFilter);
        }

        // Register audio cache saver broadcast intents
        if (saverReceiver == null) {
            IntentFilter saverIntentFilter = new IntentFilter(
                    BROADCAST_SAVER_SAVED);
            saverIntentFilter.addAction(BROADCAST_SAVER_CANCELLED);
            saverIntentFilter.addAction(BROADCAST_SAVER_ERROR);
            saverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, saverIntentFilter);
                // No save is in progress for a new receiver.
                pendingSaveName = "";
            }
        }

        // Register audio cache loader broadcast intents
        if (loaderReceiver == null) {
            IntentFilter loaderIntentFilter = new IntentFilter(
                    BROADCAST_LOADER_LOADED);
            loaderIntentFilter.addAction(BROADCAST_LOADER_FILE_NOT_FOUND);
            loaderIntentFilter.addAction(BROADCAST_LOADER_CANCELLED);
            loaderIntentFilter.addAction(BROADCAST_LOADER_ERROR);
            loaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, loaderIntentFilter);
                loadingFilename = "";
            }
        }

        // Register audio cache updater broadcast intents
        if (updaterReceiver == null) {
            IntentFilter updaterIntentFilter = new IntentFilter(
                    BROADCAST_UPDATER_SAVED);
            updaterIntentFilter.addAction(BROADCAST_UPDATER_CANCELLED);
            updaterIntentFilter.addAction(BROADCAST_UPDATER_ERROR);
            updaterIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, updaterIntentFilter);
            }
        }
    }

    /** Save the current cache to a filename. */
    private void saveCache(String filename) {
        startSaver(filename, cache);
    }

    private void saveCacheIfChanged() {
        if (isCacheModified()) {
            startSaver(currentFilename, cache);
        }
    }

    private boolean isCacheModified() {
        // Both times are wall-clock milliseconds. Equal values count as unmodified.
        return lastChangeTime > lastSaveTime;
    }

    /**
     * If the name is unknown, a new cache (holding the previous cache's items when merging) is
     * registered and becomes current at once, and the file loads in the background. The loaded
     * result is then selected through the LOADED receiver.
     */
    private void selectCache(String filename, boolean merge) {
        AudioCacheMap dstMap = getCache(filename);
        if (dstMap == null) {
            AudioCacheMap srcMap = cache;
            cache = new AudioCacheMap(defaultCacheSize(), deleteListener);
            cache.statusListener = statusListener;
            // Merge downloads from the previous cache into the new cache
            if (merge && srcMap != null) {
                cache.merge(srcMap);
            }
            registerCache(filename, cache);
            startLoader(filename);
        } else {
            dstMap.deleteListener = deleteListener;
            dstMap.statusListener = statusListener;
            // Merge downloads from the previous cache into the new cache
            if (merge && cache != null && dstMap != cache) {
                dstMap.merge(cache);
            }
            cache = dstMap;
        }
        // Set even when the load is still pending, so the LOADED broadcast for this name matches
        // currentFilename.
        currentFilename = filename;
    }

    /**
     * Mark the specified key as not found.
     * @param key The key of the cache to mark as not found
     */
    private static void markNotFound(Context context, String key) {
        if (key != null && key.length() > 0) {
            // Save the not-found state
            SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean(PREFERENCE_NOTFOUND_PREFIX + key, true);
                    editor.apply();
                }
            }
        }
    }

    final void startLoader(String filename) {
        if (filename != null && filename.length() > 0) {
            // Check if we're already loading the file
            if (!filename.equals(loadingFilename)) {
                Intent intentLoadCache = new Intent(
                        this, AudioCacheLoader.class
                );
                intentLoadCache.putExtra(EXTRA_FILENAME, filename);
                loadingFilename = filename;
                startService(intentLoadCache);

                // Clear the lookahead value
                if (filename.equals(nextFilename))
                    nextFilename = "";
            }
            // else already in the process of loading
        }
    }

    private void startSaver(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0 && map != null) {
            // Check if we're already saving the file
            if (!filename.equals(pendingSaveName)) {
                Intent intentSaveCache = new Intent(
                        this, AudioCacheSaver.class
                );

                // Register the map so it can be saved
                registerCache(filename, map);

                intentSaveCache.putExtra(EXTRA_FILENAME, filename);
                intentSaveCache.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                pendingSaveName = filename;
                // On API 26 and later, a service started this way must call startForeground
                // shortly after starting, or the system stops the app.
                ContextCompat.startForegroundService(
                        this, intentSaveCache);
            }
            // else already in the process of saving
        }
    }

    /**
     * Mark an item as a pending download.
     * @param key An item key to add
     */
    private void addPendingDownload(String key) {
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<>();
        pendingDownloads.add(key);
    }

    /** Remove an item from the pending downloads. */
    private void removePendingDownload(String key) {
        if (pendingDownloads != null) {
            pendingDownloads.remove(key);
            // The set is dropped when empty, so isPending returns false straight away.
            if (pendingDownloads.isEmpty())
                pendingDownloads = null;
        }
    }

    /** Leave the foreground state once no more downloads hold it, saving the cache if it changed. */
    private void releaseForeground() {
        // The count is clamped at zero, so an extra release cannot make later starts off by one.
        // The last release saves a changed cache and removes the notification.
        foregroundCount--;
        if (foregroundCount <= 0) {
            foregroundCount = 0;
            saveCacheIfChanged();
            stopForeground(true);
        }
    }

    /** Return the file name part of a path. */
    private static String fileNameOf(String path) {
        if (path == null) {
            return "";
        }
        int pos = path.lastIndexOf('/');
        if (pos < 0) pos = path.lastIndexOf('\\');
        if (pos >= 0) path = path.substring(pos + 1);
        return path;
    }

    private int foregroundCount;
    private Set<String> pendingDownloads;

    /** Return true if an item is a pending download in this service. */
    final boolean isPending(String key) {
        return pendingDownloads != null && key != null && pendingDownloads.contains(key);
    }

    /** Return the bind interface. */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes later binds call onRebind.
        return true;
    }

    @Override
    public void onDestroy() {
        // Clear up background receivers
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            pendingSaveName = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // The receivers are unregistered first, which resets pendingSaveName to "". This final
        // save is therefore never skipped as a duplicate of a save still in flight. Its result is
        // no longer received.
        saveCacheIfChanged();

        // The map can stay in the static cacheMaps registry after the service is gone. Detaching
        // the listeners stops it from calling back into a destroyed service.
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // Starting the service needs no further work
        }
        else if (action.equals(ACTION_SAVE_CACHE)) {
            // An empty name falls back to the current cache. If both are empty, startSaver ignores
            // the request.
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0)
                filename = currentFilename;

            // With EXTRA_ONLY_IF_CHANGED, a save happens only when a status change is newer than
            // the last completed save.
            if (!intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false) || isCacheModified()) {
                saveCache(filename);
            }
        }
        else if (action.equals(ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0)
                filename = currentFilename;
            startLoader(filename);
        }
        else if (action.equals(ACTION_SET_ITEM)) {
            // Not handled
        }
        else if (action.equals(ACTION_DOWNLOAD)) {
            String key = intent.getStringExtra(EXTRA_FROM_URI);
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            PendingIntent pending = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            download(key, overwrite, autoplay, pending);
        } else if (action.equals(ACTION_DELETE)) {
            String key = intent.getStringExtra(EXTRA_FROM_URI);
            deleteItem(key);
        }

        // The service is not restarted by the system after being killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Return true if this item has been downloaded to a file.
     *
     * To get the local file for the downloaded item, call {@link #getFilePath}.
     */
    public final boolean isCached(String itemUri) {
        // After onDestroy the cache is null, and these accessors return false, "" or
        // CacheItem.empty() instead of failing.
        return cache != null ? cache.isDownloaded(itemUri) : false;
    }

    /**
     * Return true if this cache contains an item, regardless of whether the item is in
     * progress of being downloaded, queued for download, or has been downloaded. To check
     * if an item has been downloaded to a file, call {@link #isCached}.
     */
    public final boolean containsItem(String itemUri) {
        return cache != null ? cache.contains(itemUri) : false;
    }

    /**
     * Return the state of an item in the cache.
     */
    public final CacheItem getItem(String itemUri) {
        return cache != null ? cache.getItem(itemUri) : CacheItem.empty();
    }

    public final void setItemProgressState(String itemUri, final int progress, CacheItem.State state) {
        if (cache != null) {
            cache.setProgressAndState(itemUri, progress, state);
        }
    }

    public final void setItemProgress(String itemUri, final int progress) {
        if (cache != null) {
            cache.setProgress(itemUri, progress);
        }
    }

    public final void setItemState(String itemUri, CacheItem.State state) {
        if (cache != null) {
            cache.setState(itemUri, state);
        }
    }

    public final void setItemDownloaded(String itemUri, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(itemUri, downloaded);
        }
    }

    /**
     * Return the full path to the file associated with the specified item.
     */
    public final String getFilePath(String itemUri) {
        return cache != null ? cache.getFilePath(itemUri) : "";
    }

    public final String getItemUri(String path) {
        return cache != null ? cache.getKeyForPath(path) : "";
    }

    public final String getCacheDirectory() {
        return cache != null ? cache.getDirectory() : "";
    }

    private final static String PREFERENCE_NOTFOUND_PREFIX = "notfound_";

    /**
     * Load another cache in the background and merge it into the current cache,
     * unless it was earlier marked as not found or is the current cache.
     *
     * @param filename A cache key to preload
     * @see #switchToCache
     */
    public final void preloadCache(String filename) {
        // A preload runs with EXTRA_MERGE_AND_DELETE and does not touch loadingFilename. Its
        // result is handled apart from normal loads.
        if (filename.length() > 0) {
            boolean markedNotfound = false;

            if (filename.length() > 0) {
                SharedPreferences preferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (preferences != null) {
                    markedNotfound = preferences.getBoolean(PREFERENCE_NOTFOUND_PREFIX + filename, false);
                }
            }

            // The current cache is never preloaded, because that would merge it into itself.
            if (!markedNotfound && !filename.equals(currentFilename)) {
                // Preload the following cache in the background
                Intent intentLoadCache = new Intent(
                        this, AudioCacheLoader.class
                );
                intentLoadCache.putExtra(EXTRA_FILENAME, filename);
                intentLoadCache.putExtra(EXTRA_MERGE_AND_DELETE, true);
                startService(intentLoadCache);
            }
        }
    }

    /**
     * Save the current cache to disk and set it to a different cache by name.
     *
     * @param filename A cache key to switch to
     * @see #preloadCache
     */
    public final void switchToCache(String filename) {
        if (filename.length() > 0) {
            if (cache != null) {
                // Switching to the current cache is a no-op and does not save.
                if (filename.equals(currentFilename))
                    return;

                // Without a name the current cache can't be saved, so carry its items
                // over to the new cache
                if (currentFilename == null || currentFilename.length() <= 0) {
                    selectCache(filename, true);
                    return;
                }

                // Save the current cache to disk by starting the saver service
                registerCache(currentFilename, cache);
                saveCache(currentFilename);
            }
            // When cache is null, this selects without saving anything.
            selectCache(filename, false);
        }
    }

    /**
     * Start downloading the specified audio item.
     *
     * Returns true if the item is already pending, already in the cache, or its
     * download has been started.
     *
     * @see #enqueueDownload
     * @see #cancel
     */
    public final boolean download(String key, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        boolean okay = false;
        // A key that is already pending returns true at once. It does not start another download
        // or another foreground count.
        if (!isPending(key)) {
            if (cache != null && key != null && key.length() > 0) {
                // A download is redone when overwrite is set, when the item is not flagged
                // downloaded, or when the flag is set but the file is missing on disk.
                if (overwrite || !cache.isDownloaded(key) || !new File(cache.getFilePath(key)).exists()) {
                    // When offline, nothing is queued, no state changes, and the method returns
                    // false.
                    if (NetworkUtil.isConnected()) {
                        Notification notification = getNotificationBuilder()
                                .setContentText("")
                                .build();
                        // The builder is shared, so progress set for an earlier file stays on the
                        // notification until the next PROGRESS broadcast.
                        startForegroundNotification(notification);

                        cache.setState(key, CacheItem.State.QUEUED);
                        String audioCacheDir = cache.getDirectory();

                        // Create a directory should one not exist
                        new File(audioCacheDir).mkdirs();

                        // Create a filename where the file is saved, and add it to
                        // the map before it is downloaded
                        cache.setFilename(key, cache.createFilename(key));

                        // Enqueue the download with the background downloader service
                        Intent intentDownloader = new Intent(
                                this, FileDownloader.class
                        );
                        intentDownloader.putExtra(EXTRA_FROM_URI, key);
                        intentDownloader.putExtra(EXTRA_TO_PATH, cache.getFilePath(key));
                        intentDownloader.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
                        intentDownloader.putExtra(EXTRA_AUTOPLAY, autoplay);
                        // Tags the download with the cache it was started for. The receiver uses
                        // this to route results after the current cache has changed.
                        intentDownloader.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
                        intentDownloader.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                        if (autoplayIntent != null)
                            intentDownloader.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
                        intentDownloader.putExtra(EXTRA_OVERWRITE, false);

                        // Reject HTML responses in place of audio
                        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                        unacceptableMimeTypes.add("text/html");
                        intentDownloader.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);
                        startService(intentDownloader);

                        // Add the pending download
                        addPendingDownload(key);
                        okay = true;
                    }
                } else {
                    // The file is already in the cache
                    okay = true;
                    String path = cache.getFilePath(key);
                    cache.setState(key, CacheItem.State.READY);
                    broadcastAlreadyInCache(key, path);
                }
            }
        }
        else okay = true;
        return okay;
    }

    /**
     * Start downloading an item without autoplay.
     *
     * This is equivalent to download(key, false, false, null).
     */
    public final boolean enqueueDownload(String key) {
        return download(key, false, false, null);
    }

    /**
     * Cancel the download of an item that is queued or downloading.
     */
    public final void cancel(String itemUri) {
        if (cache != null && itemUri != null && itemUri.length() > 0) {
            CacheItem.State state = cache.getState(itemUri);
            // Only QUEUED or DOWNLOADING items are cancelled. The cache update comes later with
            // the FileDownloader CANCELLED broadcast.
            if (state == CacheItem.State.QUEUED || state == CacheItem.State.DOWNLOADING) {
                Intent intentCancel = new Intent(ACTION_FILE_CANCEL, null,
                        getApplicationContext(), FileDownloader.class);
                intentCancel.putExtra(EXTRA_FROM_URI, itemUri);
                intentCancel.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                intentCancel.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
                startService(intentCancel);
            }
        }
    }

    /**
     * Deletes the downloaded file of an item in the cache and marks the item as not downloaded.
     *
     * Returns true if the item was downloaded and its deletion has been handled.
     */
    public final boolean deleteItem(String itemUri) {
        boolean okay = false;
        // Deletion needs a downloaded item. Otherwise it returns false and nothing changes.
        if (cache != null && itemUri != null && itemUri.length() > 0
                && cache.isDownloaded(itemUri)) {
            okay = true;
            String path = cache.getFilePath(itemUri);
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (file.exists()) {
                    new FileDeleter(new FileDeleter.DeleteCallback() {
                        @Override
                        public final void onComplete(boolean deleted) {
                            if (deleted) {
                                // Runs after the file delete completes, so the item stays flagged
                                // downloaded until then.
                                cache.setDownloaded(itemUri, false);
                                // The status listener is called too
                                cache.setState(itemUri, CacheItem.State.READY);
                                // DELETE broadcast
                                broadcastDeleted(itemUri, path);
                                return;
                            }
                            broadcastErrorFor(itemUri, getString(R.string.unable_to_delete_file, path));
                        }
                    }).execute(path);
                }
                else {
                    // The file is already gone, so only the flag and state are reset. No DELETED
                    // broadcast is sent.
                    cache.setDownloaded(itemUri, false);
                    // The status listener is called too
                    cache.setState(itemUri, CacheItem.State.READY);
                }
            }
        }
        return okay;
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A generic error carries an empty EXTRA_FILE and no EXTRA_ERROR_MESSAGE.
        intent.putExtra(EXTRA_FILE, "");
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorFor(String key, String message) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_FILE, key);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String key, String path) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, key);
        intent.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String key) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, key);
        broadcastManager.sendBroadcast(intent);
    }

    /* Broadcast that loading or saving a cache was cancelled. */
    final void broadcastCancelled(String key) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, key);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String key, String path) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, key);
        intent.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(intent);
    }

    /** Broadcast that a download has started. */
    private void broadcastDownloading(String source, String target) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, source);
        intent.putExtra(AudioCacheService.EXTRA_TO_PATH, target);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String key, String path) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, key);
        intent.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(intent);
    }

    private final static String EXTRA_PROGRESS_BYTES = "com.dorsavex.kicauburunglengkap.extra.PROGRESS_BYTES";
    private final static String EXTRA_TOTAL_BYTES = "com.dorsavex.kicauburunglengkap.extra.TOTAL_BYTES";

    /**
     * Broadcast receiver for the FileDownloader service.
     *
     * Updates the cache, the progress notification and the foreground state for
     * downloads of the current cache or of items this cache contains. Downloads made
     * for another cache are passed on to AudioCacheUpdater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The FileDownloader service can download multiple files concurrently.
            // So, we need to know which cache the broadcast applies to (which may be
            // different than the current active cache).
            String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            // The cache name comes from EXTRA_AUDIO_CACHE_FILENAME, which download() sets to
            // currentFilename when the download starts. After a switchToCache it no longer
            // matches, and only keys the current cache contains are handled below.
            final boolean sameFilename = filename != null && filename.equals(currentFilename);

            if (BROADCAST_FILE_DOWNLOADING.equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0) {
                    // Items of a previous cache are still updated here when the current cache
                    // contains the same key.
                    if (sameFilename || cache.contains(key)) {
                        String path = intent.getStringExtra(EXTRA_TO_PATH);
                        cache.setState(key, CacheItem.State.DOWNLOADING);
                        addPendingDownload(key);
                        broadcastDownloading(key, path);
                    }
                }
            }
            if (BROADCAST_FILE_DOWNLOADED.equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0) {
                    if (sameFilename || cache.contains(key)) {
                        String path = intent.getStringExtra(EXTRA_TO_PATH);
                        cache.setDownloaded(key, true);
                        cache.setState(key, CacheItem.State.DOWNLOADED);

                        // Send the autoplay intent, if any
                        if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
                            final PendingIntent pending = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if (pending != null) {
                                try {
                                    // A cancelled PendingIntent is ignored; the download still
                                    // counts as complete.
                                    pending.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // fall through (do nothing)
                                }
                            }
                        }

                        // Read this before removePendingDownload. After removal isPending(key) is
                        // always false, and the foreground count would never be released for a
                        // download that belongs to another cache.
                        final boolean foreground = sameFilename || isPending(key);
                        removePendingDownload(key);
                        broadcastDownloaded(key, path);

                        // Once the download is complete, leave the foreground state
                        if (foreground) {
                            releaseForeground();
                        }
                    }

                    // Downloads started for another cache are handed to AudioCacheUpdater even
                    // when the current cache also holds the key. In that case BROADCAST_DOWNLOADED
                    // is sent here and again when the updater reports SAVED.
                    if (!sameFilename) {
                        // Save the item to its associated cache
                        String filepath = intent.getStringExtra(EXTRA_TO_PATH);
                        if (filename != null && !filename.isEmpty() && key != null && !key.isEmpty() && filepath != null && !filepath.isEmpty()) {
                            Intent intentBackgroundUpdater = new Intent(
                                    ACTION_UPDATER_SET_DOWNLOADED,
                                    null,
                                    getApplicationContext(),
                                    AudioCacheUpdater.class
                            );
                            // Copies every downloader extra, including EXTRA_AUTOPLAY and
                            // EXTRA_AUTOPLAY_INTENT. The putExtra calls that follow overwrite any
                            // of the same keys.
                            if (intent != null) intentBackgroundUpdater.putExtras(intent.getExtras());
                            intentBackgroundUpdater.putExtra(EXTRA_AUDIO_CACHE_FILENAME, filename);
                            intentBackgroundUpdater.putExtra(EXTRA_KEY, key);
                            intentBackgroundUpdater.putExtra(EXTRA_PATH, filepath);
                            ContextCompat.startForegroundService(AudioCacheService.this, intentBackgroundUpdater);
                        }
                    }
                }
            }
            else if (BROADCAST_FILE_PROGRESS.equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0 && (sameFilename || cache.contains(key))) {
                    // Update the progress message
                    long progressBytes = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0);
                    long totalBytes = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);
                    String audioFilename = intent.getStringExtra(EXTRA_TO_PATH);
                    audioFilename = audioFilename != null ? fileNameOf(audioFilename) : "";

                    Notification notification = getNotificationBuilder()
                            .setContentText(audioFilename)
                            .setProgress((int) totalBytes, (int) progressBytes, false)
                            .build();
                    // Uses the same id as startForeground, so this updates the foreground
                    // notification instead of adding a second one.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            else if (BROADCAST_FILE_CANCELLED.equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0 && (sameFilename || cache.contains(key))) {
                    cache.setState(key, CacheItem.State.CANCELLED);
                    // Only downloads this service counted release the foreground state.
                    if (sameFilename || isPending(key)) {
                        removePendingDownload(key);
                        releaseForeground();
                    }
                }
            }
            else if (BROADCAST_FILE_ERROR.equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0 && (sameFilename || cache.contains(key))) {
                    cache.setState(key, CacheItem.State.ERROR);
                    String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    if (message != null && message.length() > 0) {
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction(BROADCAST_ERROR);
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        intentBroadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
                        intentBroadcast.putExtra(EXTRA_FILE, key);
                        broadcastManager.sendBroadcast(intentBroadcast);
                    } else broadcastError();

                    // Releases the foreground state just as a cancel does, so a failed download
                    // does not keep the notification.
                    if (sameFilename || isPending(key)) {
                        removePendingDownload(key);
                        releaseForeground();
                    }
                }
            }
        }
    }

    /**
     * Broadcast receiver for the AudioCacheLoader service.
     *
     * Selects a loaded cache if it is the current one, or merges a preloaded cache
     * into the current cache and deletes its file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BROADCAST_LOADER_LOADED.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The cache has been loaded into memory
                if (filename != null && filename.length() > 0) {
                    final boolean mergeDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                    if (mergeDelete) {
                        boolean selected = false;
                        // A preloaded cache becomes the current cache. The current items are
                        // merged into it, and it is registered under currentFilename, not under
                        // its own name.
                        if (filename != null && filename.length() > 0 && !filename.equals(currentFilename)) {
                            AudioCacheMap dstMap = getCache(filename);
                            if (dstMap != null) {
                                selected = true;
                                if (dstMap != null) {
                                    dstMap.deleteListener = deleteListener;
                                    dstMap.statusListener = statusListener;
                                    // Merge downloads from the previous cache into the loaded cache
                                    if (dstMap != cache && cache != null) {
                                        dstMap.merge(cache);
                                    }
                                    cache = dstMap;
                                    // Registered under the current name so that the next save
                                    // writes the merged items to the current cache file.
                                    registerCache(currentFilename, cache);
                                }
                                // The preloaded cache file lives in the app's private files
                                // directory. It is deleted because its contents now live in the
                                // current cache. The delete result is ignored.
                                File audioCacheFile = getFileStreamPath(filename);
                                final String audioCachePath = audioCacheFile.getAbsolutePath();
                                if (audioCacheFile.exists()) {
                                    new FileDeleter(new FileDeleter.DeleteCallback() {
                                        @Override
                                        public final void onComplete(boolean deleted) {
                                            // Nothing to do once the merged cache file is deleted
                                        }
                                    }).execute(audioCachePath);
                                }
                                // Save the not-found state in shared preferences
                                markNotFound(AudioCacheService.this, filename);

                                // Now remove
                                if (filename != null && filename.length() > 0 && cacheMaps != null)
                                    cacheMaps.remove(filename);
                            }
                        }
                        if (selected) {
                            // Marks the cache as changed so the next saveCacheIfChanged writes the
                            // merged result.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    }
                    else if (filename.equals(currentFilename)) {
                        // Merging keeps items added to the in-memory cache while the file was
                        // loading. If the registry still holds that same map, the merge is
                        // skipped.
                        selectCache(filename, true);
                        if (filename.equals(nextFilename))
                            nextFilename = "";

                        // Let the UI know we've updated its cache
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);

                        loadingFilename = "";
                    }
                }
            }
            else if (BROADCAST_LOADER_CANCELLED.equals(action)) {
                // The load operation was aborted
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Cancels for anything other than the load in progress are stale and are ignored.
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            }
            else if (BROADCAST_LOADER_FILE_NOT_FOUND.equals(action)) {
                // The specified cache was not found on disk
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final boolean mergeDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // A missing preload target is remembered, so preloadCache skips it from then on.
                // No error is broadcast for preloads.
                if (mergeDelete) {
                    // Remember that this cache does not exist, so it isn't preloaded again
                    markNotFound(AudioCacheService.this, filename);
                }
                else if (filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
            else if (BROADCAST_LOADER_ERROR.equals(action)) {
                // The load operation failed
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final boolean mergeDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // Errors from a preload are silent. Only the load this service is waiting on
                // raises BROADCAST_ERROR.
                if (!mergeDelete && filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * Broadcast receiver for the AudioCacheUpdater service.
     *
     * Broadcasts downloads that were saved to another cache and releases their
     * foreground state.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BROADCAST_UPDATER_SAVED.equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra(EXTRA_PATH);
                    // Send the autoplay intent, if any
                    if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
                        final PendingIntent pending = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (pending != null) {
                            try {
                                pending.send();
                            } catch (PendingIntent.CanceledException e) {
                                // fall through (do nothing)
                            }
                        }
                    }

                    // Checked before removal, for the same reason as in FileDownloaderReceiver.
                    // Only downloads this service holds in the foreground release it.
                    final boolean foreground = isPending(key);
                    if (foreground) {
                        removePendingDownload(key);

                        broadcastDownloaded(key, path);

                        // Once the download is complete, leave the foreground state
                        releaseForeground();
                    } else {
                        // Not a pending download of this service
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else if (BROADCAST_UPDATER_CANCELLED.equals(action)) {
                // The update was aborted
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    // Only keys this service still holds as pending release the foreground state.
                    if (isPending(key)) {
                        removePendingDownload(key);
                        releaseForeground();
                    }
                }
            }
            else if (BROADCAST_UPDATER_ERROR.equals(action)) {
                // The update failed
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        removePendingDownload(key);
                        releaseForeground();
                    }
                }
            }
        }
    }

    /**
     * Broadcast receiver for the AudioCacheSaver service.
     *
     * Once a save is finished, starts loading the next cache, if any.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BROADCAST_SAVER_SAVED.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The cache has been saved to disk
                if (filename != null && filename.equals(pendingSaveName)) {
                    // This is the start time of the save, so a change made while the saver was
                    // writing still counts as unsaved in isCacheModified.
                    lastSaveTime = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                    broadcastSaved(filename);
                    pendingSaveName = "";

                    // Start loading the next cache once saving is complete
                    if (nextFilename != null && nextFilename.length() > 0) {
                        startLoader(nextFilename);
                        nextFilename = "";
                    }
                }
            }
            else if (BROADCAST_SAVER_CANCELLED.equals(action)) {
                // The save operation was aborted
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(pendingSaveName)) {
                    broadcastCancelled(filename);
                    pendingSaveName = "";

                    // Start loading the next cache once saving is complete
                    if (nextFilename != null && nextFilename.length() > 0) {
                        startLoader(nextFilename);
                        nextFilename = "";
                    }
                }
            }
            else if (BROADCAST_SAVER_ERROR.equals(action)) {
                // The save operation failed
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(pendingSaveName)) {
                    broadcastError();
                    pendingSaveName = "";

                    // Start loading the next cache once saving is complete
                    if (nextFilename != null && nextFilename.length() > 0) {
                        startLoader(nextFilename);
                        nextFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Broadcast that a cache has been saved.
     * @param filename The filename of the saved cache
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

}
