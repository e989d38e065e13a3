/*
 * Handles LOAD, EXPAND and SAVE intents on the IntentService worker thread, one at a time. The
 * result is kept in a class-wide current playlist that activities read with getCurrentPlaylist.
 * Each action first stores a working status, then ends by storing an outcome status and sending a
 * local broadcast whose action starts with getPrefix. CANCEL is acted on in onStartCommand on the
 * main thread: it sets volatile flags and cancels the loader or expander, and the worker checks
 * these after load or expand returns. Activities start a load with createLoadIntent, can seed the
 * playlist with setCurrentPlaylist, and poll progress through readStatus and its wrappers.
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
 * Background worker that loads, expands and saves the shared current playlist one intent at a
 * time. Each step's status goes into both a field and shared preferences, so other components can
 * poll it through readStatus.
 */
public class Audioplayer_1596795795_961e3ca1a7_PlaylistManager extends IntentService {
    /**
     * Playlist shared by every instance in the process. A successful load or expand sets it, and
     * EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Assigned in onCreate and used by every send helper, so no broadcast can be sent before the
     * service has been created.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Written by onStartCommand on the main thread while onHandleIntent reads it on the worker
     * thread, so it must stay volatile (as must the fields below).
     */
    private volatile boolean cancelled;
    /**
     * A new expander is made for each EXPAND on the worker thread. It is kept in a field so that
     * onStartCommand and onDestroy can cancel it from the main thread. It stays set after that
     * expand ends.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * The same field holds the loader of the last load or the saver of the last save. That is why
     * onDestroy looks at the status before marking it cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Only setStatus changes this field. sendError and the PLAYLIST_NOT_LOADED broadcast read it,
     * so each outcome must be stored before its broadcast is built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The maximum age is 0, so loadPlaylist accepts a stored file of any age. An intent without
     * this extra would instead fall back to one day (86400000 ms) in onHandleIntent.
     */
    static Intent createLoadIntent(Context paramContext, String fileName) {
        // The action string must be identical to the one onHandleIntent compares against. Any
        // other action matches no branch and is ignored.
        Intent localIntent = new Intent("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.LOAD",
                null, paramContext, Audioplayer_1596795795_961e3ca1a7_PlaylistManager.class);
        localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
        localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return localIntent;
    }

