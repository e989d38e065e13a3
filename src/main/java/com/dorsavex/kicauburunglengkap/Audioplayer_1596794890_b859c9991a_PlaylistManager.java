/*
 * Runs playlist jobs one at a time on the IntentService worker thread, chosen by the intent's
 * action: load a playlist from a file, expand the currently loaded playlist with tracks from
 * string-array resources, or save it to a file. Each job moves a PlaylistStatus through stages
 * such as LOADING then FRESH. The status is persisted to private shared preferences so other
 * components can query it through the static helpers. Each outcome is reported as a local
 * broadcast carrying the file name, playlist id or status. The latest result sits in a static
 * field, so expand and save act on whatever load or expand last produced. A cancel intent is acted
 * on in onStartCommand on the main thread, flagging the running loader or expander and stopping
 * the service.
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

public class Audioplayer_1596794890_b859c9991a_PlaylistManager extends IntentService {
    /**
     * Action names hang off ACTION_PREFIX and extra names off the different EXTRA_PREFIX, so
     * receivers must build both the same way; for example, the file name extra is EXTRA_PREFIX
     * plus "extra.FILENAME".
     */
    private static final String ACTION_PREFIX = "com.sampledev.kicauburunglengkap.Audioplayer_1596794890_b859c9991a.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.sampledev.kicauburunglengkap.PlaylistManager.";
    /**
     * Names the preferences file that holds the persisted status under the key "STATUS".
     */
    private static final String PREFS_NAME = "com.sampledev.kicauburunglengkap.Audioplayer_1596794890_b859c9991a.PlaylistManager";
    private static final String ACTION_LOAD = new StringBuilder().append(ACTION_PREFIX).append("action.LOAD").toString();
    private static final String ACTION_EXPAND = new StringBuilder().append(ACTION_PREFIX).append("action.EXPAND").toString();
    private static final String ACTION_SAVE = new StringBuilder().append(ACTION_PREFIX).append("action.SAVE").toString();
    private static final String ACTION_CANCEL = new StringBuilder().append(ACTION_PREFIX).append("action.CANCEL").toString();
    private static final String BROADCAST_PLAYLIST_LOADED = new StringBuilder().append(ACTION_PREFIX).append("broadcast.PLAYLIST_LOADED").toString();
    private static final String BROADCAST_PLAYLIST_EXPANDED = new StringBuilder().append(ACTION_PREFIX).append("broadcast.PLAYLIST_EXPANDED").toString();
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = new StringBuilder().append(ACTION_PREFIX).append("broadcast.PLAYLIST_NOT_LOADED").toString();
    private static final String BROADCAST_PLAYLIST_SAVED = new StringBuilder().append(ACTION_PREFIX).append("broadcast.PLAYLIST_SAVED").toString();
    private static final String BROADCAST_ERROR = new StringBuilder().append(ACTION_PREFIX).append("broadcast.ERROR").toString();
    private static final String EXTRA_FILENAME = new StringBuilder().append(EXTRA_PREFIX).append("extra.FILENAME").toString();
    private static final String EXTRA_MAX_AGE_MILLISECS = new StringBuilder().append(EXTRA_PREFIX).append("extra.MAX_AGE_MILLISECS").toString();
    private static final String EXTRA_FILES_RES_ID = new StringBuilder().append(EXTRA_PREFIX).append("extra.FILES_RES_ID").toString();
    private static final String EXTRA_TITLES_RES_ID = new StringBuilder().append(EXTRA_PREFIX).append("extra.TITLES_RES_ID").toString();
    private static final String EXTRA_DESCRIPTIONS_RES_ID = new StringBuilder().append(EXTRA_PREFIX).append("extra.DESCRIPTIONS_RES_ID").toString();
    private static final String EXTRA_TRACK_TYPES_RES_ID = new StringBuilder().append(EXTRA_PREFIX).append("extra.TRACK_TYPES_RES_ID").toString();
    private static final String EXTRA_SAVE_AFTER_EXPANDING = new StringBuilder().append(EXTRA_PREFIX).append("extra.SAVE_AFTER_EXPANDING").toString();
    private static final String EXTRA_PLAYLIST_ID = new StringBuilder().append(EXTRA_PREFIX).append("extra.PLAYLIST_ID").toString();
    private static final String EXTRA_STATUS = new StringBuilder().append(EXTRA_PREFIX).append("extra.STATUS").toString();
    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because the worker thread writes them in onHandleIntent while
     * onStartCommand and onDestroy read or change them on the main thread to cancel work.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives this service instance, which stops once its queue empties;
     * later expand and save requests in the same process still find it.
     */
    private static Playlist loadedPlaylist;
    /**
     * In-memory copy of the last status; setStatus keeps it in step with preferences, and
     * broadcastError and the not-loaded broadcast read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * A max age of 0 makes the maxAgeMillis > 0 test in loadPlaylist false, so the playlist is
     * accepted whatever its saved timestamp; intents without this extra get a one-day default
     * instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596794890_b859c9991a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is missing or is unreadable, and
     * sets a status here only for the last three; the caller decides what a cancellation means.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null)
            try {
                // The time is taken before loading, so age is measured from the start of the load.
                long now = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (this.loader.isCancelled() || this.loader.hasFailed())
                    playlist = null;
                else {
                    // Example: with maxAgeMillis 86400000 (one day) and a timestamp 90000000 ms
                    // before now, age exceeds the limit, so the status becomes STALE and the
                    // playlist is never read.
                    long age = now - this.loader.timestamp;
                    // a negative age means the saved time lies in the future
                    if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        playlist = this.loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException notFound) {
                // FileNotFoundException is a subclass of IOException, so this handler must come
                // first to record NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                playlist = null;
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                playlist = null;
            }
        return playlist;
    }

    /**
     * Reads the persisted status rather than an instance field, so it works from any context while
     * the service is stopped; returns UNKNOWN if nothing was written, and valueOf throws
     * IllegalArgumentException for a stored name that is not a constant.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
            if (preferences.contains("STATUS"))
                result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Replaces the shared playlist that the next expand or save will use.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty name yields ERROR_SAVING and an error broadcast without
     * writing; otherwise the status goes SAVING, then SAVED with a saved broadcast, or
     * ERROR_SAVING on IOException.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Keeping the loader in the field matters for onDestroy, which leaves it running while
            // the status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null)
                return;
            try {
                this.loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Every status change passes through here, so the field and the persisted value read by
     * getStatus stay in step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, which is acceptable on the worker thread and means a
     * getStatus call right afterwards sees the new value.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The current status name always goes along, telling receivers which stage failed; file name
     * and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null)
            intent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These checks read the persisted status, so they reflect the last stage written even after
     * the service has stopped.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus current = getStatus(wrapper);
        return (current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus current = getStatus(wrapper);
        return (current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING);
    }

    /**
     * The name passed to IntentService names its worker thread.
     */
    public Audioplayer_1596794890_b859c9991a_PlaylistManager() {
        super("Audioplayer_1596794890_b859c9991a_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcast helpers rely on this manager, so they can run only after onCreate.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not cancelled while the status is SAVING; otherwise a pending or running
        // loader is marked CANCELLED directly through its state field.
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
            this.expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            PlaylistStatus failedStatus;
            Intent broadcast;
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a saved playlist older than 86400000 ms (one day) is treated
                // as stale.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((fileName != null) && (!"".equals(fileName))) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation outranks a result: even a returned playlist leads to
                    // CANCELLED_LOADING and an error broadcast.
                    if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || (
            (this.expander != null) && (this.expander.isCancelled())))
                        failedStatus = PlaylistStatus.CANCELLED_LOADING;
                    else if (playlist != null) {
                        if (playlist != null) {
                            broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            // The shared playlist is set before sending, so receivers calling
                            // getLoadedPlaylist see the new one.
                            loadedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                        // Returning here skips the shared error tail below.
                        return;
                    } else {
                        // This broadcast carries whatever status loadPlaylist left, such as STALE
                        // or NOT_FOUND, so receivers can tell why nothing loaded.
                        broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        broadcast.putExtra(EXTRA_STATUS, this.status.name());
                        broadcast.putExtra(EXTRA_FILENAME, fileName);
                        this.broadcastManager.sendBroadcast(broadcast);
                        return;
                    }
                } else {
                    // Reached when the file name is null or empty.
                    failedStatus = PlaylistStatus.ERROR_LOADING;
                }
                // Only cancellation or a missing file name reaches this point.
                setStatus(failedStatus);
                broadcastError(fileName, null);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the shared playlist, so an earlier load or setLoadedPlaylist
                // must have supplied one; without it the result is ERROR_EXPANDING with no id.
                Playlist source = loadedPlaylist;
                Playlist playlist = null;
                String id = null;
                if (source != null) {
                    id = source.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a non-empty name; a null name passes this
                    // test and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist newPlaylist = playlist;
                    // A cancel seen before any resource work ends the job with CANCELLED_EXPANDING
                    // and the source id.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        newPlaylist = playlist;
                        return;
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the source's id and name and copies its
                            // metadata, so the expanded playlist keeps them.
                            this.expander = new Playlist.PlaylistExpander(source.id, source.name);
                            if (this.expander != null) {
                                // The four arrays are handed to expand together, so they come from
                                // the ids given in the request.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.description = source.description;
                                this.expander.genre = source.genre;
                                this.expander.author = source.author;
                                this.expander.artwork = source.artwork;

                                newPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                            } else {
                                newPlaylist = playlist;
                            }
                        } else {
                            newPlaylist = playlist;
                        }
                    }
                    // Cancellation is checked again after expand and outranks a built playlist.
                    if ((this.expander != null) && (this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first; then the shared playlist is replaced and the
                        // expanded broadcast sent.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if (newPlaylist != null) {
                            Intent expandedBroadcast = new Intent();
                            expandedBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedBroadcast.addCategory("android.intent.category.DEFAULT");
                            loadedPlaylist = newPlaylist;
                            expandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            this.broadcastManager.sendBroadcast(expandedBroadcast);
                        }
                        // Saving runs after the expanded broadcast, so the status moves on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(newPlaylist, fileName);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null shared playlist or file name ends in ERROR_SAVING and an error broadcast.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else {
                ACTION_CANCEL.equals(action);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread while the worker may be mid-job, so the flag and loader or
        // expander cancellation reach the running job; the intent is still passed to super and so
        // is queued too.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            this.cancelled = true;
            if (this.loader != null)
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (this.expander != null)
                this.expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
