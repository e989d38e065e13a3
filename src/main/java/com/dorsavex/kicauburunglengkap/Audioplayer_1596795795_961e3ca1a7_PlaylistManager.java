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
    private LocalBroadcastManager broadcastManager;
    /**
     * Written by onStartCommand on the main thread while onHandleIntent reads it on the worker
     * thread, so it must stay volatile (as must the fields below).
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The maximum age is 0, so loadPlaylist accepts a stored file of any age. An intent without
     * this extra would instead fall back to one day (86400000 ms) in onHandleIntent.
     */
    static Intent createLoadIntent(Context paramContext, String paramString) {
        Intent localIntent = new Intent("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.LOAD",
                null, paramContext, Audioplayer_1596795795_961e3ca1a7_PlaylistManager.class);
        localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", paramString);
        localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return localIntent;
    }

    /**
     * Returns the stored playlist, or null when it is too old, missing, unreadable, or the open
     * was cancelled or failed. A cancelled or failed open leaves the status unchanged.
     */
    private Playlist loadPlaylist(String paramString, long paramLong) {
        this.playlistFile = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader localLoader = this.playlistFile;
        Playlist localPlaylist = null;
        if (localLoader != null) {
            PlaylistStatus localErrorStatus;
            try {
                long l2 = System.currentTimeMillis();
                this.playlistFile.load(this, paramString);
                if ((!this.playlistFile.isCancelled()) && (!this.playlistFile.hasFailed())) {
                    // Age of the stored file. For example, now 10000 and timestamp 4000 gives 6000
                    // ms, which is stale only when the maximum age is below 6000. A future
                    // timestamp gives a negative age, which also counts as stale when a maximum is
                    // set.
                    long l1 = l2 - this.playlistFile.timestamp;
                    // a non-positive maximum age accepts a stored playlist of any age
                    if ((paramLong > 0L) && ((l1 < 0L) || (l1 > paramLong))) {
                        setStatus(PlaylistStatus.STALE);
                        return localPlaylist;
                    }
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
        SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager", 0);
        return (localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))
                ? PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : localPlaylistStatus;
    }

    /**
     * Receivers must match actions built as this prefix plus "broadcast.…".
     */
    public static String getPrefix() {
        return "com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist paramPlaylist) {
        currentPlaylist = paramPlaylist;
    }

    /**
     * Saves only with a playlist and a non-empty file name. Otherwise, or on IOException, the
     * status becomes ERROR_SAVING and an ERROR broadcast follows, with the file name only if it is
     * non-null.
     */
    private void savePlaylist(Playlist paramPlaylist, String paramString) {
        if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString))) {
            setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new Playlist.PlaylistLoader(paramPlaylist);
            if (this.playlistFile == null) {
                return;
            }
            try {
                // keeps the IOException catch valid even where save declares no exception
                if (false) {
                    throw (IOException) null;
                }
                this.playlistFile.save(this, paramString);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(paramString);
                return;
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(paramString, null);
    }

    /**
     * The field and the stored preference are updated together, so this instance and readStatus
     * callers see the same status.
     */
    private void setStatus(PlaylistStatus paramPlaylistStatus) {
        this.status = paramPlaylistStatus;
        saveStatus("STATUS", paramPlaylistStatus);
    }

    private void sendPlaylistSaved(String paramString) {
        Intent localIntent = new Intent();
        localIntent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", paramString);
        this.broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * commit() writes synchronously, so the status is stored before any broadcast that follows.
     */
    private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus) {
        SharedPreferences localSharedPreferences = getSharedPreferences("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager", 0);
        if (localSharedPreferences != null) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null) {
                localEditor.putString(paramString, paramPlaylistStatus.name());
                localEditor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so setStatus must run before this call. A
     * null file name or id leaves that extra out.
     */
    private void sendError(String paramString1, String paramString2) {
        Intent localIntent = new Intent();
        localIntent.setAction(getPrefix() + "broadcast.ERROR");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
        if (paramString1 != null)
            localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", paramString1);
        if (paramString2 != null)
            localIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", paramString2);
        this.broadcastManager.sendBroadcast(localIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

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
            String str1 = paramIntent.getAction();
            if ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.LOAD".equals(str1)) {
                // The status is set before the file name is checked, so an empty or missing name
                // goes straight from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String str5 = paramIntent.getStringExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME");
                long l1 = paramIntent.getLongExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((str5 != null) && (!"".equals(str5))) {
                    Playlist localPlaylist = loadPlaylist(str5, l1);
                    // Cancellation wins over a result: a CANCEL that arrived during the load ends
                    // in CANCELLED_LOADING even if the file was read.
                    if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(str5, null);
                        return;
                    }
                    if (localPlaylist != null) {
                        Intent localIntent2 = new Intent();
                        localIntent2.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
                        localIntent2.addCategory("android.intent.category.DEFAULT");
                        // currentPlaylist is set before the broadcast, so receivers calling
                        // getCurrentPlaylist see the new playlist.
                        currentPlaylist = localPlaylist;
                        localIntent2.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", str5);
                        localIntent2.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
                        this.broadcastManager.sendBroadcast(localIntent2);
                        return;
                    }
                    // Reached without cancellation but with no playlist. The STATUS extra says
                    // why: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING after a failed open.
                    Intent localIntent1 = new Intent();
                    localIntent1.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    localIntent1.addCategory("android.intent.category.DEFAULT");
                    localIntent1.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
                    localIntent1.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", str5);
                    this.broadcastManager.sendBroadcast(localIntent1);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendError(str5, null);
                return;
            }
            if ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.EXPAND".equals(str1)) {
                // Expands currentPlaylist. Without one, the result is ERROR_EXPANDING and an ERROR
                // broadcast with neither file name nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist localPlaylist4 = currentPlaylist;
                if (localPlaylist4 != null) {
                    String str2 = localPlaylist4.id;
                    // The intent must carry all four string-array resource ids, because
                    // getStringArray(0) throws Resources.NotFoundException.
                    int i = paramIntent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);
                    int k = paramIntent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int m = paramIntent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int n = paramIntent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String str3 = paramIntent.getStringExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME");
                    int i1 = 0;
                    // Saving afterwards needs the flag and a name other than "". A null name
                    // passes this check, and savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(str3)) {
                        boolean bool = paramIntent.getBooleanExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        if (bool)
                            i1 = 1;
                    }
                    Playlist localPlaylist1;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, localPlaylist4.id);
                        localPlaylist1 = null;
                        return;
                    } else {
                        Playlist localPlaylist2 = localPlaylist4;
                        localPlaylist1 = null;
                        if (localPlaylist2 != null) {
                            Resources localResources = getResources();
                            if (localResources != null) {
                                this.expander = new Playlist.PlaylistExpander(localPlaylist2.id, localPlaylist2.name);
                                if (this.expander != null) {
                                    String[] arrayOfString1 = localResources.getStringArray(i);
                                    String[] arrayOfString2 = localResources.getStringArray(k);
                                    String[] arrayOfString3 = localResources.getStringArray(m);
                                    String[] arrayOfString4 = localResources.getStringArray(n);
                                    // The expanded playlist keeps the source's description,
                                    // options, metadata and extras.
                                    this.expander.description = localPlaylist2.description;
                                    this.expander.options = localPlaylist2.options;
                                    this.expander.extras = localPlaylist2.extras;
                                    localPlaylist1 = this.expander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
                                }
                            }
                        }
                    }
                    // A cancel during expansion wins over any result that was built.
                    if ((this.expander != null) && (this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, str2);
                        return;
                    }
                    if (localPlaylist1 != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist. currentPlaylist switches to it
                        // just below.
                        AudioService.onPlaylistExpanded(localPlaylist1);
                        Intent localIntent3;
                        if (localPlaylist1 != null) {
                            localIntent3 = new Intent();
                            localIntent3.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            localIntent3.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = localPlaylist1;
                            localIntent3.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
                            this.broadcastManager.sendBroadcast(localIntent3);
                        }
                        // The save runs after the EXPANDED broadcast, so the status moves
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (i1 != 0)
                            savePlaylist(localPlaylist1, str3);
                        return;
                    }
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, str2);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, null);
                return;
            }
            if ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.SAVE".equals(str1)) {
                // Saves currentPlaylist. With none set, the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist localPlaylist3 = currentPlaylist;
                String str4 = paramIntent.getStringExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME");
                savePlaylist(localPlaylist3, str4);
                return;
            }

            // cancelling is handled in onStartCommand
            "com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.CANCEL".equals(str1);
        }
    }

    /**
     * IntentService queues intents behind the running job, so CANCEL is acted on here at once. It
     * sets the flags, cancels loader and expander, and stops the service. The cancelled flag is
     * never reset for this instance.
     */
    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        if ((paramIntent != null) && ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795795_961e3ca1a7.PlaylistManager.action.CANCEL".equals(paramIntent.getAction()))) {
            this.cancelled = true;
            if (this.playlistFile != null)
                this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (this.expander != null)
                this.expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(paramIntent, paramInt1, paramInt2);
    }
}
