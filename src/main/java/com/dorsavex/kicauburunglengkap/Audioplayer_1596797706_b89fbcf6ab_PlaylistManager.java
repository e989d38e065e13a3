/*
 * Runs playlist loading, expansion and saving as an IntentService on one worker thread, recording
 * each phase under a status key in private SharedPreferences and reporting results as local
 * broadcasts. A load reads a file through Playlist.PlaylistLoader, can reject it as too old, and
 * stores the result in the static loadedPlaylist. Expansion builds a new playlist from four
 * string-array resources, using loadedPlaylist as its base, and can then save it. A save writes
 * loadedPlaylist to a file. Cancel requests arrive on the main thread in onStartCommand, so the
 * cancelled, loader and expander fields are volatile and polled by the worker.
 */
package com.dorsavex.kicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596797706_b89fbcf6ab_PlaylistManager extends IntentService {
    public static final String ACTION_LOAD = "com.example.kicauburunglengkap.Audioplayer_1596797706_b89fbcf6ab.PlaylistManager.action.LOAD";
    /**
     * Used when a load intent has no EXTRA_MAX_AGE_MILLISECS; 86400000 ms is 24 hours.
     */
    private static final long MAX_AGE_MILLISECS_DEFAULT = 86400000L;

    public static final String EXTRA_FILENAME = "com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.example.kicauburunglengkap.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";

    public static final String ACTION_SAVE = "com.example.kicauburunglengkap.Audioplayer_1596797706_b89fbcf6ab.PlaylistManager.action.SAVE";

    public static final String ACTION_CANCEL = "com.example.kicauburunglengkap.Audioplayer_1596797706_b89fbcf6ab.PlaylistManager.action.CANCEL";

    public static final String ACTION_EXPAND = "com.example.kicauburunglengkap.Audioplayer_1596797706_b89fbcf6ab.PlaylistManager.action.EXPAND";

    public static final String EXTRA_FILES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.example.kicauburunglengkap.Audioplayer_1596797706_b89fbcf6ab.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.kicauburunglengkap.Audioplayer_1596797706_b89fbcf6ab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED = "com.example.kicauburunglengkap.Audioplayer_1596797706_b89fbcf6ab.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR = "com.example.kicauburunglengkap.Audioplayer_1596797706_b89fbcf6ab.PlaylistManager.broadcast.ERROR";

    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.kicauburunglengkap.Audioplayer_1596797706_b89fbcf6ab.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PREF_KEY_STATUS = "STATUS";
    private static final String PREFS_NAME = "com.example.kicauburunglengkap.Audioplayer_1596797706_b89fbcf6ab.PlaylistManager";
    /**
     * Static, so it outlives any one service instance; ACTION_EXPAND and ACTION_SAVE take their
     * input from here, so a load or a setLoadedPlaylist call has to come first.
     */
    private static Playlist loadedPlaylist = null;
    private LocalBroadcastManager broadcaster;
    /**
     * Written by onStartCommand on the main thread and read by the worker; nothing in this class
     * sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the current load or save so onStartCommand and onDestroy can mark it
     * cancelled from another thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last status passed to setStatus; the broadcasts put its name in
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    public Audioplayer_1596797706_b89fbcf6ab_PlaylistManager(){
        super("Audioplayer_1596797706_b89fbcf6ab_PlaylistManager");
    }

     /**
      * Builds an explicit intent for this class with ACTION_LOAD, so onHandleIntent takes the load
      * branch.
      */
     static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596797706_b89fbcf6ab_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 disables the age check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
     }
     /**
      * Returns a playlist only when the load is neither cancelled nor failed and passes the age
      * check. Otherwise it returns null and leaves the status STALE, NOT_FOUND or ERROR_LOADING.
      * When the loader reports cancelled or failed without throwing, the status stays at LOADING.
      */
     private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        PlaylistStatus failStatus = PlaylistStatus.UNKNOWN;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before the load starts, so the age is measured against the time the load
                // began.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long delta = now - loader.timestamp;

                    // With maxAge 86400000 and a timestamp 90000000 ms before now, delta is
                    // 90000000, which is more than maxAge, so the result is STALE and null. A
                    // timestamp in the future gives a negative delta and is also stale. A maxAge
                    // of 0 or less skips the check.
                    if (maxAgeMillisecs > 0 && (delta < 0 || delta > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;

                    } else {
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService hears of the new playlist before onHandleIntent sends
                        // BROADCAST_PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                return playlist;
            } catch (FileNotFoundException e) {
                // A missing file gets its own status so receivers can tell it apart from other I/O
                // errors through EXTRA_STATUS.
                failStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                failStatus = PlaylistStatus.ERROR_LOADING;
            }

            setStatus(failStatus);
        }

        return playlist;
     }
	/**
	 * Reads the stored status through any ContextWrapper, so callers do not need the running
	 * service instance. It returns UNKNOWN when the key is absent. PlaylistStatus.valueOf throws
	 * IllegalArgumentException if the stored name matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        PlaylistStatus statusEnum = PlaylistStatus.UNKNOWN;

        if (settings != null) {
            if (settings.contains(Audioplayer_1596797706_b89fbcf6ab_PlaylistManager.PREF_KEY_STATUS)) {
                String statusName = settings.getString(Audioplayer_1596797706_b89fbcf6ab_PlaylistManager.PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                statusEnum = PlaylistStatus.valueOf(statusName);
            }
        }

        return statusEnum;
    }

  	 /**
  	  * Matches the start of the ACTION_ and BROADCAST_ strings, but not of the EXTRA_ keys, which
  	  * use a shorter prefix.
  	  */
  	 public static String getPrefix() {
        return "com.example.kicauburunglengkap.Audioplayer_1596797706_b89fbcf6ab.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1596797706_b89fbcf6ab_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * Updates the field and the preference together, so the in-memory and stored values agree
     * after each call.
     */
    private void setStatus(PlaylistStatus statusVal) {
        status = statusVal;
        saveStatus(PREF_KEY_STATUS, status);
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from save leads to ERROR_SAVING
     * and an error broadcast. Only a save that completes sets SAVED and broadcasts
     * BROADCAST_PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME,  Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus calls from other components see the
                // new value once this returns; this runs on the worker thread.
                editor.commit();
            }
        }
    }
    /**
     * These predicates read the stored status, not the field, so they reflect the last setStatus
     * from any instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus statusEnum = readStatus(contextWrapper);
        return (statusEnum == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus statusEnum = readStatus(contextWrapper);
        return statusEnum == PlaylistStatus.LOADING || statusEnum == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus statusEnum = readStatus(contextWrapper);
        return (statusEnum == PlaylistStatus.SAVING || statusEnum == PlaylistStatus.EXPANDING);
    }

    /**
     * Carries the current status name, so receivers learn which phase failed. Filename and
     * playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast method depends on it being set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save the loader is left alone, so a write in progress is not marked cancelled.
        // A pending or running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // Load: sets LOADING first, so isLoadingOrExpanding reports true for the whole load.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Intents without the extra get the 24-hour default; createLoadIntent always
                // passes 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEFAULT);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Any of the three cancel signals turns the outcome into CANCELLED_LOADING,
                    // even if a playlist was returned.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // loadedPlaylist is replaced only on success; a failed or stale
                                // load keeps the previous playlist.
                                loadedPlaylist = playlist;

                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // EXTRA_STATUS lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                            // apart, or see LOADING when the loader gave up without throwing.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the shared playlist; if there is none, it ends in
                // ERROR_EXPANDING with no id.
                Playlist playlist = Audioplayer_1596797706_b89fbcf6ab_PlaylistManager.loadedPlaylist;

                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Each resource id defaults to 0, and getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so all four
                    // extras are needed.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;

                    // A null filename passes this test; if saving is then requested, savePlaylist
                    // rejects the null name and broadcasts ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    Playlist expanded = null;

                    if (!cancelled) {
                        if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Id and name go to the constructor, and description, author and
                                // category are copied below, so the expanded playlist keeps the
                                // metadata of its base.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                                if (expander != null) {
                                    // The four arrays are passed to expand in the order files,
                                    // titles, descriptions, track types.
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descResId);
                                    String[] trackTypes = res.getStringArray(typesResId);

                                    expander.description = playlist.description;
                                    expander.author = playlist.author;
                                    expander.category = playlist.category;
                                    expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    } else {
                        // A cancel that arrived before expansion started ends here without
                        // touching resources.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    // A cancel that arrives during expand takes priority over any result it
                    // produced.
                    if (expander == null || !expander.isCancelled()) {
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told first, then loadedPlaylist is replaced and the
                            // broadcast sent, so a following save writes the expanded playlist.
                            AudioService.onPlaylistExpanded(expanded);

                            if (expanded != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = expanded;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }

                            // The save replaces the status, so a successful chain ends at SAVED,
                            // not EXPANDED.
                            if (saveAfterExpanding) {
                                savePlaylist(expanded, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        // Expansion was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist; the save path uses whatever
                // loadedPlaylist holds at this moment.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = Audioplayer_1596797706_b89fbcf6ab_PlaylistManager.loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread while the worker may be busy, so a cancel can reach the current
     * loader or expander right away. The cancel intent still goes to super and is queued, but
     * onHandleIntent does nothing with it. stopSelf asks the service to stop, which leads to
     * onDestroy.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
