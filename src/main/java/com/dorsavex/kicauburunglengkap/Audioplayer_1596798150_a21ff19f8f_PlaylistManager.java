/*
 * Loads a playlist from a file, expands the current playlist from string-array resources, and
 * saves playlists, handling one request intent at a time on the IntentService worker thread. Each
 * step records a PlaylistStatus in the volatile field and in private SharedPreferences, so other
 * components can check progress through the static readStatus and is* helpers without binding.
 * Results go out as local broadcasts carrying the filename, playlist id or status name. The loaded
 * or expanded playlist sits in a static field that expand and save read, so a playlist must be
 * loaded or set with setCurrentPlaylist before either is requested. A cancel intent is handled in
 * onStartCommand on the main thread: it marks the running loader or expander cancelled and stops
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

/**
 * Load, save, and expand playlists.
 */
public class Audioplayer_1596798150_a21ff19f8f_PlaylistManager extends IntentService {
    /**
     * Each action is getPackagePrefix() followed by a suffix, so these static initialisers call
     * that method during class initialisation.
     */
    private static final String ACTION_LOAD = getPackagePrefix()+"action.LOAD";
    private static final String ACTION_SAVE = getPackagePrefix()+"action.SAVE";
    private static final String ACTION_EXPAND = getPackagePrefix()+"action.EXPAND";
    private static final String ACTION_CANCEL = getPackagePrefix()+"action.CANCEL";

    /**
     * Sent only through LocalBroadcastManager, so receivers must register with the local manager
     * in the same process.
     */
    public static final String BROADCAST_ERROR = getPackagePrefix()+"broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = getPackagePrefix()+"broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPackagePrefix()+"broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = getPackagePrefix()+"broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getPackagePrefix()+"broadcast.PLAYLIST_EXPANDED";

    public static final String EXTRA_FILENAME = "com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Holds PlaylistStatus.name(), so receivers can turn it back into the enum with
     * PlaylistStatus.valueOf.
     */
    public static final String EXTRA_STATUS = "com.example.kicauburunglengkap.PlaylistManager.extra.STATUS";

    /**
     * readStatus and writeStatus must use this same file and key, or the static status queries see
     * UNKNOWN.
     */
    private static final String PREFS_NAME = "com.example.kicauburunglengkap.Audioplayer_1596798150_a21ff19f8f.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent in onStartCommand and never reset, so it stays true for the rest
     * of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist stays available after the service stops and to the static accessors
     * used by other components.
     */
    private static Playlist currentPlaylist;
    /**
     * Kept as fields so onStartCommand and onDestroy can cancel an operation that is running on
     * the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    public Audioplayer_1596798150_a21ff19f8f_PlaylistManager() {
        super(Audioplayer_1596798150_a21ff19f8f_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an Intent that makes the service load a playlist,
     * regardless of the age of the saved file.
     *
     * @param context The context to launch the service from
     * @param filename The filename of the playlist to load
     *
     * @see android.content.Context#startService(android.content.Intent)
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component makes the intent target this service; max age 0 disables the age
        // check in loadPlaylist, whereas omitting the extra gives the 24-hour default.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1596798150_a21ff19f8f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Loads playlist data from file. 
     * Called from onHandleIntent().
     * Do not call from other methods.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns null on a missing file, read error, stale file, cancellation or loader failure;
        // on cancellation or failure no status is set here, so the caller's LOADING remains.
        Playlist ret = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before load() so the file's age is measured from when loading began, not
                // after a slow read.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // Only load the playlist if it's not too old
                    long age = now - playlistLoader.timestamp;
                    // Example: with maxAgeMillisecs 86,400,000 and a file timestamp 90,000,000 ms
                    // before now, age exceeds the limit and the result is STALE with null
                    // returned; a negative age (timestamp ahead of now) is also stale, and any max
                    // age of zero or less accepts every age.
                    if (maxAgeMillisecs <= 0 
                            || age >= 0 && age <= maxAgeMillisecs) {
                        ret = playlistLoader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent checks for cancellation
                        // and before currentPlaylist is replaced.
                        AudioService.onPlaylistLoaded(ret);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return ret;
    }

    /**
     * Works from any ContextWrapper without the service running; returns UNKNOWN when nothing has
     * been stored, while a stored string that is not a constant name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
            ret =  PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS,
                                          PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    /**
     * Called from static field initialisers, so it must stay static and must not depend on
     * instance state.
     */
    public static String getPackagePrefix() {
        return "com.example.kicauburunglengkap.Audioplayer_1596798150_a21ff19f8f.PlaylistManager.";
    }

    /**
     * Supplies the playlist that a later ACTION_SAVE or ACTION_EXPAND will work on.
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Saves the playlist.
     * @param playlist The Playlist to save
     * @param filename The filename to save the Playlist into
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A SAVE request before any playlist is loaded or set lands here; sendError leaves out the
        // filename extra when it is null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Stored in the field so a cancel can reach it, but onDestroy leaves the loader alone
        // while status is SAVING.
        playlistLoader = new Playlist.PlaylistLoader(playlist);

        if (playlistLoader == null) {
            return;
        }
        try {
            // Success returns early; an IOException falls through to the ERROR_SAVING status and
            // error broadcast below.
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendPlaylistSaved(filename);
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
    }

    /******************* LocalBroadcastManager helper methods **********************/