    /**
     * Returns the stored playlist, or null when it is too old, missing, unreadable, or the open
     * was cancelled or failed. A cancelled or failed open leaves the status unchanged.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        // The field is replaced before load starts, so a CANCEL handled during the load marks this
        // loader and not an older one.
        this.playlistFile = new Playlist.PlaylistLoader();
        Playlist localPlaylist = null;
        if (this.playlistFile != null) {
            PlaylistStatus localErrorStatus;
            try {
                // The time is read before the open, so the time spent opening is not counted in
                // the file's age.
                long now = System.currentTimeMillis();
                this.playlistFile.load(this, fileName);
                if ((!this.playlistFile.isCancelled()) && (!this.playlistFile.hasFailed())) {
                    // Age of the stored file. For example, now 10000 and timestamp 4000 gives 6000
                    // ms, which is stale only when the maximum age is below 6000. A future
                    // timestamp gives a negative age, which also counts as stale when a maximum is
                    // set.
                    long age = now - this.playlistFile.timestamp;
                    // a non-positive maximum age accepts a stored playlist of any age
                    if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                        return localPlaylist;
                    }
                    // The playlist is read only after the age check passes, so a stale file is
                    // never read and the result stays null.
                    localPlaylist = this.playlistFile.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told only after the status is FRESH.
                    AudioService.onPlaylistLoaded(localPlaylist);
                }
                return localPlaylist;
            } catch (FileNotFoundException localFileNotFoundException) {
                localErrorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
                localErrorStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Both catches fall through to this single setStatus. An exception thrown by load,
            // readPlaylist or onPlaylistLoaded ends here with a null result.
            setStatus(localErrorStatus);
        }
        return localPlaylist;
    }

    /**
     * Reads the last status written by any instance, or UNKNOWN when none was stored. A stored
     * string that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper paramContextWrapper) {
        PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
        // The preferences file name must match the one saveStatus writes to, or this method would
        // always return UNKNOWN.
        SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager", Context.MODE_PRIVATE);
        return (localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))
                ? PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : localPlaylistStatus;
    }

    /**
     * Receivers must match actions built as this prefix plus "broadcast.…".
     */
    public static String getPrefix() {
        return "com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist with no status change and no broadcast. The next EXPAND or SAVE
     * works on whatever was set here.
     */
    static void setCurrentPlaylist(Playlist paramPlaylist) {
        currentPlaylist = paramPlaylist;
    }

    /**
     * Saves only with a playlist and a non-empty file name. Otherwise, or on IOException, the
     * status becomes ERROR_SAVING and an ERROR broadcast follows, with the file name only if it is
     * non-null.
     */
    private void savePlaylist(Playlist paramPlaylist, String fileName) {
        // A null playlist, a null name or "" skips SAVING altogether and falls through to the
        // error lines below, so nothing is written.
        if ((paramPlaylist != null) && (fileName != null) && (!"".equals(fileName))) {
            setStatus(PlaylistStatus.SAVING);
            // Wraps the given playlist in a fresh loader for writing. From here on the field
            // refers to this saver, not to any earlier load.
            this.playlistFile = new Playlist.PlaylistLoader(paramPlaylist);
            if (this.playlistFile == null) {
                return;
            }
            try {
                this.playlistFile.save(this, fileName);
                // SAVED is committed before the broadcast is sent, so a receiver that calls
                // readStatus sees SAVED.
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(fileName);
                return;
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }
        }
        // Reached by rejected input and by a failed write alike. In both cases the ERROR broadcast
        // carries ERROR_SAVING.
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(fileName, null);
    }

    /**
     * The field and the stored preference are updated together, so this instance and readStatus
     * callers see the same status.
     */
    private void setStatus(PlaylistStatus paramPlaylistStatus) {
        this.status = paramPlaylistStatus;
        saveStatus("STATUS", paramPlaylistStatus);
    }

    private void sendPlaylistSaved(String fileName) {
        Intent localIntent = new Intent();
        localIntent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
        // Every broadcast from this service carries the DEFAULT category, and an IntentFilter that
        // lists no categories does not match an intent that has one. Receivers must therefore add
        // DEFAULT to their filters.
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * commit() writes synchronously, so the status is stored before any broadcast that follows.
     */
    private void saveStatus(String key, PlaylistStatus paramPlaylistStatus) {
        // The preferences file name must be the same one readStatus reads from.
        SharedPreferences localSharedPreferences = getSharedPreferences("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager", Context.MODE_PRIVATE);
        if (localSharedPreferences != null) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null) {
                localEditor.putString(key, paramPlaylistStatus.name());
                localEditor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so setStatus must run before this call. A
     * null file name or id leaves that extra out.
     */
    private void sendError(String fileName, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(getPrefix() + "broadcast.ERROR");
        localIntent.addCategory("android.intent.category.DEFAULT");
        // status starts as UNKNOWN and every setStatus call passes a constant, so name() here
        // never meets null.
        localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null)
            localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        this.broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Holds null until a load, an expand or setCurrentPlaylist stores a playlist. Receivers of
     * PLAYLIST_LOADED or PLAYLIST_EXPANDED read the new playlist here.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the stored preference rather than the field, so any component can ask without a
     * service instance and sees the last status any instance wrote.
     */
    static boolean isExpanding(ContextWrapper paramContextWrapper) {
        return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here, and isSaving counts it as saving too, so during an expand
     * both return true.
     */
    static boolean isLoading(ContextWrapper paramContextWrapper) {
        PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
        return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper paramContextWrapper) {
        PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
        return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
    }

    public Audioplayer_1596795795_961e3ca1a7_PlaylistManager() {
        // Name of the IntentService worker thread.
        super("Audioplayer_1596795795_961e3ca1a7_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needs the service's own context, so it is fetched in onCreate and not in the
        // constructor.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A load still in progress is marked cancelled so later checks see it, but the loader is left
     * alone while the status is SAVING.
     */
    @Override
    public void onDestroy() {
        if ((this.status != PlaylistStatus.SAVING)
                && (this.playlistFile != null) && ((this.playlistFile.isRunning()) || (this.playlistFile.isPending())))
            this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        // Unlike the loader, the expander is cancelled whatever the status, as long as it is
        // pending or running.
        if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
            this.expander.cancel();
        super.onDestroy();
    }

    /**
     * Runs LOAD, EXPAND and SAVE one at a time on the worker thread. CANCEL takes effect in
     * onStartCommand instead.
     */
    @Override
    protected void onHandleIntent(Intent paramIntent) {
        if (paramIntent != null) {
            String action = paramIntent.getAction();
            if ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.LOAD".equals(action)) {
                // The status is set before the file name is checked, so an empty or missing name
                // goes straight from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String fileName = paramIntent.getStringExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME");
                // createLoadIntent always sets this extra to 0. The one-day default applies only
                // to intents built some other way.
                long maxAgeMillis = paramIntent.getLongExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((fileName != null) && (!"".equals(fileName))) {
                    // The load runs synchronously on this worker thread. A CANCEL handled
                    // meanwhile on the main thread sets the flags that are checked next.
                    Playlist localPlaylist = loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation wins over a result: a CANCEL that arrived during the load ends
                    // in CANCELLED_LOADING even if the file was read.
                    if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // The ERROR broadcast carries CANCELLED_LOADING and the file name.
                        // currentPlaylist keeps its old value.
                        sendError(fileName, null);
                        return;
                    }
                    if (localPlaylist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // currentPlaylist is set before the broadcast, so receivers calling
                        // getCurrentPlaylist see the new playlist.
                        currentPlaylist = localPlaylist;
                        loadedIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
                        // Only the id travels in the broadcast. Receivers get the playlist itself
                        // from getCurrentPlaylist.
                        loadedIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                        return;
                    }
                    // Reached without cancellation but with no playlist. The STATUS extra says
                    // why: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING after a failed open.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
                // Reached only for a null or empty file name. When the name is null, sendError
                // leaves out the FILENAME extra.
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendError(fileName, null);
                return;
            }
            if ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.EXPAND".equals(action)) {
                // Expands currentPlaylist. Without one, the result is ERROR_EXPANDING and an ERROR
                // broadcast with neither file name nor id.
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so an assignment to currentPlaylist made later does not
                // change which playlist this expand works on.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // The source id is captured before expansion, so the cancel and error
                    // broadcasts below name the source playlist, not the expanded one.
                    String playlistId = playlist.id;
                    // The intent must carry all four string-array resource ids, because
                    // getStringArray(0) throws Resources.NotFoundException.
                    int filesResId = paramIntent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = paramIntent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = paramIntent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = paramIntent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = paramIntent.getStringExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // Saving afterwards needs the flag and a name other than "". A null name
                    // passes this check, and savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        if (paramIntent.getBooleanExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                            saveAfterExpanding = true;
                    }
                    Playlist expandedPlaylist;
                    // A CANCEL handled before this point stops the expand before any resources are
                    // read or any expander is made.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlist.id);
                        expandedPlaylist = null;
                        return;
                    } else {
                        expandedPlaylist = null;
                        if (playlist != null) {
                            Resources localResources = getResources();
                            if (localResources != null) {
                                // Seeded with the source playlist's id and name. Storing it in the
                                // field is what lets CANCEL and onDestroy reach it.
                                this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                                if (this.expander != null) {
                                    String[] files = localResources.getStringArray(filesResId);
                                    String[] titles = localResources.getStringArray(titlesResId);
                                    String[] descriptions = localResources.getStringArray(descriptionsResId);
                                    String[] trackTypes = localResources.getStringArray(trackTypesResId);
                                    // The expanded playlist keeps the source's description,
                                    // options and extras.
                                    this.expander.description = playlist.description;
                                    this.expander.options = playlist.options;
                                    this.expander.extras = playlist.extras;
                                    // expand and build run synchronously here. A cancel() from the
                                    // main thread during them is caught by the check that follows.
                                    expandedPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // A cancel during expansion wins over any result that was built.
                    if ((this.expander != null) && (this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        // EXPANDED is committed before AudioService and any receiver are told, so
                        // a readStatus call from them sees it.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist. currentPlaylist switches to it
                        // just below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        Intent expandedIntent;
                        if (expandedPlaylist != null) {
                            expandedIntent = new Intent();
                            expandedIntent.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expandedPlaylist;
                            // Only the new id is broadcast. currentPlaylist has just been
                            // switched, so receivers can read the expanded playlist through
                            // getCurrentPlaylist.
                            expandedIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so the status moves
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, fileName);
                        return;
                    }
                    // Reached when nothing was built and no cancel was seen, for example when
                    // getResources returned null. The ERROR broadcast carries the source id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, playlistId);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, null);
                return;
            }
            if ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.SAVE".equals(action)) {
                // Saves currentPlaylist. With none set, the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // A null or empty name still goes on to savePlaylist. There SAVING is stored again
                // when the input is valid; otherwise the status goes straight to ERROR_SAVING.
                String fileName = paramIntent.getStringExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, fileName);
                return;
            }

            // cancelling is handled in onStartCommand
            "com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.CANCEL".equals(action);
        }
    }

    /**
     * IntentService queues intents behind the running job, so CANCEL is acted on here at once. It
     * sets the flags, cancels loader and expander, and stops the service. The cancelled flag is
     * never reset for this instance.
     */
    @Override
    public int onStartCommand(Intent paramIntent, int flags, int startId) {
        // CANCEL is tested before the superclass queues the intent. The queued copy later reaches
        // onHandleIntent, where it matches no branch that does work.
        if ((paramIntent != null) && ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.CANCEL".equals(paramIntent.getAction()))) {
            this.cancelled = true;
            if (this.playlistFile != null)
                this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (this.expander != null)
                this.expander.cancel();
            // Stopping the service leads to onDestroy, which cancels again any loader or expander
            // that is still pending or running.
            stopSelf();
        }
        // Returning the superclass result keeps IntentService queueing every intent, CANCEL
        // included.
        return super.onStartCommand(paramIntent, flags, startId);
    }
}
