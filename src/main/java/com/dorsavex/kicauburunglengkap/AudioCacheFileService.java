/*
 * Gives the cache loader, saver and updater their shared IntentService lifecycle. Requests are
 * handled one at a time on a worker thread, and each start may first enter the foreground.
 * Destruction raises a flag that subclasses check between their steps. Each subclass answers
 * through broadcast, passing its own action, the request intent and an optional error message.
 */
package com.dorsavex.kicauburunglengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * What the services that load, save and update audio cache files share: each answers a request
 * with a local broadcast that carries the request's extras, and a request still waiting when the
 * service is stopped is answered with CANCELLED.
 */
abstract class AudioCacheFileService extends IntentService {
    private final static String EXTRA_ERROR_MESSAGE = "com.dorsavex.kicauburunglengkap.extra.ERROR_MESSAGE";

    /**
     * Fixed per subclass at construction: the saver and updater pass true, the loader false.
     */
    private final boolean foreground;
    LocalBroadcastManager broadcastManager;
    /**
     * Written on the main thread in onDestroy and read on the worker thread in onHandleIntent,
     * hence volatile.
     */
    volatile boolean cancelled;

    AudioCacheFileService(String name, boolean foreground) {
        super(name);
        this.foreground = foreground;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here because the service has no context before onCreate; broadcast depends on
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // AudioCacheService starts the saver and the updater with startForegroundService, so each
        // of their starts must enter the foreground state. The channel is the one AudioCacheService
        // creates.
        if (foreground) {
            startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(this, "audio_cache")
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Raised before super.onDestroy, so a request still running on the worker thread sees it
        // at its next check.
        cancelled = true;
        super.onDestroy();
    }

    void broadcast(String action, Intent originalIntent, String errorMessage) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying every extra of the request lets a receiver match an answer to the request it
        // sent.
        broadcastIntent.putExtras(originalIntent.getExtras());
        // The extra is added only for a non-null message, because exception messages can be null.
        if (errorMessage != null) {
            broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
