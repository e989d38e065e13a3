/*
 * Declares the callback through which an audio cache reports each item's state change, keyed by
 * the item's URI.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Implemented by the service that controls an audio cache.
 */
public interface AudioCacheController {

    /** Told of every status change of a cached item. */
    interface StatusListener {
        void onStatusChanged(String itemUri, CacheItem.State state);
    }
}
