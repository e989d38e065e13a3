/*
 * Runs on the worker thread. It reads the named cache file into a fresh map sized by
 * AudioCacheService's default, then registers that map under the same filename unless the service
 * was stopped meanwhile. A missing file and a failed read produce different answers, so a receiver
 * can tell "no cache saved yet" from a broken one.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads an audio cache from its file in the app's private files and registers it with
 * AudioCacheService under its filename. Answers with LOADED, FILE_NOT_FOUND, CANCELLED or ERROR;
 * each answer carries the request's extras (EXTRA_FILENAME, EXTRA_MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends AudioCacheFileService {
    private final static String EXTRA_FILENAME = "com.dorsavex.kicauburunglengkap.extra.FILENAME";
    private final static String BROADCAST_LOADED = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.LOADED";
    private final static String BROADCAST_FILE_NOT_FOUND = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    private final static String BROADCAST_CANCELLED = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.CANCELLED";
    private final static String BROADCAST_ERROR = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader", false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        try {
            // No delete listener is set, so if the file holds more items than the default size,
            // read drops the eldest and deletes their files with nobody told.
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            map.read(this, filename);
            // Checked after the read, which runs to its end, so a service stopped during it never
            // registers the map.
            if (cancelled) {
                broadcast(BROADCAST_CANCELLED, intent, null);
                return;
            }
            AudioCacheService.registerCache(filename, map);
            broadcast(BROADCAST_LOADED, intent, null);
        } catch (FileNotFoundException e) {
            // FileNotFoundException comes from openFileInput when no file of that name exists.
            broadcast(BROADCAST_FILE_NOT_FOUND, intent, null);
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException comes from a state name in the file that CacheItem.State
            // does not know, and its message travels in the error extra.
            broadcast(BROADCAST_ERROR, intent, e.getMessage());
        }
    }
}
