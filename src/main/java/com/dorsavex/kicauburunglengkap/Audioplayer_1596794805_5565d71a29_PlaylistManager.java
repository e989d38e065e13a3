/*
 * A background intent service that loads, expands and saves a playlist on a worker thread, keeping
 * the result in a static field shared across the process. The action of each request intent picks
 * load, expand or save. onHandleIntent runs these one at a time, records a status in shared
 * preferences through setStatus, and reports the outcome through local broadcasts that carry the
 * filename, the playlist id or the status name. A cancel intent is caught in onStartCommand before
 * it is queued, so it can flag the running loader or expander from the main thread. Static helpers
 * read the stored status, so callers can check progress without binding to the service.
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
 * As an IntentService it runs queued requests on a single worker thread in arrival order, and it
 * stops itself once the queue is empty.
 */
public class Audioplayer_1596794805_5565d71a29_PlaylistManager extends IntentService {
    /**
     * Name of the private preferences file that holds the last status under the key "STATUS".
     * setStatus writes it and the static getStatus reads it, so code outside the service sees what
     * the worker last wrote.
     */
    private static final String PREFS_NAME = "com.example.kicauburunglengkap.Audioplayer_1596794805_5565d71a29.PlaylistManager";
    private static final String ACTION_PREFIX = "com.example.kicauburunglengkap.Audioplayer_1596794805_5565d71a29.PlaylistManager.";
    private static final String ACTION_LOAD = "com.example.kicauburunglengkap.Audioplayer_1596794805_5565d71a29.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.example.kicauburunglengkap.Audioplayer_1596794805_5565d71a29.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.example.kicauburunglengkap.Audioplayer_1596794805_5565d71a29.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.example.kicauburunglengkap.Audioplayer_1596794805_5565d71a29.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.example.kicauburunglengkap.Audioplayer_1596794805_5565d71a29.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.kicauburunglengkap.Audioplayer_1596794805_5565d71a29.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.example.kicauburunglengkap.Audioplayer_1596794805_5565d71a29.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.kicauburunglengkap.Audioplayer_1596794805_5565d71a29.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.example.kicauburunglengkap.Audioplayer_1596794805_5565d71a29.PlaylistManager.broadcast.ERROR";
    /**
     * The extra keys use a shorter prefix than the actions and broadcasts, so senders and
     * receivers must use these exact strings.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME = "com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.example.kicauburunglengkap.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Static, so it is shared by every service instance and by the static helpers. A successful
     * load or expand sets it, and so does setPlaylist. Expand and save requests read it, so each
     * request works on whatever the last one left here.
     */
    private static Playlist currentPlaylist;
    /**
     * The loader for the current load or save. It is volatile because the worker thread assigns it
     * while onStartCommand and onDestroy read it on the main thread to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * The expander for the current expand request. It is volatile for the same cross-thread cancel
     * as the loader.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set by a cancel intent and never cleared here, so every later load or expand in the same
     * service instance also sees it.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status, used to fill the STATUS extra of broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Each action constant is this prefix followed by "action.", and each broadcast constant is
     * this prefix followed by "broadcast.".
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the maximum age to 0, so the load accepts a saved playlist of any age. Without this
     * extra, onHandleIntent would default the limit to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596794805_5565d71a29_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. The stored string is an enum name written
     * by putStatus, and valueOf maps it back to the constant.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1596794805_5565d71a29_PlaylistManager() {
        super("Audioplayer_1596794805_5565d71a29_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcasts are delivered only inside this app's process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Playlist.PlaylistLoader currentLoader = this.loader;
        if (this.status != PlaylistStatus.SAVING && currentLoader != null && (currentLoader.isRunning() || currentLoader.isPending())) {
            currentLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before any check, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms, which is 24 × 60 × 60 × 1000, or one day.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename fails at once with ERROR_LOADING. The error broadcast
                // then has no filename extra when the name was null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                Playlist playlist = load(filename, maxAgeMillis);
                // Checked after load returns. A cancel during the load discards any playlist that
                // was read and leaves currentPlaylist unchanged. An expander cancelled by an
                // earlier request also counts here.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_LOADED);
                        intent.addCategory("android.intent.category.DEFAULT");
                        // Only a successful, uncancelled load replaces the shared playlist. Its
                        // broadcast carries both the filename and the playlist id.
                        currentPlaylist = playlist;
                        intent.putExtra(EXTRA_FILENAME, filename);
                        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(intent);
                    }
                    return;
                }
                // Reached when load returned null. The status is then whatever load set: STALE,
                // NOT_FOUND or ERROR_LOADING. It is still LOADING if the loader failed without
                // throwing. The broadcast carries that status name.
                intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra(EXTRA_STATUS, this.status.name());
                intent.putExtra(EXTRA_FILENAME, filename);
                this.broadcastManager.sendBroadcast(intent);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // The expand request names four string-array resources by id, and each id
                    // defaults to 0 when missing.
                    int initialFilesResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int initialTitlesResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int initialDescriptionsResourceID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int initialTrackTypesResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save follows only when the flag is set and the filename is not empty. A
                    // null filename passes this test, and save then ends in ERROR_SAVING with an
                    // error broadcast.
                    boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before expansion starts skips the work. It reports
                    // CANCELLED_EXPANDING with the playlist id.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // A new expander is made for each request and stored in the field, so
                            // a cancel from the main thread can reach it while expand runs.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (this.expander != null) {
                                String[] initialFilesArray = resources.getStringArray(initialFilesResourceID);
                                String[] initialTitlesArray = resources.getStringArray(initialTitlesResourceID);
                                String[] initialDescriptionsArray = resources.getStringArray(initialDescriptionsResourceID);
                                String[] initialTrackTypesArray = resources.getStringArray(initialTrackTypesResourceID);
                                // The arrays come from the ids in the intent.
                                expandedPlaylist = this.expander.expand(initialFilesArray, initialTitlesArray, initialDescriptionsArray, initialTrackTypesArray).build();
                            }
                        }
                    }
                    // Cancellation wins over the result: even a fully built playlist is discarded
                    // if the expander was cancelled.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the expanded playlist first. Only then is
                        // currentPlaylist replaced and the broadcast sent.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expandedPlaylist;
                            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(intent);
                        }
                        // The save runs after the expanded broadcast, so the stored status moves
                        // on from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfter) {
                            save(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    // Nothing has been loaded or set yet, so expansion fails and the error
                    // broadcast carries no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // save sets SAVING again itself. A null current playlist or an empty filename ends
                // in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                save(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else {
                // Cancel intents, already handled in onStartCommand, and unknown actions end here
                // without further effect.
                ACTION_CANCEL.equals(action);
            }
        }
    }

    /**
     * Broadcasts read this.status, so call this before sending any broadcast that should report
     * the new state.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so once setStatus returns, a getStatus call from another thread
     * sees the new value.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                edit.commit();
            }
        }
    }

    /**
     * Like the two helpers below, this reads the stored status rather than the instance field. It
     * therefore reflects the last state written even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Replaces the shared playlist, so the next expand or save request acts on it.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns null on cancel, on failure, on a stale file, on a missing file or on an I/O error.
     * Only the last three set a status here; a cancel leaves it as LOADING. A fresh playlist is
     * read and handed to AudioService before returning.
     */
    private Playlist load(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Captured before loading, so the time spent reading does not add to the computed
                // age.
                long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!this.loader.isCancelled()) {
                    if (!this.loader.hasFailed()) {
                        // Example: with now = 1,000,000 and timestamp = 900,000, the age is
                        // 100,000, which a limit of 86,400,000 accepts. With timestamp =
                        // 1,100,000, the age is −100,000, which is rejected as STALE unless the
                        // limit is 0 or less.
                        long ageMillis = now - this.loader.timestamp;
                        // A positive maximum age rejects saved playlists that are older or dated in the future
                        if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                            // The content is read only after the age check passes, so a stale file
                            // is never parsed.
                            playlist = this.loader.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            AudioService.onPlaylistLoaded(playlist);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // for a missing file to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Checks its inputs, wraps the playlist in a loader and writes it under the filename. Success
     * sends the saved broadcast. Failure sets ERROR_SAVING and sends an error broadcast with the
     * filename.
     */
    private void save(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in the shared field in place of any earlier loader. A cancel intent can mark it
        // CANCELLED, while onDestroy leaves it running during SAVING.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * Carries only the filename, not the playlist id.
     */
    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Null until a load, an expand or setPlaylist has stored a playlist.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }
}
