/*
 * Fetches one track at a time through AudioCacheService and reports how it ends. fetch resolves
 * the item's url to a full address used as the key, registers a Fetch receiver for the cache's
 * local broadcasts, then asks the service to download; the receiver is registered first so an
 * immediate reply is not missed. Fetch matches broadcasts by the key and, on the first ending,
 * finish unregisters it and calls the callback with the cached path or an error.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.net.URI;

/**
 * Fetches tracks from the bird-sound server into the audio cache through AudioCacheService, and
 * tells the callback where the cached file is. A track's url is resolved against the server named
 * by R.string.bird_sound_server.
 */
final class TrackSource
{
    /**
     * Hears how one fetch ends: onTrackData with the cached file, or onError with a message and a
     * code: -1 a failure, -2 a cancel, -3 no connection.
     */
    interface Callback
    {
        void onTrackData(TrackData trackData);

        void onError(String message, int code);
    }

    private final Context context;
    private final AudioCacheService cacheService;

    TrackSource(Context context, AudioCacheService cacheService)
    {
        this.context = context;
        this.cacheService = cacheService;
    }

    /**
     * The full address of a track url, which may be relative to the bird-sound server.
     */
    static String resolve(Context context, String url)
    {
        // An absolute url comes back unchanged; a relative one is resolved by URI rules, so a
        // server address ending in /s/ turns a/1.wav into .../s/a/1.wav, but one ending in /s
        // turns it into .../a/1.wav.
        return URI.create(context.getString(R.string.bird_sound_server)).resolve(url).toString();
    }

    /**
     * Where the item's track can be read: its file in the audio cache, or else its address.
     */
    static String sourceOf(Context context, AudioItem item)
    {
        // The cached file must still exist; a recorded path whose file is gone falls back to the
        // network address.
        return item.path != null && new File(item.path).exists() ? item.path : resolve(context, item.url);
    }

    /**
     * Starts fetching the item's track; a track already in the cache is reported at once.
     */
    void fetch(AudioItem item, Callback callback)
    {
        // The key is the full address, the same string the cache reports in EXTRA_FILE and
        // EXTRA_FROM_URI, so a fetch reacts only to its own track.
        String key = resolve(context, item.url);
        Fetch fetch = new Fetch(key, callback);
        IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
        filter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
        filter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
        // A filter matches only if it holds every category of the intent, so this lets broadcasts
        // sent with CATEGORY_DEFAULT match too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(fetch, filter);
        // download answers false only when there is no connection to download over.
        if (!cacheService.download(key, false, false, null)) {
            // The -3 result is reported before fetch returns, and finish removes the receiver
            // registered above.
            fetch.finish(null, context.getString(R.string.no_connection), -3);
        }
    }

    /**
     * Follows the cache's broadcasts for one track until its download ends.
     */
    private final class Fetch extends BroadcastReceiver
    {
        private final String key;
        private final Callback callback;

        Fetch(String key, Callback callback)
        {
            this.key = key;
            this.callback = callback;
        }

        @Override
        public void onReceive(Context c, Intent intent)
        {
            String action = intent.getAction();
            // Status changes for other tracks, and states other than ERROR and CANCELLED, leave
            // the receiver waiting.
            if (AudioCacheService.BROADCAST_STATUS_CHANGE.equals(action))
            {
                if (key.equals(intent.getStringExtra(AudioCacheService.EXTRA_FILE)))
                {
                    String state = intent.getStringExtra(AudioCacheService.EXTRA_STATUS);
                    if (CacheItem.State.ERROR.name().equals(state)) {
                        finish(null, context.getString(R.string.unable_to_download_track), -1);
                    } else if (CacheItem.State.CANCELLED.name().equals(state)) {
                        finish(null, context.getString(R.string.download_cancelled), -2);
                    }
                }
            }
            else if (key.equals(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI)))
            {
                finish(intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH), null, 0);
            }
        }

        void finish(String path, String message, int code)
        {
            // Unregistering first means no later broadcast for this key reaches this fetch again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            if (path != null) {
                // The TrackData carries the resolved key, not the item's possibly relative url.
                callback.onTrackData(new TrackData(key, path));
            } else {
                callback.onError(message, code);
            }
        }
    }
}
