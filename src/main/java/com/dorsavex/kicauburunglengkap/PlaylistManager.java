/*
 * Runs playlist loading, expanding and saving as queued commands on one background worker, one
 * intent at a time, while cancellation arrives on the main thread. A LOAD reads a file into a
 * Playlist. An EXPAND builds a larger playlist from four string-array resources around the current
 * one and can chain a save. A SAVE writes the current playlist out. Results go to the static
 * currentPlaylist, to AudioService and to local broadcasts, and each status is also committed to
 * shared preferences so other components can poll it through the static readers.
 */
package com.dorsavex.kicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager
  extends IntentService
{
  /**
   * Volatile because the worker thread assigns these while onStartCommand and onDestroy, on the
   * main thread, read them to cancel work in progress.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Static, so the playlist survives between service instances; EXPAND and SAVE both work on
   * whatever the last LOAD or EXPAND left here.
   */
  private static Playlist currentPlaylist;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  
  public PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super("Audioplayer_1596795212_370e86d323_PlaylistManager");
  }
  
  /**
   * Returns null on every path except a fresh, successful read, and only that path reports FRESH
   * and notifies AudioService. When the loader ends cancelled or failed, no status is set here, so
   * the caller sees LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        // The time is taken before load so that the age check measures the file against when the
        // request began, not when reading ended.
        long now = System.currentTimeMillis();
        this.loader.load(this, fileName);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // A positive maximum age rejects files that are too old or dated in the future.
          long age = now - this.loader.timestamp;
          // A max age of zero or less turns the check off. With the default of 86400000 ms, a file
          // stamped two days ago gives an age of 172800000, which exceeds the limit, so the result
          // is STALE and null.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.readPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
      }
      catch (FileNotFoundException notFound)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  /**
   * Any null or empty input, or an IOException from save, ends in ERROR_SAVING with an error
   * broadcast; only a completed save returns early with SAVED.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    // fileName may be null here; sendErrorBroadcast then leaves the extra out.
    sendErrorBroadcast(fileName, null);
  }
  
  private void sendSavedBroadcast(String fileName)
  {
    Intent savedIntent = new Intent();
    savedIntent.setAction("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager.broadcast.PLAYLIST_SAVED");
    savedIntent.addCategory("android.intent.category.DEFAULT");
    savedIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(savedIntent);
  }
  
  /**
   * The broadcast carries the current status name, so callers must set the failing status before
   * calling this. Null arguments are omitted rather than sent as null extras.
   */
  private void sendErrorBroadcast(String fileName, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory("android.intent.category.DEFAULT");
    errorIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      errorIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      errorIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(errorIntent);
  }
  
  /**
   * Sets the max age to zero so the loaded file is accepted at any age; a LOAD intent without this
   * extra falls back to one day.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent loadIntent = new Intent("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager.action.LOAD", null, context, PlaylistManager.class);
    loadIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
    loadIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return loadIntent;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Action and broadcast names start with this string; extra keys use the shorter
   * package-plus-class prefix instead.
   */
  public static String getPrefix()
  {
    return "com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager.";
  }
  
  /**
   * These readers go through shared preferences, not the status field, so they work from any
   * component without holding a service instance.
   */
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    // EXPANDING counts as loading here and as saving in isSaving, since an expand can be followed
    // by a save.
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      // The stored name must match a PlaylistStatus constant; valueOf throws
      // IllegalArgumentException for any other string.
      playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", playlistStatus.name()));
    }
    return playlistStatus;
  }
  
  private void saveStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences preferences = getSharedPreferences("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so a reader polling right after setStatus returns sees the
        // new value.
        editor.commit();
      }
    }
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Keeps the in-memory status, used for broadcast extras and onDestroy, and the persisted one,
   * used by the static readers, in step.
   */
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;
    saveStatus("STATUS", playlistStatus);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // While a save is in progress the loader is left alone so the write is not cut off; an
    // expander is cancelled either way.
    if (this.status != PlaylistStatus.SAVING) {
      if ((this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending()))) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME");
        // Missing extras default to a one-day maximum age; createLoadIntent sends zero to turn the
        // age check off.
        long maxAgeMillis = intent.getLongExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName != null) && (!"".equals(fileName)))
        {
          Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
          // Cancellation can come from onStartCommand during the load, so it is checked after
          // loadPlaylist returns and wins over any result, which is then discarded.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (loadedPlaylist != null)
            {
              if (loadedPlaylist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // The static playlist is replaced before the broadcast goes out, so receivers that
                // call getCurrentPlaylist see the new one.
                currentPlaylist = loadedPlaylist;
                loadedIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
                loadedIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
              }
              return;
            }
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
            // The status tells receivers why nothing loaded, for example STALE or NOT_FOUND.
            notLoadedIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
            notLoadedIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME", fileName);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendErrorBroadcast(fileName, null);
          return;
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(fileName, null);
        return;
      }
      if ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion needs a playlist from an earlier LOAD or EXPAND; with none, the request ends
        // in ERROR_EXPANDING without a playlist id.
        Playlist playlist = currentPlaylist;
        if (playlist != null)
        {
          String playlistId = playlist.id;
          // Each of these IDs must name a string array resource, since all four are passed to
          // getStringArray below.
          int filesResId = intent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = false;
          // A null file name passes this test because "".equals(null) is false; savePlaylist then
          // rejects it and reports ERROR_SAVING.
          if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            saveAfterExpanding = true;
          }
          Playlist expandedPlaylist = null;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, playlist.id);
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The expander starts from the current playlist's id, name, description and author,
              // so the built playlist keeps that identity.
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                Playlist.PlaylistExpander playlistExpander = this.expander;
                playlistExpander.description = playlist.description;
                playlistExpander.author = playlist.author;
                expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // A cancel that arrives during expand marks the expander cancelled; whatever expand
          // built is then dropped, and currentPlaylist stays as it was.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist; currentPlaylist is replaced only
            // below.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expandedPlaylist;
              expandedIntent.putExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            if (saveAfterExpanding)
            {
              // savePlaylist moves the status from EXPANDED to SAVING and then to SAVED or
              // ERROR_SAVING.
              savePlaylist(expandedPlaylist, fileName);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }
      if ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever currentPlaylist holds at the moment this intent is handled, which may be
        // the result of an expand queued earlier.
        savePlaylist(currentPlaylist, intent.getStringExtra("com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME"));
        return;
      }
      // CANCEL is handled in onStartCommand.
    }
  }
  
  /**
   * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
   * is still busy with an earlier intent; the CANCEL intent itself is still passed on and queued.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager.action.CANCEL".equals(action))
      {
        // cancelled is never reset, so for the rest of this instance's life a LOAD with a file
        // name ends in CANCELLED_LOADING and an EXPAND with a current playlist ends in
        // CANCELLED_EXPANDING.
        this.cancelled = true;
        if (this.loader != null) {
          this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null) {
          this.expander.cancel();
        }
        // Stopping the service also runs onDestroy, which cancels a running or pending loader or
        // expander again unless a save is in progress.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
