/*
 * Runs playlist work requested by intents on one background worker thread: loading a saved
 * playlist file subject to an age limit, expanding the current playlist with tracks listed in
 * string array resources, saving it, and cancelling work in progress. Each outcome is stored as a
 * PlaylistStatus in private SharedPreferences, so the static status queries can read it from any
 * context, and is announced by a local broadcast carrying the file name, playlist id or status.
 * The most recently loaded or expanded playlist is kept in a static field read through
 * getCurrentPlaylist. Cancellation arrives through onStartCommand on the main thread and reaches
 * the worker through volatile fields.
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

/**
 * Processes playlist load, expand, save and cancel requests.
 * Requests are handled on the service's worker thread and results
 * are reported by local broadcasts.
 */
public class Audioplayer_1596796995_6b6c9da6e9_PlaylistManager extends IntentService {

    /**
     * Set on the main thread by a CANCEL request and read by the worker after a load or before an
     * expand; nothing resets it, so it affects every later request handled by this instance.
     */
    private volatile boolean        cancelled;
    /**
     * Holds the loader of the current load, or the loader wrapping a playlist being saved; the
     * main thread marks it CANCELLED from onStartCommand or onDestroy.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the value last persisted by setStatus; broadcasts copy its name into their STATUS
     * extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    /**
     * Playlist most recently loaded or expanded, shared by every instance; EXPAND and SAVE both
     * start from it.
     */
    private static Playlist currentPlaylist;

    // Prefix shared by this service's actions and broadcasts
    public static String getActionPrefix() {
        return "com.exampledev.kicauburunglengkap.Audioplayer_1596796995_6b6c9da6e9.PlaylistManager.";
    }

