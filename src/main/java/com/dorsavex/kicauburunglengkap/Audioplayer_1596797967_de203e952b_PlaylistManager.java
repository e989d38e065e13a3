/*
 * Runs playlist work off the main thread. LOAD reads a saved playlist if it is fresh enough,
 * EXPAND rebuilds the current playlist from four string-array resources and may then save it, SAVE
 * writes the current playlist to a file, and CANCEL stops work in progress. Each step records a
 * PlaylistStatus both in a field and in shared preferences, so static helpers such as isExpanding
 * can query it from any ContextWrapper, and each step reports its outcome with a local broadcast.
 * The loaded or expanded playlist is kept in a static field, which getCurrentPlaylist returns and
 * setCurrentPlaylist replaces.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1596797967_de203e952b_PlaylistManager extends IntentService {
    /**
     * Each action is the action prefix followed by "action." and a verb, written as a literal
     * rather than built from getActionPrefix(), so the literals and the prefix must be changed
     * together.
     */
    private static final String ACTION_LOAD = "com.example.kicauburunglengkap.Audioplayer_1596797967_de203e952b.PlaylistManager.action.LOAD";
    private static final String ACTION_CANCEL = "com.example.kicauburunglengkap.Audioplayer_1596797967_de203e952b.PlaylistManager.action.CANCEL";
    private static final String ACTION_SAVE = "com.example.kicauburunglengkap.Audioplayer_1596797967_de203e952b.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.example.kicauburunglengkap.Audioplayer_1596797967_de203e952b.PlaylistManager.action.EXPAND";
    /**
     * Extra keys use a shorter prefix without the player segment; the activity's
     * getManagerExtraPrefix returns that same prefix.
     */
    private static final String EXTRA_FILENAME = "com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * EXTRA_PLAYLIST_ID and EXTRA_STATUS are only put on outgoing broadcasts and are never read
     * from incoming intents.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.example.kicauburunglengkap.PlaylistManager.extra.STATUS";
    /**
     * Built from getActionPrefix() rather than a static field, so the value is ready here
     * regardless of the order in which static fields are initialised.
     */
    private static final String BROADCAST_PREFIX = getActionPrefix() + "broadcast.";
    /**
     * Every broadcast built from these actions also carries the DEFAULT category, so a receiver's
     * filter must list that category as well as the exact action.
     */
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * The shared-preferences file name is the action prefix without its trailing dot. For example,
     * "...PlaylistManager." becomes "...PlaylistManager". This only works while getActionPrefix()
     * ends in exactly one dot.
     */
    private static final String SHARED_PREFS_NAME = getActionPrefix().substring(0, getActionPrefix().length() - 1);
    /**
     * The key under which setStatus stores the status name in that preferences file.
     */
    private static final String STATUS = "STATUS";
    /**
     * Static, so the playlist outlives this service instance. onDestroy does not clear it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * 24 h = 24 * 60 * 60 * 1000 ms. It is used only when a LOAD intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;


    /**
     * Assigned in onCreate, so nothing may broadcast before the service has been created.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread, while
     * onHandleIntent reads and writes the same fields on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Replaced on every load and save; CANCEL and onDestroy only change its state and never clear
     * it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN for each new instance. sendErrorBroadcast and the not-loaded broadcast
     * read this field, while readStatus reads the saved copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1596797967_de203e952b_PlaylistManager() {
        super("Audioplayer_1596797967_de203e952b_PlaylistManager");
    }

    public void onCreate() {
        super.onCreate();
        // Local broadcasts stay inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader is left alone while status is SAVING, so a save in progress is not cut off. An
     * expander is cancelled in every state.
     */
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) {
                // Only a loader that is still pending or running is marked; a finished one keeps
                // its state.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so any saved playlist is accepted
     * however old it is.
     */
    static Intent createLoadIntent(Context paramContext, String filename) {
        // An explicit intent, with the action and this class as its component, so only this
        // service receives it.
        Intent localIntent = new Intent(ACTION_LOAD, null, paramContext, Audioplayer_1596797967_de203e952b_PlaylistManager.class);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return localIntent;
    }

    /**
     * A null or empty playlist or filename, or an IOException, ends in ERROR_SAVING plus an error
     * broadcast. In that broadcast the filename may be null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set again even when a SAVE action has already set it, because EXPAND
            // arrives here with status EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so that onStartCommand can reach the loader while the save runs.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // The saved broadcast carries only the filename.
                sendPlaylistSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // playlistId is always null here, so this error broadcast carries no id even when an
        // expanded playlist failed to save.
        sendErrorBroadcast(filename, null);
    }

    /**
     * Returns null when the file is missing, stale, unreadable, or when reading its header was
     * cancelled or failed. In those cases status tells the outcome, except the last, which leaves
     * status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // A fresh, empty loader for each load; it replaces any loader left from an earlier
        // request.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the header is read, so read time does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                // The checks below read the loader's cancelled and failed state, and its
                // timestamp, after this call.
                loader.load(this, filename);

                // Only load the playlist when reading its header was neither cancelled nor failed
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with now = 1,000,000 and a timestamp of 900,000, the age is 100,000
                    // ms. That passes a max age of 86,400,000, but against a max age of 50,000 the
                    // playlist becomes STALE.
                    long age = now - loader.timestamp;
                    // A negative age, meaning saved in the future relative to this clock, is
                    // treated as stale like an overdue one. A maxAgeMillisecs of 0 or less skips
                    // the check.
                    if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist body is read only after the age test passes.
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // This runs before onHandleIntent checks for cancellation, so AudioService
                        // hears about a load that may still be reported as cancelled.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gives NOT_FOUND and null. This catch must stay before the
                // IOException catch, because FileNotFoundException is a subclass of IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
                return playlist;
            } catch (IOException e) {
                e.printStackTrace();
                // Any other read error gives ERROR_LOADING and null, after the stack trace is
                // printed.
                setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
        }
        return playlist;
    }

    /**
     * Announces a finished save with its filename; unlike the error broadcast, it carries no
     * status.
     */
    private void sendPlaylistSavedBroadcast(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Every failure and cancellation path ends here, and filename and playlistId are attached only
     * when they are not null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory("android.intent.category.DEFAULT");
        // Carries the current status name, so callers must call setStatus before sending.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Reads the persisted status, so other components can query it without binding. The result is
     * UNKNOWN if nothing has been written yet. The stored string must be a PlaylistStatus name, or
     * valueOf throws.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
        // Uses the same file name that putStatus writes to, so any ContextWrapper of this app
        // reads what the service wrote.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // contains is checked first, so a missing key yields UNKNOWN without calling valueOf.
        if (prefs != null && prefs.contains(STATUS)) {
            localPlaylistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return localPlaylistStatus;
    }

    /**
     * Returns the static playlist last set by LOAD, EXPAND or setCurrentPlaylist, and null until
     * one of those has run.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Updates both the field and the preferences. commit() writes synchronously, so readStatus
     * sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus paramPlaylistStatus) {
        status = paramPlaylistStatus;
        putStatus(STATUS, paramPlaylistStatus);
    }

    /**
     * commit() blocks on disk. Every caller runs on the worker thread in onHandleIntent.
     */
    private void putStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences localSharedPreferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor;
        if (localSharedPreferences != null) {
            localEditor = localSharedPreferences.edit();
            if (localEditor != null) {
                localEditor.putString(key, playlistStatus.name());
                localEditor.commit();
            }
        }
    }

    /**
     * Must end with a dot: the broadcast names append to it, and SHARED_PREFS_NAME strips the last
     * character.
     */
    public static String getActionPrefix() {
        return "com.example.kicauburunglengkap.Audioplayer_1596797967_de203e952b.PlaylistManager.";
    }

    /**
     * All three predicates read the persisted status rather than the field, so they work from any
     * component without a service instance.
     */
    static boolean isExpanding(ContextWrapper paramContext) {
        return readStatus(paramContext) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper paramContext) {
        PlaylistStatus localPlaylistStatus = readStatus(paramContext);
        return (localPlaylistStatus == PlaylistStatus.LOADING || localPlaylistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper paramContext) {
        PlaylistStatus localPlaylistStatus = readStatus(paramContext);
        return localPlaylistStatus == PlaylistStatus.SAVING || localPlaylistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Replaces the playlist that EXPAND and SAVE work on; the activity calls this through
     * setManagerPlaylist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Runs on the single worker thread, one intent at a time. Each branch sets its in-progress
     * status first, so readStatus reflects it before any work starts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Holds the result of LOAD or EXPAND, and stays null if that step fails.
        Playlist playlist = null;
        if (intent != null) {
            // A null intent skips every branch and changes no status.
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {

                    // Load the playlist
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Cancellation can come from the flag, the loader or the expander. Any one of
                    // them turns the result into CANCELLED_LOADING and overrides whatever
                    // loadPlaylist set.
                    if (!cancelled &&
                            (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        // A null playlist here means loadPlaylist set NOT_FOUND, STALE or
                        // ERROR_LOADING, or that status stayed LOADING because reading the header
                        // failed. The not-loaded broadcast carries whichever status results.
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                playlistLoadedIntent.addCategory("android.intent.category.DEFAULT");
                                // The static playlist is replaced before the broadcast, so
                                // receivers calling getCurrentPlaylist see the new one.
                                Audioplayer_1596797967_de203e952b_PlaylistManager.currentPlaylist = playlist;
                                playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                                // The id lets receivers match this broadcast to the playlist now
                                // held in currentPlaylist.
                                playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(playlistLoadedIntent);
                            }
                        } else {
                            final Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            playlistNotLoadedIntent.addCategory("android.intent.category.DEFAULT");
                            playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                } else {
                    // Reached for a null or empty filename, in which case loadPlaylist is never
                    // called.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Stays null when there is no current playlist, so that error broadcast carries no
                // id.
                String playlistId = null;
                Resources resources = null;
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the static current playlist, so a LOAD or setCurrentPlaylist
                // must come first; without a current playlist the request ends in ERROR_EXPANDING.
                Playlist sourcePlaylist = getCurrentPlaylist();
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.id;
                    // A missing resource-id extra defaults to 0. getStringArray(0) then throws
                    // Resources.NotFoundException, so all four ids are required.
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // The same filename extra also names the target file for the optional save.
                    String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean save = false;
                    // A null filename passes this test. Saving then fails in savePlaylist with
                    // ERROR_SAVING.
                    if (!"".equals(saveFilename)) {
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Expand the playlist
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // Stored in the field before any work starts, so that CANCEL and
                            // onDestroy can call its cancel().
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descs = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                expander.description = sourcePlaylist.description;
                                expander.author = sourcePlaylist.author;
                                expander.genre = sourcePlaylist.genre;
                                // The new playlist keeps the current playlist's id, name,
                                // description, author and genre, and takes its tracks
                                // from the four arrays.
                                playlist = expander.expand(files, titles, descs, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation during expansion shows up here through the expander; the
                    // cancelled flag is not checked again.
                    if (expander == null || !expander.isCancelled()) {
                        if (playlist != null) {
                            // EXPANDED is set before AudioService is told and before the broadcast
                            // goes out, so receivers that call readStatus already see EXPANDED.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory("android.intent.category.DEFAULT");
                                // As in LOAD, currentPlaylist is replaced before the broadcast is
                                // sent.
                                Audioplayer_1596797967_de203e952b_PlaylistManager.currentPlaylist = playlist;
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(expandedIntent);
                            }
                            // The save happens after the EXPANDED broadcast, so status goes on to
                            // SAVING and then SAVED or ERROR_SAVING.
                            if (save) {
                                savePlaylist(playlist, saveFilename);
                            }
                        } else {
                            // build() returned null, so the result is ERROR_EXPANDING with the
                            // source playlist's id.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendErrorBroadcast(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds at this moment, which an earlier queued
                // LOAD or EXPAND may have replaced.
                savePlaylist(getCurrentPlaylist(), filename);
            } else {
                // Cancellation is handled in onStartCommand
                if ("com.example.kicauburunglengkap.Audioplayer_1596797967_de203e952b.PlaylistManager.action.CANCEL".equals(action)) {
                }
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued, so a CANCEL reaches work already
     * in progress. The cancelled flag is never reset. Any later LOAD or EXPAND handled by this
     * instance therefore reports as cancelled.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // Sets the loader's state directly, as onDestroy does, but here even while a
                    // save is in progress.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start id stops the service even if other intents are still
                // queued, after which onDestroy runs.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, but onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

}
