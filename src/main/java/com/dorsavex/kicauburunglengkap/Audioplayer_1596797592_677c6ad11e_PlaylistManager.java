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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1596797592_677c6ad11e_PlaylistManager extends IntentService {

    //== PRIVATE/PACKAGE-PRIVATE MEMBERS ===============================================================================

    /** The {@link Playlist} this service is currently working on. */
    private static Playlist currentPlaylist;

    /** Used to refer to the {@link Playlist.PlaylistLoader} in charge of loading or saving a playlist right now. */
    private volatile Playlist.PlaylistLoader loader;

    /** Used to refer to the {@link Playlist.PlaylistExpander} in charge of expanding a playlist right now. */
    private volatile Playlist.PlaylistExpander expander;

    /** Used by the {@link LocalBroadcastManager} to send messages within the app. */
    private LocalBroadcastManager broadcastManager;

    /** Indicates whether there's a request to cancel what this service is in the middle of doing. */
    private volatile boolean cancelled;

    /** Used to refer to the current status of this service. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    //== PACKAGE-PRIVATE CONSTANTS ======================================================================================

    /** {@link Intent} extra used to pass the filename of a playlist. */
    static final String EXTRA_FILENAME = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME";

    /**
     * {@link Intent} extra used to pass the ID of a playlist, as most broadcast {@link Intent}s only refer
     * to the {@link Playlist} they're relevant to.
     */
    static final String EXTRA_PLAYLIST_ID = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * {@link Intent} extra used to pass the status for error broadcasts,
     * such as {@link #BROADCAST_PLAYLIST_NOT_LOADED}.
     */
    static final String EXTRA_STATUS = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.STATUS";

    /** {@link Intent} extra used to pass the max age in milliseconds of a cached playlist. */
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.sampledev.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** {@link Intent} extra used to pass the string array resource ID of track filenames when expanding. */
    static final String EXTRA_FILES_RES_ID = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";

    /** {@link Intent} extra used to pass the string array resource ID of track titles when expanding. */
    static final String EXTRA_TITLES_RES_ID = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";

    /** {@link Intent} extra used to pass the string array resource ID of track descriptions when expanding. */
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.sampledev.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /** {@link Intent} extra used to pass the string array resource ID of track types when expanding. */
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.sampledev.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * {@link Intent} extra used to define a flag indicating whether to save
     * the playlist automatically after expanding it.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.sampledev.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    //== ACTION AND PREFERENCE CONSTANTS ================================================================================

    /** {@link Intent} action prefix. */
    private static final String ACTION_PREFIX =
            "com.sampledev.kicauburunglengkap.Audioplayer_1596797592_677c6ad11e.PlaylistManager.";

    /** Name of the {@link SharedPreferences} file where the status is persisted. */
    private static final String PREFS_NAME =
            "com.sampledev.kicauburunglengkap.Audioplayer_1596797592_677c6ad11e.PlaylistManager";

    /** Key for {@link android.content.SharedPreferences#getString} reads/writes of the status. */
    private static final String KEY_STATUS = "STATUS";

    /** {@link Intent} action used to ask this service to load a {@link Playlist}. */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    /** {@link Intent} action used to ask this service to expand the current {@link Playlist}. */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /** {@link Intent} action used to ask this service to save the current {@link Playlist}. */
    static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /** {@link Intent} action used to ask this service to cancel what its currently doing. */
    static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /** Broadcast action used to notify the app when a {@link Playlist} has been loaded. */
    static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    /** Broadcast action used to notify the app when a {@link Playlist} hasn't been loaded. */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /** Broadcast action used to notify an expansion has finished successfully. */
    static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action used to notify a loading, expansion or saving has finished with issues,
     * such as {@link PlaylistStatus#ERROR_EXPANDING} or {@link PlaylistStatus#ERROR_SAVING}.
     */
    static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Broadcast action used to notify a playlist has been saved.
     */
    static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    //== CONSTRUCTORS ==================================================================================================

    /** Constructor redirection. */
    public Audioplayer_1596797592_677c6ad11e_PlaylistManager() {
        // The name passed to IntentService names its single worker thread, which handles queued
        // requests one at a time.
        super(Audioplayer_1596797592_677c6ad11e_PlaylistManager.class.getSimpleName());
    }

    //== STATIC METHODS ===============================================================================================

    /**
     * Creates an {@link Intent} to ask this service to load a new {@link Playlist}.
     *
     * @param context  A {@link Context}.
     * @param filename The playlist filename.
     *
     * @return An {@link Intent} for {@link Context#startService(Intent)}.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // The explicit component makes this service the only receiver. The null URI means requests
        // are matched by action alone.
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1596797592_677c6ad11e_PlaylistManager.class);

        i.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist. Load requests built here
        // therefore never use the one-day default read in onHandleIntent.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return i;
    }

    /**
     * Reads the current status from the persisted data.
     *
     * @param contextWrapper A {@link ContextWrapper} to the app.
     *
     * @return A {@link PlaylistStatus} enum value.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        // A missing prefs file or key yields UNKNOWN without reaching valueOf.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences status = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if ((status != null) && status.contains(KEY_STATUS)) result =
                PlaylistStatus.valueOf(status.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));

        return result;
    }

    /**
     * Method used to set new {@link Playlist}.
     *
     * @param newPlaylist A {@link Playlist}, or {@code null} to invalidate the current one.
     */
    static void setCurrentPlaylist(final Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * @return The {@link Playlist} this service is currently working on, or {@code null}.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * @param contextWrapper A {@link ContextWrapper} to the app.
     *
     * @return Whether the persisted status is {@link PlaylistStatus#EXPANDING}.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        // Reads the persisted value, not the live field, so components outside the service see the
        // last status written by setStatus.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param contextWrapper A {@link ContextWrapper} to the app.
     *
     * @return Whether the persisted status is {@link PlaylistStatus#LOADING} or {@link PlaylistStatus#EXPANDING}.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus currentStatus = readStatus(contextWrapper);

        return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * @param contextWrapper A {@link ContextWrapper} to the app.
     *
     * @return Whether the persisted status is {@link PlaylistStatus#SAVING} or {@link PlaylistStatus#EXPANDING}.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus currentStatus = readStatus(contextWrapper);

        return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * This prefix is shared by every action and broadcast name declared here.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    //== OBJECT LIFECYCLE METHODS =======================================================================================

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate so every handler, including the error broadcasts, has it before the
        // first request arrives.
        this.broadcastManager = LocalBroadcastManager.getInstance(
                this);
    }

    /**
     * Cancels any work still running when the service stops. A loader is left alone while the
     * status is SAVING, so an in-progress save can complete.
     */
    @Override
    public void onDestroy() {
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) &&
            (this.loader.isRunning() || this.loader.isPending())) this
                .loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        // Only a running or pending expander is cancelled; a finished one is left as it is.
        if ((this.expander != null) && (this.expander.isRunning() || this.expander.isPending()))
            this.expander.cancel();

        super.onDestroy();
    }

    /**
     * Runs on the worker thread for LOAD, EXPAND and SAVE. Each branch sets a status first and
     * ends with a broadcast or a save. CANCEL reaches here too, but it was already handled in
     * onStartCommand.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Without an intent there is no action to dispatch.
        if (intent == null) return;

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {

            // Load the playlist --------------------------------------------------------------------------------------
            this.setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            // The one-day default, 86,400,000 ms, applies only when the extra is absent.
            final long maxAgeMillis =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            // Small validations
            if ((filename == null) || "".equals(filename)) {
                // Null and empty filenames are rejected before any loader is created.
                this.setStatus(PlaylistStatus.ERROR_LOADING);

                this.broadcastError(filename, null);

                return;
            }

            // Load
            final Playlist loadedPlaylist = this.loadPlaylist(filename, maxAgeMillis);

            // A cancel may land while loading. It is checked before the result, so a playlist
            // loaded anyway is neither published nor broadcast.
            if (this.cancelled || ((this.loader != null) && this.loader.isCancelled()) ||
                ((this.expander != null) && this.expander.isCancelled())) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);

                this.broadcastError(filename, null);

                return;
            }

            if (loadedPlaylist != null) {

                // Broadcast its ID
                if (loadedPlaylist != null) {
                    final Intent response = new Intent();

                    response.setAction(BROADCAST_PLAYLIST_LOADED);
                    response.addCategory(Intent.CATEGORY_DEFAULT);

                    // Published before the broadcast so receivers calling getCurrentPlaylist see
                    // the new playlist.
                    currentPlaylist = loadedPlaylist;

                    response.putExtra(EXTRA_FILENAME, filename);
                    response.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

                    this.broadcastManager.sendBroadcast(response);
                }
            } else {
                final Intent response = new Intent();

                response.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                response.addCategory(Intent.CATEGORY_DEFAULT);

                // Carries whatever status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, or
                // still LOADING if the loader reported failure after opening.
                response.putExtra(EXTRA_STATUS, this.status.name());
                response.putExtra(EXTRA_FILENAME, filename);

                this.broadcastManager.sendBroadcast(response);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);

            // Read once into a local so that a concurrent setCurrentPlaylist cannot swap the
            // playlist in the middle of an expansion.
            final Playlist updatedPlaylist = currentPlaylist;

            if (updatedPlaylist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);

                this.broadcastError(null, null);

                return;
            }

            Playlist playlist = null;
            final String playlistId = updatedPlaylist.id;
            // Each of the four extras must name a string-array resource; a missing one reads as 0.
            final int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns off saving. A null one still reaches savePlaylist, which
            // then reports ERROR_SAVING.
            final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                    false));

            if (this.cancelled) {
                // Report the cancellation and stop
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                this.broadcastError(null, updatedPlaylist.id);
                return;
            } else {
                // Expand the current playlist
                final Resources resources = this.getResources();

                if (resources != null) {
                    // Stored in the field so onStartCommand and onDestroy can cancel it from
                    // another thread.
                    this.expander = new Playlist.PlaylistExpander(updatedPlaylist.id, updatedPlaylist.name);

                    if (this.expander != null) {
                        final String[] files = resources.getStringArray(resIdFiles);
                        final String[] titles = resources.getStringArray(resIdTitles);
                        final String[] descriptions = resources.getStringArray(resIdDescriptions);
                        final String[] trackTypes = resources.getStringArray(resIdTrackTypes);

                        // A local reference keeps this build on the same expander even if the
                        // field is reassigned.
                        final Playlist.PlaylistExpander currentExpander = this.expander;

                        currentExpander.author = updatedPlaylist.author;
                        currentExpander.genre = updatedPlaylist.genre;
                        currentExpander.description = updatedPlaylist.description;

                        playlist = currentExpander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // A cancel takes priority even over a successfully built playlist.
            if ((this.expander != null) && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                this.broadcastError(null, playlistId);

                return;
            }

            // Check result
            if (playlist != null) {
                this.setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(playlist);

                if (playlist != null) {
                    // Broadcast update
                    final Intent response = new Intent();

                    response.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    response.addCategory(Intent.CATEGORY_DEFAULT);

                    // The expanded playlist replaces the current one before the broadcast, and
                    // before any save that follows.
                    currentPlaylist = playlist;

                    response.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                    this.broadcastManager.sendBroadcast(response);
                }

                // The save runs after the EXPANDED broadcast, so the status then moves on to
                // SAVING and SAVED or ERROR_SAVING.
                if (saveAfterExpanding) this.savePlaylist(playlist, filename);
            } else {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);

                this.broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);

            // A null current playlist or filename is turned into ERROR_SAVING by savePlaylist.
            this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else {
            // Cancel requests are handled in onStartCommand
            ACTION_CANCEL.equals(action);
        }
    }

    /**
     * Stops the service as a consequence of a cancel request.
     *
     * @param startId Startup ID.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // This runs on the main thread, ahead of the queue. A cancel placed behind the running job
        // would otherwise wait until that job finished.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;

            if (this.loader != null) this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

            if (this.expander != null) this.expander.cancel();

            // Stopping quits the worker's queue, so requests still pending are dropped. onDestroy
            // then applies its own cancel checks.
            this.stopSelf();
        }

        // The cancel intent is still queued, but onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    //== PRIVATE HELPER METHODS =======================================================================================

    /**
     * Loads a {@link Playlist} synchronously.
     *
     * @param filename      The name of the file to be loaded.
     * @param maxAgeMillisX Max age of the cached playlist in milliseconds.
     *
     * @return A {@link Playlist} instance, or {@code null} if loading failed.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisX) {
        Playlist result = null;

        // Stored in the field before open so a cancel from onStartCommand can reach it during the
        // read.
        this.loader = new Playlist.PlaylistLoader();

        final Playlist.PlaylistLoader currentLoader = this.loader;

        if (currentLoader != null) try {
            final long startMillis  = System.currentTimeMillis();

            this.loader.load(this, filename);

            if (this.loader.isCancelled() || this.loader.hasFailed()) return result;

            // Example: start 1,000,000 ms and timestamp 400,000 ms give an age of 600,000 ms.
            // Against the one-day limit of 86,400,000 ms that is fresh.
            final long ageMillis = (startMillis - this.loader.timestamp);

            // A negative age means the timestamp is later than the start and counts as stale. A
            // max age of 0 or less skips this check entirely.
            if ((maxAgeMillisX > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillisX))) {
                // Stale cache: don't even continue
                this.setStatus(PlaylistStatus.STALE);

                return result;
            }

            result = this.loader.readPlaylist(this);

            // FRESH is set only after readPlaylist returns; an IOException skips it.
            this.setStatus(PlaylistStatus.FRESH);

            AudioService.onPlaylistLoaded(result);
        } catch (final FileNotFoundException fnffE) {
            // A missing file is reported as NOT_FOUND with no stack trace. This handler must come
            // before the IOException handler, which covers its superclass.
            this.setStatus(PlaylistStatus.NOT_FOUND);
        } catch (final IOException ioE) {
            ioE.printStackTrace();

            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return result;
    }

    /**
     * Saves a {@link Playlist} object to a file.
     *
     * @param playlist The {@link Playlist} object; a {@code null} playlist or an empty or {@code null} filename
     *                 is reported as an error.
     * @param filename Name of the target file.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);

            this.broadcastError(filename, null);

            return;
        }

        this.setStatus(PlaylistStatus.SAVING);

        // Replaces the field, so a later cancel targets this save-side loader. onDestroy spares it
        // while the status is SAVING.
        this.loader = new Playlist.PlaylistLoader(playlist);

        if (this.loader == null) return;

        try {
            this.loader.save(this, filename);

            this.setStatus(PlaylistStatus.SAVED);

            this.broadcastPlaylistSaved(filename);
        } catch (final IOException writingE) {
            writingE.printStackTrace();

            this.setStatus(PlaylistStatus.ERROR_SAVING);

            this.broadcastError(filename, null);
        }
    }

    /**
     * Updates the {@link PlaylistStatus} both locally and as persisted data.
     *
     * @param statusToSet The new {@link PlaylistStatus}.
     */
    private void setStatus(final PlaylistStatus statusToSet) {
        // The field is set before persisting because broadcastError reads this.status for its
        // EXTRA_STATUS.
        this.status = statusToSet;

        this.writeStatus(KEY_STATUS, statusToSet);
    }

    /**
     * Sends a {@link #BROADCAST_PLAYLIST_SAVED} to other components.
     *
     * @param filename Name of saved file.
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent response = new Intent();

        response.setAction(BROADCAST_PLAYLIST_SAVED);
        response.addCategory(Intent.CATEGORY_DEFAULT);

        response.putExtra(EXTRA_FILENAME, filename);

        this.broadcastManager.sendBroadcast(response);
    }

    /**
     * Sends a {@link #BROADCAST_ERROR} to other components,
     * such as activities/fragments in charge of progress dialogs.
     *
     * @param filename   The name of the error file when loading/saving.
     * @param playlistId The {@link Playlist#id} when expanding.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent response = new Intent();

        response.setAction(BROADCAST_ERROR);
        response.addCategory(Intent.CATEGORY_DEFAULT);

        // Callers set the status first; receivers tell the error kinds apart by this value.
        response.putExtra(EXTRA_STATUS, this.status.name());

        if (filename != null) response.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null) response.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        this.broadcastManager.sendBroadcast(response);
    }

    /**
     * Writes a specific status to persisted data for a given key.
     *
     * @param key The key.
     * @param s   The {@link PlaylistStatus}.
     */
    private void writeStatus(final String key, final PlaylistStatus s) {
        final SharedPreferences status = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (status != null) {
            final SharedPreferences.Editor editor = status.edit();

            if (editor != null) {
                editor.putString(key, s.name());

                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value once setStatus returns.
                editor.commit();
            }
        }
    }
}
