/*
 * Records a download that finished for another cache without switching to it. The item's filename
 * is taken from the local path, the item is flagged downloaded and set to DOWNLOADED, and the
 * whole cache is written back. A registered map is changed in place, so its users see the change
 * at once. A map built here lives only for this request and is never registered.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Marks an item downloaded in an audio cache that is not the current one (ACTION_SET_DOWNLOADED
 * with EXTRA_AUDIO_CACHE_FILENAME, EXTRA_KEY and EXTRA_PATH) and saves that cache to its file.
 * The cache is the one registered with AudioCacheService under that filename, else the one in
 * the file, else a new one. Answers with SAVED, CANCELLED or ERROR; each answer carries the
 * request's extras.
 */
public class AudioCacheUpdater extends AudioCacheFileService {
    private final static String ACTION_SET_DOWNLOADED = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.action.SET_DOWNLOADED";
    private final static String EXTRA_AUDIO_CACHE_FILENAME = "com.dorsavex.kicauburunglengkap.extra.AUDIO_CACHE_FILENAME";
    private final static String EXTRA_KEY = "com.dorsavex.kicauburunglengkap.extra.KEY";
    private final static String EXTRA_PATH = "com.dorsavex.kicauburunglengkap.extra.PATH";
    private final static String BROADCAST_SAVED = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.broadcast.SAVED";
    private final static String BROADCAST_CANCELLED = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.broadcast.CANCELLED";
    private final static String BROADCAST_ERROR = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.broadcast.ERROR";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater", true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action ends here with no broadcast.
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        String path = intent.getStringExtra(EXTRA_PATH);
        try {
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (map == null) {
                // Built without a delete listener, so evictions caused by read or by the setters
                // below delete files unreported.
                map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                try {
                    map.read(this, filename);
                } catch (FileNotFoundException e) {
                    // The cache has not been saved yet, so it starts with this item
                }
            }
            // Checked after the possibly long read and before any change, so a stopped service
            // leaves both map and file untouched.
            if (cancelled) {
                broadcast(BROADCAST_CANCELLED, intent, null);
                return;
            }
            // Only the file's name is kept, and paths are rebuilt under the audio_cache directory.
            // A file kept elsewhere would therefore map to a different path.
            map.setFilename(key, new File(path).getName());
            map.setDownloaded(key, true);
            // On a registered map that has a status listener, this calls the listener on this
            // worker thread.
            map.setState(key, CacheItem.State.DOWNLOADED);

            // Written even when nothing changed, for example a key that was already downloaded.
            map.write(this, filename);
            broadcast(BROADCAST_SAVED, intent, null);
        } catch (IOException | IllegalArgumentException e) {
            broadcast(BROADCAST_ERROR, intent, e.getMessage());
        }
    }
}
