/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: a load
 * request reads a saved playlist file, an expand request builds a full playlist from string-array
 * resources around the current skeleton playlist, and a save request writes the current playlist
 * to a file. Each step records a PlaylistStatus both in a volatile field and in private shared
 * preferences, so other components can query progress through the static helpers without binding
 * to the service. Results go out as local broadcasts with filename, playlist id or status extras.
 * Successful loads and expansions are also handed to AudioService and kept in the static
 * currentPlaylist. Cancellation arrives through onStartCommand on the main thread and reaches the
 * worker through the cancelled flag and the loader and builder states.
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

public class Audioplayer_1596763228_c321b0022a_PlaylistManager extends IntentService
{
  private static final String PREFS_NAME = "com.sampledev.kicauburunglengkap.Audioplayer_1596763228_c321b0022a.PlaylistManager";
  private static final String ACTION_EXPAND = "com.sampledev.kicauburunglengkap.Audioplayer_1596763228_c321b0022a.PlaylistManager.action.EXPAND";
  private static final String ACTION_LOAD = "com.sampledev.kicauburunglengkap.Audioplayer_1596763228_c321b0022a.PlaylistManager.action.LOAD";
  private static final String ACTION_SAVE = "com.sampledev.kicauburunglengkap.Audioplayer_1596763228_c321b0022a.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.sampledev.kicauburunglengkap.Audioplayer_1596763228_c321b0022a.PlaylistManager.action.CANCEL";
  /**
   * Written on the worker thread by setStatus and read on the main thread in onDestroy, hence
   * volatile; it holds the same value last persisted under "STATUS".
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;
  /**
   * Loader and builder are kept in fields so that onStartCommand and onDestroy, running on another
   * thread, can cancel whichever operation is in progress.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander builder;
  /**
   * Static, so it outlives the service instance that set it; expand and save both work on whatever
   * the last successful load or expand stored here.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  
  public Audioplayer_1596763228_c321b0022a_PlaylistManager()
  {
    super("Audioplayer_1596763228_c321b0022a_PlaylistManager");
  }
  
  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, whereas a load intent without
   * this extra gets the one-day default in onHandleIntent.
   */
  static Intent createLoadIntent(Context paramContext, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, paramContext, Audioplayer_1596763228_c321b0022a_PlaylistManager.class);
    
