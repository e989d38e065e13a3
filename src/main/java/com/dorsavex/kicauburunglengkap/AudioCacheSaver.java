/*
 * Runs on the worker thread while in the foreground. It writes the in-memory cache that
 * AudioCacheService holds under the requested filename to a file of that same name. The write
 * takes the map's lock, so the file reflects one consistent state of the items even while other
 * threads change them.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

import java.io.IOException;

/**
 * Saves the audio cache registered with AudioCacheService under a filename to that file in the
 * app's private files. Answers with SAVED, CANCELLED or ERROR; each answer carries the request's
 * extras (EXTRA_FILENAME).
 */
public class AudioCacheSaver extends AudioCacheFileService {
    private final static String EXTRA_FILENAME = "com.dorsavex.kicauburunglengkap.extra.FILENAME";
    private final static String BROADCAST_SAVED = "com.dorsavex.kicauburunglengkap.AudioCacheSaver.broadcast.SAVED";
    private final static String BROADCAST_CANCELLED = "com.dorsavex.kicauburunglengkap.AudioCacheSaver.broadcast.CANCELLED";
    private final static String BROADCAST_ERROR = "com.dorsavex.kicauburunglengkap.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver", true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saves only a cache that is already registered; nothing is read from disk here.
        AudioCacheMap map = AudioCacheService.getCache(filename);
        if (map == null) {
            // A filename with no registered cache is reported as an error without a message.
            broadcast(BROADCAST_ERROR, intent, null);
            return;
        }
        // The flag is checked only before the write, so a stop that comes during the write still
        // lets it finish.
        if (cancelled) {
            broadcast(BROADCAST_CANCELLED, intent, null);
            return;
        }
        try {
            map.write(this, filename);
            broadcast(BROADCAST_SAVED, intent, null);
        } catch (IOException | IllegalArgumentException e) {
            broadcast(BROADCAST_ERROR, intent, e.getMessage());
        }
    }
}
