/*
 * Backs each item with a mutable CacheItem in an access-ordered LinkedHashMap and hands callers
 * copies, so later changes never reach what they hold. The whole map is persisted as a count
 * followed by records of key, state, progress, download flag and filename. Setters create a
 * missing item, compare states inside the lock and call the status listener only after leaving it.
 * Eviction happens inside put and deletes the evicted item's downloaded file on a FileDeleter,
 * then reports the outcome to the delete listener.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An audio cache in memory: the cached items keyed by their URI, the least recently used first.
 * Once it holds more items than its capacity, the least recently used item is dropped and its
 * downloaded file deleted, which the delete listener is told of. Every status change of an item
 * is told to the status listener. The cache is used from the main thread and from the loader,
 * saver and updater threads, so every access holds its lock; listeners are called outside it.
 */
final class AudioCacheMap {

    /** The cache of no name, holding nothing. */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    interface DeleteListener {
        void onDeleted(String key, String path, boolean deleted);
    }

    /**
     * Each is read once into a local before its call, so a listener cleared by another thread is
     * not dereferenced as null.
     */
    volatile AudioCacheController.StatusListener statusListener;
    volatile DeleteListener deleteListener;

    /**
     * A capacity of 0, as EMPTY has, evicts every item right after it is added.
     */
    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items;

    AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
        // The third argument true orders entries by access, so get and put move a key to the end
        // and the eldest entry is the least recently used. contains and the entrySet scans do not
        // count as a use, but getItem, getState and isDownloaded do.
        this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Called after each put, with the map already grown: at capacity 2, a third new
                // key makes size 3, so the eldest is dropped.
                if (size() <= AudioCacheMap.this.capacity) {
                    return false;
                }
                // Runs inside the put, so the lock is held; deleteFile only starts the deletion,
                // and its listener runs later.
                deleteFile(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    /** The directory that holds the downloaded files. */
    String getDirectory() {
        // Depends on ContextProvider.context being set before any path is built.
        return new File(ContextProvider.context.getFilesDir(), "audio_cache").getAbsolutePath();
    }

    synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /** A copy of the item, or an empty item if the cache does not hold it. */
    synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // The copy lets a caller read fields without the lock while the stored item keeps
        // changing.
        return item != null ? copyOf(item) : CacheItem.empty();
    }

    synchronized CacheItem.State getState(String key) {
        CacheItem item = items.get(key);
        // An unknown key reports READY without adding an item.
        return item != null ? item.state : CacheItem.State.READY;
    }

    void setState(String key, CacheItem.State state) {
        boolean changed;
        synchronized (this) {
            // itemFor adds the key if it is missing, which may evict the eldest item.
            CacheItem item = itemFor(key);
            changed = item.state != state;
            item.state = state;
        }
        // Only a real change is reported, so setting DOWNLOADED twice notifies once.
        if (changed) {
            notifyStatusChanged(key, state);
        }
    }

    synchronized void setProgress(String key, int progress) {
        // Progress on its own never notifies the status listener.
        itemFor(key).progress = progress;
    }

    void setProgressAndState(String key, int progress, CacheItem.State state) {
        boolean changed;
        synchronized (this) {
            CacheItem item = itemFor(key);
            item.progress = progress;
            changed = item.state != state;
            item.state = state;
        }
        if (changed) {
            notifyStatusChanged(key, state);
        }
    }

    synchronized boolean isDownloaded(String key) {
        CacheItem item = items.get(key);
        return item != null && item.downloaded;
    }

    synchronized void setDownloaded(String key, boolean downloaded) {
        itemFor(key).downloaded = downloaded;
    }

    /**
     * A name for the file of an item: the name its URI suggests, prefixed with a number when
     * another item already uses that name.
     */
    synchronized String createFilename(String key) {
        // URLUtil.guessFileName takes a name from the URI, so two URIs with the same last segment
        // guess the same name.
        String guessed = URLUtil.guessFileName(key, null, null);
        String filename = guessed;
        // Tries "1_x", "2_x" and so on. With items a as "song.mp3" and b as "1_song.mp3", a key c
        // gets "2_song.mp3". The key's own filename never counts as a clash, so asking again for
        // the same key returns the name it already has.
        for (int n = 1; isFilenameUsed(key, filename); n++) {
            filename = n + "_" + guessed;
        }
        return filename;
    }

