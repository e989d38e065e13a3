package com.dorsavex.kicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
public class AudioCacheUpdater extends IntentService {
    private final static String ACTION_SET_DOWNLOADED = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.action.SET_DOWNLOADED";
    private final static String EXTRA_AUDIO_CACHE_FILENAME = "com.dorsavex.kicauburunglengkap.extra.AUDIO_CACHE_FILENAME";
    private final static String EXTRA_KEY = "com.dorsavex.kicauburunglengkap.extra.KEY";
    private final static String EXTRA_PATH = "com.dorsavex.kicauburunglengkap.extra.PATH";
    private final static String EXTRA_ERROR_MESSAGE = "com.dorsavex.kicauburunglengkap.extra.ERROR_MESSAGE";
    private final static String BROADCAST_SAVED = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.broadcast.SAVED";
    private final static String BROADCAST_CANCELLED = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.broadcast.CANCELLED";
    private final static String BROADCAST_ERROR = "com.dorsavex.kicauburunglengkap.AudioCacheUpdater.broadcast.ERROR";

    LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // AudioCacheService starts this service with startForegroundService, so every start
        // must enter the foreground state. The channel is the one AudioCacheService creates.
        startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // An update not yet saved when the service is stopped is answered with CANCELLED.
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        String path = intent.getStringExtra(EXTRA_PATH);
        try {
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (map == null) {
                map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
                    try {
                        map.read(in);
                    } finally {
                        in.close();
                    }
                } catch (FileNotFoundException e) {
                    // The cache has not been saved yet, so it starts with this item
                }
            }
            if (cancelled) {
                broadcast(BROADCAST_CANCELLED, intent, null);
                return;
            }
            map.setFilename(key, new File(path).getName());
            map.setDownloaded(key, true);
            map.setState(key, CacheItem.State.DOWNLOADED);

            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
            try {
                map.write(out);
            } finally {
                out.close();
            }
            broadcast(BROADCAST_SAVED, intent, null);
        } catch (IOException | IllegalArgumentException e) {
            broadcast(BROADCAST_ERROR, intent, e.getMessage());
        }
    }

    private void broadcast(String action, Intent originalIntent, String errorMessage) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtras(originalIntent.getExtras());
        if (errorMessage != null) {
            broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