    intent.putExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null when the loader is cancelled or failed, when the file is stale, missing or
   * unreadable; only the last three set a status, and only the success path sets FRESH and
   * notifies AudioService.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null) {
      try
      {
        long startTime = System.currentTimeMillis();
        
        this.loader.load(this, filename);
        if ((this.loader.isCancelled()) || (this.loader.hasFailed())) {
          return null;
        }
        // Age is measured from when this request started. Example: maxAge 86400000 and a file
        // saved two days earlier gives age 172800000, which exceeds the limit, so the status
        // becomes STALE.
        long age = startTime - this.loader.timestamp;
        // a positive max age rejects playlists saved too long ago (or in the future)
        if (maxAgeMillisecs > 0L) {
          if ((age < 0L) || (age > maxAgeMillisecs))
          {
            setStatus(PlaylistStatus.STALE);
            return null;
          }
        }
        playlist = this.loader.readPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(playlist);
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  /**
   * Reads the persisted value rather than the field, so any context can call it; returns UNKNOWN
   * when no status was ever stored.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences settings = paramContextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if ((settings != null) && (settings.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  /**
   * Both the action names and the broadcast names of this service begin with this prefix.
   */
  public static String getActionPrefix()
  {
    return "com.sampledev.kicauburunglengkap.Audioplayer_1596763228_c321b0022a.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  /**
   * A null playlist or a null or empty filename ends as ERROR_SAVING plus an error broadcast,
   * without touching any file.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Replacing the loader field means a cancel arriving now targets this saving loader, although
    // onDestroy leaves it alone while the status is SAVING.
    this.loader = new Playlist.PlaylistLoader(playlist);
    if (this.loader == null) {
      return;
    }
    try
    {
      this.loader.save(this, filename);
      
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(filename);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  /**
   * Field and preferences are updated together, so the static isX helpers reflect each transition.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.sampledev.kicauburunglengkap.Audioplayer_1596763228_c321b0022a.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  private void saveStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings == null) {
      return;
    }
    SharedPreferences.Editor editor = settings.edit();
    if (editor == null) {
      return;
    }
    editor.putString(key, playlistStatus.name());
    // commit writes synchronously, so the new status is stored before any broadcast that follows
    // it.
    editor.commit();
  }
  
  /**
   * The STATUS extra copies the current field, so every caller sets the error status before
   * calling this.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.sampledev.kicauburunglengkap.Audioplayer_1596763228_c321b0022a.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      intent.putExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus status = readStatus(paramContextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus status = readStatus(paramContextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A save in progress is allowed to finish; a running or pending load is marked cancelled by
    // setting its state directly.
    if ((this.status != PlaylistStatus.SAVING) && 
      (this.loader != null)) {
      if ((this.loader.isRunning()) || (this.loader.isPending())) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if ((this.builder != null) && ((this.builder.isRunning()) || (this.builder.isPending()))) {
      this.builder.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String action = paramIntent.getAction();
    if (ACTION_LOAD.equals(action))
    {
      // LOADING is stored before the filename is checked, so an invalid request briefly reports
      // LOADING before ERROR_LOADING.
      setStatus(PlaylistStatus.LOADING);
      String filename = paramIntent.getStringExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME");
      
      // When the extra is absent, playlists older than one day (86400000 ms) are rejected.
      long maxAgeMillisecs = paramIntent.getLongExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
      // Cancellation is checked after loading and wins over a result, so a playlist read just
      // before a cancel is discarded.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.builder != null) && (this.builder.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      if (playlist != null)
      {
        if (playlist != null)
        {
          Intent intent = new Intent();
          intent.setAction("com.sampledev.kicauburunglengkap.Audioplayer_1596763228_c321b0022a.PlaylistManager.broadcast.PLAYLIST_LOADED");
          intent.addCategory("android.intent.category.DEFAULT");
          // The static playlist is set before the broadcast goes out, so receivers calling
          // getCurrentPlaylist see the new one.
          setCurrentPlaylist(playlist);
          intent.putExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
          intent.putExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(intent);
        }
        return;
      }
      Intent intent = new Intent();
      intent.setAction("com.sampledev.kicauburunglengkap.Audioplayer_1596763228_c321b0022a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intent.addCategory("android.intent.category.DEFAULT");
      // The status tells receivers why nothing was loaded, for example STALE, NOT_FOUND or
      // ERROR_LOADING; a loader that failed without an exception leaves it at LOADING.
      intent.putExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());
      intent.putExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
      this.broadcastManager.sendBroadcast(intent);
      return;
    }
    if (ACTION_EXPAND.equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion needs a skeleton stored earlier by a load or expand; without one it fails with
      // no filename or id in the broadcast.
      Playlist skelPlaylist = currentPlaylist;
      if (skelPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String currentPlaylistId = skelPlaylist.id;
      Playlist result = null;
      
      int filesResId = paramIntent.getIntExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);
      
      int titlesResId = paramIntent.getIntExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
      
      int descriptionsResId = paramIntent.getIntExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      
      int trackTypesResId = paramIntent.getIntExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      
      String filename = paramIntent.getStringExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME");
      
      boolean saveAfterExpanding = false;
      // Only an empty filename is excluded here; a null filename still sets the flag and is then
      // rejected by savePlaylist as ERROR_SAVING.
      if ((!"".equals(filename)) && 
        (paramIntent.getBooleanExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Resources resources;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, skelPlaylist.id);
        return;
      }
      else if ((skelPlaylist != null) && ((resources = getResources()) != null))
      {
        // The expander takes the skeleton's id and name, and its description and author are
        // copied, so the built playlist keeps the skeleton's identity while the four arrays supply
        // the track data.
        this.builder = new Playlist.PlaylistExpander(skelPlaylist.id, skelPlaylist.name);
        if (this.builder != null)
        {
          String[] files = resources.getStringArray(filesResId);
          String[] titles = resources.getStringArray(titlesResId);
          String[] descriptions = resources.getStringArray(descriptionsResId);
          String[] trackTypes = resources.getStringArray(trackTypesResId);
          this.builder.description = skelPlaylist.description;
          this.builder.author = skelPlaylist.author;
          
          result = this.builder.expand(files, titles, descriptions, trackTypes).build();
        }
      }
      // A cancel that lands during expand discards the built result.
      if ((this.builder != null) && (this.builder.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, currentPlaylistId);
        return;
      }
      if (result != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService receives the result before the broadcast is sent.
        AudioService.onPlaylistExpanded(result);
        if (result != null)
        {
          Intent intent = new Intent();
          
          intent.setAction("com.sampledev.kicauburunglengkap.Audioplayer_1596763228_c321b0022a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          intent.addCategory("android.intent.category.DEFAULT");
          setCurrentPlaylist(result);
          
          intent.putExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", result.id);
          
          this.broadcastManager.sendBroadcast(intent);
        }
        // Saving runs after the EXPANDED broadcast, so the status moves on to SAVING and then
        // SAVED or ERROR_SAVING.
        if (saveAfterExpanding) {
          savePlaylist(result, filename);
        }
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, currentPlaylistId);
      
      return;
    }
    if (ACTION_SAVE.equals(action))
    {
      // Saves whatever currentPlaylist holds at this moment; if it is null, savePlaylist reports
      // ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      String filename = paramIntent.getStringExtra("com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME");
      
      savePlaylist(currentPlaylist, filename);
      
      return;
    }
    // cancellation is handled in onStartCommand
    if (ACTION_CANCEL.equals(action)) {}
  }
  
  /**
   * Cancels are handled here because onHandleIntent only sees intents after the work queued before
   * them has finished. The cancelled flag is never cleared, so later LOAD or EXPAND intents
   * handled by this same instance also end as cancelled.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action))
      {
        this.cancelled = true;
        if (this.loader != null) {
          this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.builder != null) {
          this.builder.cancel();
        }
        stopSelf();
      }
    }
    // The superclass queues every intent, cancels included, for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
}