    synchronized void setFilename(String key, String filename) {
        itemFor(key).filename = filename;
    }

    /** The full path of the file of an item, or "" if it has none. */
    synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        // An item whose filename is empty yields "" just as a missing item does.
        return item != null ? pathOf(item) : "";
    }

    /** The key of the item whose file has this path, or "" if there is none. */
    synchronized String getKeyForPath(String path) {
        // A linear scan that returns the first match and leaves the access order unchanged.
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            if (pathOf(entry.getValue()).equals(path)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * Take over the items of another cache that this one lacks, and the downloads of items this
     * one holds but has not downloaded.
     */
    void merge(AudioCacheMap other) {
        // The other cache is copied under its own lock and then added under this one, so the two
        // locks are never held at once.
        List<Map.Entry<String, CacheItem>> otherItems;
        synchronized (other) {
            otherItems = new ArrayList<>();
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                otherItems.add(new AbstractMap.SimpleEntry<>(entry.getKey(), copyOf(entry.getValue())));
            }
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : otherItems) {
                CacheItem item = items.get(entry.getKey());
                // An item this cache lacks is added. One it holds is replaced only when the other
                // has it downloaded and this one does not, and each put may evict this cache's
                // least recently used items.
                if (item == null || (!item.downloaded && entry.getValue().downloaded)) {
                    items.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /** Write the items to the file in the app's private files, least recently used first. */
    synchronized void write(Context context, String filename) throws IOException {
        // MODE_PRIVATE replaces any earlier contents, and holding the lock keeps the count in step
        // with the records that follow.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
            // The count comes first so that read knows how many records to expect.
            out.writeInt(items.size());
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                // writeUTF limits each string to 65535 encoded bytes and throws
                // UTFDataFormatException beyond that.
                out.writeUTF(entry.getKey());
                out.writeUTF(item.state.name());
                out.writeInt(item.progress);
                out.writeBoolean(item.downloaded);
                out.writeUTF(item.filename);
            }
        }
    }

    /** Add the items {@link #write} wrote to the file; FileNotFoundException when there is none. */
    synchronized void read(Context context, String filename) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)))) {
            // Records are added to whatever the map already holds, replacing items with the same
            // key. The file order makes the first record written the eldest again.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                CacheItem item = CacheItem.empty();
                // An unknown state name throws IllegalArgumentException.
                item.state = CacheItem.State.valueOf(in.readUTF());
                item.progress = in.readInt();
                item.downloaded = in.readBoolean();
                item.filename = in.readUTF();
                // Each put can evict, so a file with more records than the capacity keeps only its
                // last records and deletes the downloaded files of the rest.
                items.put(key, item);
            }
        }
    }

    private static CacheItem copyOf(CacheItem item) {
        CacheItem copy = CacheItem.empty();
        copy.state = item.state;
        copy.progress = item.progress;
        copy.downloaded = item.downloaded;
        copy.filename = item.filename;
        return copy;
    }

    /**
     * Creating an item on lookup means every setter turns its key into a cache item, and the put
     * may push out the eldest.
     */
    private CacheItem itemFor(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = CacheItem.empty();
            items.put(key, item);
        }
        return item;
    }

    private boolean isFilenameUsed(String key, String filename) {
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            // Only other keys count, so an item may keep its own name.
            if (!entry.getKey().equals(key) && entry.getValue().filename.equals(filename)) {
                return true;
            }
        }
        return false;
    }

    private String pathOf(CacheItem item) {
        return item.filename.length() > 0 ? new File(getDirectory(), item.filename).getAbsolutePath() : "";
    }

    private void notifyStatusChanged(String key, CacheItem.State state) {
        AudioCacheController.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, state);
        }
    }

    /** Delete the downloaded file of a dropped item. */
    private void deleteFile(final String key, CacheItem item) {
        // Only a downloaded file with a known name is deleted. Other dropped items go with no
        // deletion and no delete notice.
        if (item.downloaded && item.filename.length() > 0) {
            final String path = pathOf(item);
            // FileDeleter runs away from the calling thread and reports whether the file went
            // away. The listener is read when that report arrives, not at eviction.
            new FileDeleter(new FileDeleter.DeleteCallback() {
                @Override
                public void onComplete(boolean deleted) {
                    DeleteListener listener = deleteListener;
                    if (listener != null) {
                        listener.onDeleted(key, path, deleted);
                    }
                }
            }).execute(path);
        }
    }
}
