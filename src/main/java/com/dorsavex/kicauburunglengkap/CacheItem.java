/*
 * A plain mutable record. A new item starts READY with progress 0, downloaded false and an empty
 * file name, which is exactly what empty() returns.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * One item of an audio cache: the state of its download, its progress, whether its file has been
 * downloaded, and the name of that file in the cache directory.
 */
public final class CacheItem {

    public enum State {
        READY,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        CANCELLED,
        ERROR
    }

    public State state = State.READY;
    public int progress;
    public boolean downloaded;
    public String filename = "";

    /** An item that is not in any cache. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
