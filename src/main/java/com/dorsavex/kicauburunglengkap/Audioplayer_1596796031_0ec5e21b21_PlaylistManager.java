/*
 * Runs playlist LOAD, EXPAND and SAVE requests one after another on the IntentService worker
 * thread. The outcome is held in a static current playlist shared with the activity. Every step
 * writes its status both to a field and to shared preferences, so other components can poll it
 * with readStatus and the is… helpers. Each request ends with a local broadcast under
 * getKeyPrefix. CANCEL skips the queue: onStartCommand sets volatile flags on the main thread, and
 * the worker checks them once load or expand returns.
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

///
/// A service which loads, expands and saves playlists in a background thread.
///
/// Broadcasts information about the results of each operation.
///
public class Audioplayer_1596796031_0ec5e21b21_PlaylistManager extends IntentService
{
    // The playlist most recently loaded or expanded, shared at class level.
    private static Playlist currentPlaylist;
    /**
     * Assigned in onCreate, so it is null until the service has been created.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * One field serves both jobs: loadPlaylist assigns a loader for reading, and savePlaylist
     * replaces it with one that wraps the playlist being saved.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Assigned for each EXPAND and not cleared afterwards, so later checks on this instance still
     * see the last expander and its cancelled state.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread.
     */
    private volatile boolean cancelled;

    public Audioplayer_1596796031_0ec5e21b21_PlaylistManager()
    {
        // Names the single worker thread that handles every queued intent in turn, so LOAD, EXPAND
        // and SAVE never overlap.
        super("Audioplayer_1596796031_0ec5e21b21_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the age check, so the file loads however old it is. The one-day
     * default in onHandleIntent applies only to intents that lack this extra.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        // This action string must be identical to the one onHandleIntent compares, or the intent
        // matches no branch.
        Intent result = new Intent(
            "com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.action.LOAD",
            null, context, Audioplayer_1596796031_0ec5e21b21_PlaylistManager.class
        );

        // Extra keys use the shared extra prefix, not the action prefix from getKeyPrefix.
        result.putExtra(
            "com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME",
            filename
        );

        result.putExtra(
            "com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS",
            0L
        );

        return result;
    }

    /**
     * Returns null when the file is missing, too old, unreadable, cancelled or failed. Every
     * outcome except a plain cancel or fail also sets a status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        // Stays null on every path except a fresh, uncancelled read.
        Playlist result = null;

        // Assigned to the field before load starts, so a CANCEL handled during the open marks this
        // loader.
        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // Taken before open so that the time spent opening does not count toward the
                // file's age.
                long nowMillisecs = System.currentTimeMillis();
                loader.load(this, filename);

                // A loader that was cancelled or failed without throwing skips everything below.
                // The status then stays LOADING, as the caller set it.
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long fileAgeMillisecs = nowMillisecs - loader.timestamp;

                    // A negative age, meaning a timestamp in the future, counts as stale. Example:
                    // with a max age of 86400000 and a file written two hours ago, 7200000 <=
                    // 86400000, so it is read.
                    if ((maxAgeMillisecs <= 0) ||
                        (fileAgeMillisecs >= 0 && fileAgeMillisecs <= maxAgeMillisecs))
                    {
                        result = loader.readPlaylist(this);
                        // FRESH is committed before AudioService hears of the playlist.
                        setStatus(PlaylistStatus.FRESH);

                        // Tell the audio service about it
                        AudioService.onPlaylistLoaded(result);
                    }
                    else
                    {
                        // The caller gets null and broadcasts PLAYLIST_NOT_LOADED with STATUS set
                        // to STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // Caught before IOException because FileNotFoundException is its subclass.
                // Reversing the two catches would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Readable from other components, so it must use the same preferences file name as saveStatus.
     * Returns UNKNOWN if nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
            "com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager",
            Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS"))
        {
            // The stored string must be the name of a PlaylistStatus constant, because valueOf
            // throws IllegalArgumentException for any other value.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS",
                PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * Callers set the status before calling broadcastError, because that method reads the
     * in-memory status.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        // Set it in memory (in case there aren't any shared prefs (e.g. the context wasn't started))
        status = newStatus;

        // Save it persistently
        saveStatus("STATUS", newStatus);
    }

    /**
     * Reads the stored preference rather than the field, so it works from any component without a
     * service instance.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * True for both LOADING and EXPANDING, so during an expand this method and isSavingOrExpanding
     * both return true.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Holds null until a LOAD, an EXPAND or setCurrentPlaylist stores a playlist.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Changes the shared playlist with no status change and no broadcast. The next EXPAND or SAVE
     * uses whatever was set here.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    private void saveStatus(String key, PlaylistStatus value)
    {
        // The file name must stay identical to the one readStatus uses.
        SharedPreferences prefs = getSharedPreferences(
            "com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager",
            Context.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so readStatus from another
                // component sees the new value straight away.
                editor.commit();
            }
        }
    }

    /**
     * Equal to the preferences file name plus a trailing dot.
     */
    public static String getKeyPrefix()
    {
        return "com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.";
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        // Written out in full rather than built from getKeyPrefix, but the result is the same
        // string: the prefix followed by "broadcast.PLAYLIST_SAVED".
        intent.setAction(
            "com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.broadcast.PLAYLIST_SAVED");
        // An IntentFilter with no categories does not match an intent that carries one, so
        // receivers must list DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * STATUS is whatever setStatus stored last. FILENAME and PLAYLIST_ID are only added when they
     * are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(
            "com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // status starts as UNKNOWN and setStatus always receives a constant, so name() here never
        // meets null.
        intent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.STATUS", status.name());

        if (filename != null)
        {
            intent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null)
        {
            intent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is not cancelled through the loader state. An expansion is cancelled
        // whatever the status.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null &&
                (loader.isPending() || loader.isRunning()))
            {
                // The state field is set directly, and nothing here waits for the loader to
                // actually stop.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null &&
            (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            // Handled here on the main thread, so the cancel takes effect at once and does not
            // wait behind the work already queued.
            if ("com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.action.CANCEL"
                .equals(intent.getAction()))
            {
                // Only ever set to true. No code clears it on this instance.
                cancelled = true;

                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // The flags are set before stopping, so the worker sees them when the loader or
                // expander returns.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    ///
    /// Entry point of this background thread.
    ///
    /// @param intent {@inheritDoc}
    ///
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.action.LOAD"
                .equals(action))
            {
                // LOADING is stored before the filename check, so an invalid name still passes
                // through LOADING on its way to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                // Load a playlist file, raising a broadcast event when finished to say whether
                // loaded OK or not, and what the playlist received was.
                final String filename =
                    intent.getStringExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 hours, used only when the intent has no max-age extra.
                final long maxAgeMilliSecs =
                    intent.getLongExtra("com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // A null or empty filename never reaches the loader. It goes straight to
                // ERROR_LOADING.
                if (filename != null && !"".equals(filename))
                {
                    // Blocks this worker thread until the open, the age check and any read have
                    // finished.
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // If it was cancelled, no need for any further action.
                    if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled()))
                    {
                        // A cancel wins even if a playlist was read, so currentPlaylist is left
                        // unchanged.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // The ERROR broadcast carries CANCELLED_LOADING and the filename. The
                        // expander test above also matches an expander left cancelled by an
                        // earlier EXPAND on this instance.
                        broadcastError(filename, null);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                // Send a broadcast
                                Intent playlistIntent = new Intent();
                                playlistIntent.setAction(
                                    "com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Save it in memory
                                Audioplayer_1596796031_0ec5e21b21_PlaylistManager.currentPlaylist = playlist;

                                playlistIntent.putExtra(
                                    "com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
                                // Only the id is sent. Receivers fetch the playlist itself through
                                // getCurrentPlaylist, which was set just above.
                                playlistIntent.putExtra(
                                    "com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                broadcastManager.sendBroadcast(playlistIntent);
                            }
                        }
                        else
                        {
                            // Send a broadcast
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(
                                "com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // STATUS tells why nothing loaded: NOT_FOUND, STALE, ERROR_LOADING, or
                            // LOADING when open neither threw nor completed.
                            notLoadedIntent.putExtra(
                                "com.example.kicauburunglengkap.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra(
                                "com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                }
                else
                {
                    // Reached only for a null or empty filename. A null one is left out of the
                    // ERROR broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.action.EXPAND"
                .equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on the playlist from an earlier LOAD or EXPAND. Without one it
                // reports ERROR_EXPANDING with no playlist ID.
                Playlist playlist = Audioplayer_1596796031_0ec5e21b21_PlaylistManager.currentPlaylist;

                if (playlist != null)
                {
                    Playlist result = null;

                    // Captured before expansion, so the cancel and error broadcasts name the
                    // source playlist rather than the result.
                    String playlistId = playlist.id;

                    // Expand the current playlist with the track arrays given as resource IDs.
                    int filesResId =
                        intent.getIntExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);

                    int titlesResId =
                        intent.getIntExtra("com.example.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);

                    int descriptionsResId =
                        intent.getIntExtra("com.example.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                    int trackTypesResId =
                        intent.getIntExtra("com.example.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    // Used only for the optional save after expanding. Expansion itself ignores
                    // it.
                    final String saveFilename =
                        intent.getStringExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME");

                    // Only an empty filename turns saving off here. A null filename still reads
                    // the flag and then ends in ERROR_SAVING inside savePlaylist.
                    boolean saveAfterExpanding =
                        ("".equals(saveFilename) ? false : // If no filename was specified, don't save
                            intent.getBooleanExtra(
                                "com.example.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false));

                    // Catches a cancel that arrived before expansion began. The check after expand
                    // catches one that arrived during it.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            // If getResources returns null, no expander is made, result stays null
                            // and the outcome is ERROR_EXPANDING.
                            Resources resources = getResources();

                            if (resources != null)
                            {
                                // Kept in a field so that onDestroy and CANCEL can reach it from
                                // the main thread.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                                if (expander != null)
                                {
                                    // A missing resource-ID extra defaults to 0, and
                                    // getStringArray then throws Resources.NotFoundException.
                                    String[] filenames = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // Only album and genre are copied from the source playlist
                                    // onto the expander before it runs.
                                    expander.album = playlist.album;
                                    expander.genre = playlist.genre;
                                    // expand and build run synchronously. A cancel() issued from
                                    // the main thread while they run is caught by the check below.
                                    result = expander.expand(filenames, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Tested before the result, so a cancel during expansion wins even when a
                    // playlist was built. currentPlaylist then keeps the source playlist.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else
                    {
                        if (result != null)
                        {
                            // EXPANDED is committed before AudioService and any receiver hear of
                            // the result.
                            setStatus(PlaylistStatus.EXPANDED);

                            AudioService.onPlaylistExpanded(result);

                            if (result != null)
                            {
                                // Send a broadcast
                                Intent playlistIntent = new Intent();
                                playlistIntent.setAction(
                                    "com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Save it in memory
                                Audioplayer_1596796031_0ec5e21b21_PlaylistManager.currentPlaylist = result;

                                playlistIntent.putExtra(
                                    "com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", result.id);
                                broadcastManager.sendBroadcast(playlistIntent);
                            }

                            // Runs on the same worker thread after the broadcast, moving the
                            // status on from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding)
                            {
                                savePlaylist(result, saveFilename);
                            }
                        }
                        else
                        {
                            // Nothing was built and no cancel was seen. The ERROR broadcast
                            // carries the source id.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else
                {
                    // There is no current playlist, so the ERROR broadcast carries neither an id
                    // nor a filename.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.action.SAVE"
                .equals(action))
            {
                // Saves whatever currentPlaylist holds. If it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audioplayer_1596796031_0ec5e21b21_PlaylistManager.currentPlaylist;
                final String filename =
                    intent.getStringExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME");
                // savePlaylist stores SAVING again when its checks pass, and ERROR_SAVING when
                // they fail.
                savePlaylist(playlist, filename);
            }
            else if ("com.example.kicauburunglengkap.Audioplayer_1596796031_0ec5e21b21.PlaylistManager.action.CANCEL"
                .equals(action))
            {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * Needs a non-null playlist and a non-empty filename. Otherwise it reports ERROR_SAVING with
     * no write.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            // Stored here even when the caller already set SAVING. That is what moves a save after
            // EXPAND off EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field. Because the status is SAVING, onDestroy leaves this
            // loader alone.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null)
            {
                try
                {
                    loader.save(this, filename); // Throws IOException
                    // SAVED is committed before the broadcast, so a receiver that calls readStatus
                    // sees SAVED.
                    setStatus(PlaylistStatus.SAVED);

                    // Raise a broadcast event so listeners know the save operation has finished.
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else
        {
            // Nothing is written, and the loader field keeps whatever it held before.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
}