    private void sendError(String filename, String playlistId) {
        // Reports the current status name, so callers set the failure status with setStatus before
        // calling this.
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
        // broadcastManager is assigned in onCreate, which the service lifecycle runs before any
        // intent reaches onHandleIntent.
        broadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /************************** Internal Status object **************************/

    // Sets the current status and persists it
    private void setStatus(PlaylistStatus newStatus) {
        // The field is set first, then persisted with commit(), which writes synchronously, so
        // readStatus sees the new value once this returns.
        status = newStatus;
        writeStatus(PREFS_KEY_STATUS, status);
    }

    // Writes the status under the given key into the shared preferences
    private void writeStatus(String keyName, PlaylistStatus newStatus) {

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(keyName, newStatus.name());
                editor.commit();
            }
        }
    }

    /*************************** Service implementation ***************************/

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status rather than the field, so they answer from any
     * context even when no service instance exists.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus newStatus = readStatus(ctx);
        return (newStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus newStatus = readStatus(ctx);
        return (newStatus == PlaylistStatus.LOADING
                || newStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus newStatus = readStatus(ctx);
        return (newStatus == PlaylistStatus.SAVING
                || newStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed by every broadcast helper, all of which run from onHandleIntent after this.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is not marked cancelled here, while a running or pending
        // expander is always cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            if (playlistLoader.isRunning() || playlistLoader.isPending()) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                    // Loader is in the middle of an operation but we don't care anymore
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    // @see android.app.IntentService#onHandleIntent
    // Called from background thread, but run one at a time.
    // Never call it directly.
    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default here is 24 hours
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);

                // A missing or empty filename fails before any loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                    return;
                }

                // Cancellation is checked before the result, so a cancelled request reports
                // CANCELLED_LOADING even if a playlist was returned.
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Send the success or failure message

                // This thread could have been cancelled if the service is stopped.
                // In this case, the cancellation is reported as an error.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {

                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(filename, null);
                }
                else if (playlist != null) {
                    if (playlist != null) {
                        Intent newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced only on a load that returned a playlist and
                        // was not cancelled.
                        currentPlaylist = playlist;
                        newIntent.putExtra(EXTRA_FILENAME, filename);
                        newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(newIntent);
                    }
                }
                else {
                    // Covers stale, not found, read error and loader failure; the status extra
                    // tells them apart, with LOADING left over when the loader itself failed.
                    Intent newIntent = new Intent();
                    newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    newIntent.putExtra(EXTRA_STATUS, status.name());
                    newIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(newIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {

                // EXPAND builds a new playlist from resource arrays, keeping the current
                // playlist's id, name, options and extras.
                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;

                Playlist playlist = null;
                // The static field is read once, so the whole expansion works on one playlist even
                // if setCurrentPlaylist runs meanwhile.
                Playlist currentPl = currentPlaylist;

                if (currentPl != null) {
                    playlistId = currentPl.id;

                    // Each id defaults to 0 when its extra is missing; getStringArray throws
                    // Resources.NotFoundException for an id it cannot find.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // By default, do not automatically save after expanding
                    boolean saveAfterExpanding = false;
                    // For a null filename the flag is still read, and savePlaylist then rejects
                    // the filename with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Check for cancellation
                    if (cancelled) {
                        // A cancel that arrived before expansion stops here without building
                        // anything.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        playlist = null;
                        sendError(null, currentPl.id);
                        return;
                    }
                    else {
                        if (currentPl != null) {
                            Resources res = getResources();
                            if (res != null) {
                                playlistExpander = new Playlist.PlaylistExpander(
                                        currentPl.id, currentPl.name);
                                if (playlistExpander != null) {
                                    // The four arrays are passed to expand in this same order:
                                    // files, titles, descriptions, track types.
                                    String[] filesArray = res.getStringArray(filesResId);
                                    String[] titlesArray = res.getStringArray(titlesResId);
                                    String[] descriptionsArray = res.getStringArray(descriptionsResId);
                                    String[] trackTypesArray = res
                                            .getStringArray(trackTypesResId);

                                    // The expanded playlist keeps the current playlist's options
                                    // and extras.
                                    playlistExpander.options = currentPl.options;
                                    playlistExpander.extras = currentPl.extras;
                                    playlist = playlistExpander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                            .build();
                                }
                            }
                        }
                    }

                    // Send the success or error broadcast

                    // This thread could have been cancelled if the service is stopped.
                    // In this case, the cancellation is reported as an error.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Cancellation during expansion is seen through the expander; the
                        // cancelled flag is checked only before expansion starts.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    }
                    else if (playlist != null) {
                        // Order: EXPANDED is stored, AudioService is notified, currentPlaylist is
                        // replaced and broadcast, then the optional save runs and leaves SAVED or
                        // ERROR_SAVING as the final status.
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the expanded playlist; currentPlaylist is only
                        // replaced below.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(newIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        // Reached when expansion produced no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistId);
                    }
                }
                else {
                    // No current playlist, so playlistId is still null and the error carries no
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static currentPlaylist holds, so a SAVE with nothing loaded
                // or set ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect at once
     * instead of waiting behind the running request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                        // Loader is in the middle of an operation but we don't care anymore
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // super.onStartCommand still queues the cancel intent, which onHandleIntent
                // ignores.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
