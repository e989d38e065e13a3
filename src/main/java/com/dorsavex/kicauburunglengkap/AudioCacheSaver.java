package com.dorsavex.kicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Saves the audio cache registered with AudioCacheService under a filename to that file in the
 * app's private files. Answers with SAVED, CANCELLED or ERROR; each answer carries the request's
 * extras (EXTRA_FILENAME).
 */
public class AudioCacheSaver extends IntentService {
    private final static String EXTRA_FILENAME = "com.dorsavex.kicauburunglengkap.extra.FILENAME";
    private final static String EXTRA_ERROR_MESSAGE = "com.dorsavex.kicauburunglengkap.extra.ERROR_MESSAGE";
    private final static String BROADCAST_SAVED = "com.dorsavex.kicauburunglengkap.AudioCacheSaver.broadcast.SAVED";
    private final static String BROADCAST_CANCELLED = "com.dorsavex.kicauburunglengkap.AudioCacheSaver.broadcast.CANCELLED";
    private final static String BROADCAST_ERROR = "com.dorsavex.kicauburunglengkap.AudioCacheSaver.broadcast.ERROR";

    LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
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
        // A save not yet written when the service is stopped is answered with CANCELLED.
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getCache(filename);
        if (map == null) {
            broadcast(BROADCAST_ERROR, intent, null);
            return;
        }
        if (cancelled) {
            broadcast(BROADCAST_CANCELLED, intent, null);
            return;
        }
        try {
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
