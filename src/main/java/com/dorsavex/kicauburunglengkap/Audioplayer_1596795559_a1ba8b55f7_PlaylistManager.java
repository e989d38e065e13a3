/*
 * Runs playlist work on a background worker thread, one intent at a time: LOAD reads a playlist
 * file, EXPAND builds a larger playlist from the shared one plus string-array resources, and SAVE
 * writes the shared playlist to a file. Each step records its progress as a PlaylistStatus, both
 * in a volatile field and in private SharedPreferences, so other components can poll it through
 * the static read helpers. Results go out as local broadcasts. The static sharedPlaylist carries
 * the latest loaded or expanded playlist between requests, so EXPAND and SAVE need it set first,
 * by an earlier LOAD or EXPAND or by setSharedPlaylist.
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

public class Audioplayer_1596795559_a1ba8b55f7_PlaylistManager extends IntentService {
    /**
     * Prefixes every extra key read or written here; senders and receivers must build keys the
     * same way, for example EXTRA_PREFIX+"FILENAME".
     */
    protected static final String EXTRA_PREFIX = "com.example.kicauburunglengkap.PlaylistManager.extra.";
    protected static final String ACTION_PREFIX = "com.example.kicauburunglengkap.Audioplayer_1596795559_a1ba8b55f7.PlaylistManager.action.";
    protected static final String BROADCAST_PREFIX = "com.example.kicauburunglengkap.Audioplayer_1596795559_a1ba8b55f7.PlaylistManager.broadcast.";
    protected static final String STATUS = "STATUS";
    /**
     * Returned by getPrefsPrefix; the status entry in this file's preferences uses the bare STATUS
     * key, not this prefix.
     */
    protected static final String PREFIX = "com.example.kicauburunglengkap.Audioplayer_1596795559_a1ba8b55f7.PlaylistManager.";
    private static final String PREFS_NAME = "com.example.kicauburunglengkap.Audioplayer_1596795559_a1ba8b55f7.PlaylistManager";
    /**
     * Static, so it outlives each service instance, and a later request reads what an earlier one
     * stored here.
     */
    private static Playlist sharedPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy cancel these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Mirrors the last setStatus value; error and not-loaded broadcasts carry its name, and
     * onDestroy checks it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never reset on this instance, so any later LOAD or EXPAND it
     * handles also ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audioplayer_1596795559_a1ba8b55f7_PlaylistManager() {
        super("Audioplayer_1596795559_a1ba8b55f7_PlaylistManager");
    }

    /**
     * MAX_AGE_MILLISECS of 0 turns off the age check in loadPlaylist; an intent without that extra
     * gets the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_PREFIX+"LOAD", null, context, Audioplayer_1596795559_a1ba8b55f7_PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX+"FILENAME", filename);
        intent.putExtra(EXTRA_PREFIX+"MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and its data is
     * fresh enough; otherwise returns null with status STALE, NOT_FOUND or ERROR_LOADING, or left
     * at LOADING when the loader failed or was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Set only by the catch blocks, so their status is written once after the try.
        PlaylistStatus status = null;
        Playlist playlist = null;

        // Kept in the field so a CANCEL can mark this loader cancelled while load runs.
        this.loader = new Playlist.PlaylistLoader();

        if (this.loader != null) {
            try {
                // Taken before load, so age is measured from when loading began.
                final long now = System.currentTimeMillis();

                this.loader.load(this, filename);

                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    final long loadedAt = this.loader.timestamp;
                    final long age = now - loadedAt;

                    // Zero or less skips the check. With the one-day default of 86400000 and a
                    // timestamp 90000000 ms before now, age is 90000000 and the result is STALE; a
                    // timestamp after now gives a negative age, also STALE.
                    if (maxAgeMillisecs <= 0L || age >= 0L && age <= maxAgeMillisecs) {
                        playlist = this.loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before the caller stores the playlist and
                        // broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException ex) {
                // Must come before the IOException catch, since it is a subclass; this case is not
                // logged.
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException ex) {
                ex.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }

            if (status != null) {
                setStatus(status);
            }
        }

        return playlist;
    }

    /**
     * Every path ends with SAVED plus PLAYLIST_SAVED, or ERROR_SAVING plus ERROR, including a null
     * playlist, a null or empty filename, or an IOException; the early return keeps success out of
     * the error lines below.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);

            // onDestroy leaves this loader alone while status is SAVING, letting the save finish.
            this.loader = new Playlist.PlaylistLoader(playlist);

            if (this.loader != null) {
                try {
                    this.loader.save(this, filename);

                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastSaved(filename);

                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so readStatus elsewhere sees the change once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.putStatus(STATUS, status);
    }

    public static String getPrefsPrefix() {
        return PREFIX;
    }

    /**
     * Returns UNKNOWN when nothing is stored yet; otherwise valueOf needs the stored name to match
     * a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus returnVal = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS)) {
                returnVal = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return returnVal;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These read the persisted value, not the field, so they work from any component with a
     * Context, even when no service instance is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX+"PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PREFIX+"FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the current status name, so receivers can tell, say, CANCELLED_LOADING from
     * ERROR_SAVING; callers set the status first.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX+"ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_PREFIX+STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_PREFIX+"FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PREFIX+"PLAYLIST_ID", playlistId);
        }

        localBroadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String k, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(k, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this, and onCreate runs before any intent is delivered.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An expander is cancelled in any state, a loader only when no save is under way.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isPending() || this.loader.isRunning()))
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
            this.expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // Handled here on the main thread because queued intents run one by one, so a CANCEL
            // queued behind a long LOAD or EXPAND would arrive only after it finished.
            if ((ACTION_PREFIX+"CANCEL").equals(action)) {
                this.cancelled = true;

                if (this.loader != null)
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (this.expander != null)
                    this.expander.cancel();

                // The CANCEL intent still reaches super below and is queued, where onHandleIntent
                // ignores it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ((ACTION_PREFIX+"LOAD").equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_PREFIX+"FILENAME");
                // defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_PREFIX+"MAX_AGE_MILLISECS", 86400000L);

                Playlist playlist = null;

                // A missing or empty filename fails at once, without creating a loader.
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    playlist = this.loadPlaylist(filename, maxAgeMillisecs);

                    // Any of three cancel signals makes the outcome CANCELLED_LOADING even if a
                    // playlist was built; a null loader or expander counts as not cancelled.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        Intent broadcastIntent = null;

                        if (playlist != null) {
                            if (playlist != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PREFIX+"PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Stored before broadcasting, so PLAYLIST_LOADED receivers can
                                // fetch it via getSharedPlaylist.
                                sharedPlaylist = playlist;

                                broadcastIntent.putExtra(EXTRA_PREFIX+"FILENAME", filename);
                                broadcastIntent.putExtra(EXTRA_PREFIX+"PLAYLIST_ID", playlist.id);

                                this.localBroadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // The STATUS extra says why: STALE, NOT_FOUND, ERROR_LOADING, or
                            // LOADING when the loader reported failure.
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PREFIX+"PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            broadcastIntent.putExtra(EXTRA_PREFIX+STATUS, this.status.name());
                            broadcastIntent.putExtra(EXTRA_PREFIX+"FILENAME", filename);

                            this.localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                }
            } else if ((ACTION_PREFIX+"EXPAND").equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);

                // Read once so the whole expansion uses one playlist even if sharedPlaylist
                // changes.
                final Playlist sourcePlaylist = sharedPlaylist;

                if (sourcePlaylist != null) {

                    final String sourcePlaylistId = sourcePlaylist.id;
                    // Each id defaults to 0 when absent and is passed to getStringArray, which
                    // throws Resources.NotFoundException for an id that does not exist.
                    final int sourceFilesResId = intent.getIntExtra(EXTRA_PREFIX+"FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_PREFIX+"TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX+"DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX+"TRACK_TYPES_RES_ID", 0);
                    final String saveAsFilename = intent.getStringExtra(EXTRA_PREFIX+"FILENAME");
                    final boolean saveAfterExpanding = (!"".equals(saveAsFilename) && intent.getBooleanExtra(EXTRA_PREFIX+"SAVE_AFTER_EXPANDING", false));

                    Playlist playlist = null;

                    // Checked only before expansion starts; a cancel during expand shows up
                    // through expander.isCancelled below.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);

                            if (this.expander != null) {
                                final String[] sourceFiles = resources.getStringArray(sourceFilesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] playlistTrackTypeIds = resources.getStringArray(trackTypesResId);

                                playlist = this.expander
                                        .expand(sourceFiles, titles, descriptions, playlistTrackTypeIds)
                                        .build();
                            }
                        }
                    }

                    // Cancellation wins over a built playlist: nothing is shared, broadcast or
                    // saved.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, sourcePlaylistId);
                    } else if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);

                        // Receives the expanded playlist, before sharedPlaylist is replaced.
                        AudioService.onPlaylistExpanded(playlist);

                        Intent broadcastIntent = null;

                        if (playlist != null) {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PREFIX+"PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Replaced after AudioService gets the playlist and before
                            // PLAYLIST_EXPANDED is sent.
                            sharedPlaylist = playlist;

                            broadcastIntent.putExtra(EXTRA_PREFIX+"PLAYLIST_ID", playlist.id);
                            this.localBroadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Runs inline on this thread, moving status from EXPANDED to SAVING, then
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            this.savePlaylist(playlist, saveAsFilename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, sourcePlaylistId);
                    }
                } else {
                    // No shared playlist means nothing to expand, so the error carries neither
                    // filename nor id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if ((ACTION_PREFIX+"SAVE").equals(action)) {
                // A missing shared playlist or filename still ends as ERROR_SAVING inside
                // savePlaylist.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_PREFIX+"FILENAME"));
            } else if ((ACTION_PREFIX+"CANCEL").equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
}