    /**
     * Creates an IntentService.
     */
    public Audioplayer_1596796995_6b6c9da6e9_PlaylistManager() {
        super("Audioplayer_1596796995_6b6c9da6e9_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Builds the explicit LOAD request for a file; the zero maximum age makes loadPlaylist accept
     * the file however old it is, whereas an intent without that extra gets the 86400000 ms (24
     * hour) default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
                getActionPrefix() + "action.LOAD", null, context,
                Audioplayer_1596796995_6b6c9da6e9_PlaylistManager.class);

        intent.putExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
        // Prevent age check in the manager when explicitly loading the playlist
        intent.putExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread when the service stops, for example after stopSelf from a CANCEL
     * request; marking the loader and expander cancelled lets the worker's cancellation checks see
     * it.
     */
    @Override
    public void onDestroy() {
        // A save in progress is not interrupted.
        if( status != PlaylistStatus.SAVING ) {
            if( loader != null && ( loader.isPending() || loader.isRunning() ) ) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if( expander != null && ( expander.isPending() || expander.isRunning() ) ) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The status queries read the persisted value rather than the instance field, so they work
     * from any context whether or not the service is running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus stat = getStatus(contextWrapper);
        return stat == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus stat = getStatus(contextWrapper);
        return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus stat = getStatus(contextWrapper);
        return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf needs an enum constant name, which
     * is what setStatus stores.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                "com.exampledev.kicauburunglengkap.Audioplayer_1596796995_6b6c9da6e9.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if(sharedPreferences.contains("STATUS")) {
                String statusString = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                stat = PlaylistStatus.valueOf(statusString);
            }
        }
        return stat;
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Replicated in getActionPrefix(). Change both if required.
            final String packageName = "com.exampledev.kicauburunglengkap.Audioplayer_1596796995_6b6c9da6e9.PlaylistManager.";
            final String action = intent.getAction();
            // LOAD sets LOADING, lets loadPlaylist move the status to FRESH, STALE, NOT_FOUND or
            // ERROR_LOADING, and then sends exactly one broadcast.
            if ((packageName + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME");
                final long maxAge = intent.getLongExtra(
                        "com.exampledev.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty file name is rejected before any loader is created, and the
                // ERROR broadcast then carries only the status.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Cancellation takes precedence over a loaded playlist, so a playlist read
                    // just before a CANCEL is not published and currentPlaylist stays unchanged.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        // Playlist loaded from a file
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(packageName + "broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is set before broadcasting so receivers can
                            // fetch it with getCurrentPlaylist.
                            Audioplayer_1596796995_6b6c9da6e9_PlaylistManager.setCurrentPlaylist(playlist);
                            loadedIntent.putExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
                            loadedIntent.putExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // Playlist not loaded from a file
                        Intent loadedIntent = new Intent();
                        // The STATUS extra tells receivers why nothing loaded: for example STALE
                        // for a file 25 hours old under the default limit, NOT_FOUND for a missing
                        // file, or still LOADING if the loader failed without throwing.
                        loadedIntent.setAction(packageName + "broadcast.PLAYLIST_NOT_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedIntent.putExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.STATUS", status.name());
                        loadedIntent.putExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                }
            } else if ((packageName + "action.EXPAND").equals(action)) {
                // EXPAND works on the current playlist, so a successful LOAD or a
                // setCurrentPlaylist call must come first; otherwise it ends in ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
                Playlist playlist = Audioplayer_1596796995_6b6c9da6e9_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    // The ids default to 0, which names no resource, so callers must pass all
                    // four; the arrays are handed to the expander as files, titles, descriptions
                    // and track types.
                    int fileArrayId = intent.getIntExtra(
                            "com.exampledev.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titleArrayId = intent.getIntExtra(
                            "com.exampledev.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionArrayId = intent.getIntExtra(
                            "com.exampledev.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typeArrayId = intent.getIntExtra(
                            "com.exampledev.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String savePlaylistFileName = intent.getStringExtra(
                            "com.exampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME");
                    // Saving after expansion needs both the flag and a non-empty file name;
                    // savePlaylist checks the name again.
                    boolean savePlaylist = !"".equals(savePlaylistFileName) &&
                            intent.getBooleanExtra(
                                    "com.exampledev.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // The id is kept so cancellation and error broadcasts can name the original
                    // playlist.
                    String playlistId = playlist.id;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and name, and its
                            // description, album, author and artwork are copied onto it before
                            // expanding.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(fileArrayId);
                                String[] titles = resources.getStringArray(titleArrayId);
                                String[] descriptions = resources.getStringArray(descriptionArrayId);
                                String[] trackTypes = resources.getStringArray(typeArrayId);
                                expander.description = playlist.description;
                                expander.album = playlist.album;
                                expander.author = playlist.author;
                                expander.artwork = playlist.artwork;
                                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel from onStartCommand or onDestroy during expansion is detected here,
                    // and any result is dropped without changing currentPlaylist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told before currentPlaylist changes and before the
                            // EXPANDED broadcast goes out.
                            AudioService.onPlaylistExpanded(newPlaylist);
                            if (newPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(packageName + "broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                Audioplayer_1596796995_6b6c9da6e9_PlaylistManager.setCurrentPlaylist(newPlaylist);
                                broadcastIntent.putExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }

                            // Saving runs after the broadcast on the same thread and moves the
                            // status on to SAVED or ERROR_SAVING, so EXPANDED is not the final
                            // state when saving is requested.
                            if (savePlaylist) {
                                savePlaylist(newPlaylist, savePlaylistFileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((packageName + "action.SAVE").equals(action)) {
                // SAVE writes whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME");
                final Playlist playlist = Audioplayer_1596796995_6b6c9da6e9_PlaylistManager.currentPlaylist;
                savePlaylist(playlist, fileName);
            } else if ((packageName + "action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    // Playlist is loaded only if maxAge is not positive or the file is no older than maxAge
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Time is read before loading so the load's own duration does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                // A cancelled or failed load skips reading and leaves the status as it was,
                // normally LOADING, so null is returned.
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long fileDate = loader.timestamp;
                    long elapsed = now - fileDate;
                    // Example: with maxAge 86400000 and a timestamp 3600000 ms ago, elapsed is
                    // 3600000 and the file is FRESH; at 90000000 ms it is STALE and null is
                    // returned. A timestamp in the future gives a negative elapsed, also STALE,
                    // unless maxAge is zero or less.
                    if (maxAge <= 0L || ( elapsed >= 0L && elapsed <= maxAge)) {
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fileEx ) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Ends with exactly one of PLAYLIST_SAVED or ERROR; a null playlist, a null or empty name, or
     * an IOException all lead to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean playlistSaved = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // While the status is SAVING, onDestroy leaves this loader alone, though a CANCEL
            // request still marks it cancelled.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    playlistSaved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!playlistSaved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Each status change updates the field and the stored value together, keeping getStatus in
     * step with the broadcasts.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String name, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.exampledev.kicauburunglengkap.Audioplayer_1596796995_6b6c9da6e9.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously, so the new status is stored before the following
                // broadcast is sent.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra carries the last status set, so setStatus must be called first; file name
     * and id extras are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            errorIntent.putExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra("com.exampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(savedIntent);

    }

    /**
     * Runs on the main thread before the intent is queued, which lets CANCEL reach work already
     * running on the worker; the CANCEL intent still goes to the superclass and later reaches
     * onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf stops the service, and onDestroy then repeats the cancellation for any
                // loader or expander still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
