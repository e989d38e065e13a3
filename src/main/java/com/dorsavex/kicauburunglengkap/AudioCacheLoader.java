package com.dorsavex.kicauburunglengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads an audio cache from its file in the app's private files and registers it with
 * AudioCacheService under its filename. Answers with LOADED, FILE_NOT_FOUND, CANCELLED or ERROR;
 * each answer carries the request's extras (EXTRA_FILENAME, EXTRA_MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {
    private final static String EXTRA_FILENAME = "com.dorsavex.kicauburunglengkap.extra.FILENAME";
    private final static String EXTRA_ERROR_MESSAGE = "com.dorsavex.kicauburunglengkap.extra.ERROR_MESSAGE";
    private final static String BROADCAST_LOADED = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.LOADED";
    private final static String BROADCAST_FILE_NOT_FOUND = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    private final static String BROADCAST_CANCELLED = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.CANCELLED";
    private final static String BROADCAST_ERROR = "com.dorsavex.kicauburunglengkap.AudioCacheLoader.broadcast.ERROR";

    LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load still running when the service is stopped is answered with CANCELLED.
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        try {
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
            try {
                map.read(in);
            } finally {
                in.close();
            }
            if (cancelled) {
                broadcast(BROADCAST_CANCELLED, intent, null);
                return;
            }
            AudioCacheService.registerCache(filename, map);
            broadcast(BROADCAST_LOADED, intent, null);
        } catch (FileNotFoundException e) {
            broadcast(BROADCAST_FILE_NOT_FOUND, intent, null);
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
