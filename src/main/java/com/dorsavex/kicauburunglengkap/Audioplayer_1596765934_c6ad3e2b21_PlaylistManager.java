/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast carrying the filename, playlist id or
 * status name. Each step records a PlaylistStatus both in the instance field and in private shared
 * preferences, so the static helpers readStatus, isLoading, isExpanding and isSaving can report
 * progress from any context. A loaded or expanded playlist is kept in the static currentPlaylist,
 * and a later expand or save reads it from there, so a load or setCurrentPlaylist call must come
 * first. Cancellation arrives on the main thread through onStartCommand, which sets flags that the
 * worker checks after its load or expand returns.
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

public class Audioplayer_1596765934_c6ad3e2b21_PlaylistManager extends IntentService {
	
	public static final String ACTION_PREFIX = "com.dorsavex.kicauburunglengkap." + "Audioplayer_1596765934_c6ad3e2b21" + ".PlaylistManager.";
	
	private static final String PREFS_NAME = "com.dorsavex.kicauburunglengkap." + "Audioplayer_1596765934_c6ad3e2b21" + ".PlaylistManager";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Broadcast actions share ACTION_PREFIX, which receivers can get from getActionPrefix to build
	 * matching filters; all are sent through LocalBroadcastManager, so only receivers in this
	 * process get them.
	 */
	private static final String BROADCAST_LOAD_COMPLETE = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_EXPAND_COMPLETE = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_SAVE_COMPLETE = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Creates an intent that loads the given playlist file.
	 */
	static Intent createLoadIntent(Context context, String filename){
		// Gives the action and the explicit component together, so onHandleIntent can pick the
		// LOAD branch from the action.
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596765934_c6ad3e2b21_PlaylistManager.class);
		//  no maximum age for the local copy:
    	loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	loadIntent.putExtra(EXTRA_FILENAME, filename);
    	return loadIntent;
	}
	
	/**
	 * Reads the given playlist file
	 * and returns a {@link Playlist} instance.
	 * @param filename the playlist file to read
	 * @param maxAge expiration time in milliseconds
	 * @return the playlist, or null if it could not be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAge){
		Playlist playlist = null;
		// Kept in the field rather than a local so that onStartCommand and onDestroy can mark this
		// loader cancelled while the worker thread is inside load.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null) return playlist;
		try {
			// Taken before load runs, so the time spent loading is not counted in the age.
			// Example: timestamp 1000 and now 5000 give an age of 4000; with maxAge 3000 the copy
			// is STALE and null is returned, while with maxAge 0 the age is never checked.
			final long now = System.currentTimeMillis();
			playlistLoader.load(this, filename);
			//  a cancelled or failed loader yields no playlist:
			if (playlistLoader.isCancelled() || playlistLoader.hasFailed())
				return playlist;

			long loaderAge = now - playlistLoader.timestamp;
	    	// A negative age, meaning a timestamp later than now, is also treated as expired.
	    	if (maxAge > 0 && (loaderAge<0 || loaderAge > maxAge)){
	    		//  the local copy has expired, so return null.
	    		setStatus(PlaylistStatus.STALE);
		    } else {
		    	//  if the local copy of the file hasn't yet expired, 
		    	//  or if a maxAge = 0 was specified, create a 
		    	//  Playlist instance from it:
		    	playlist = playlistLoader.readPlaylist(this);
		    	// The status is recorded as FRESH before AudioService is told about the new
		    	// playlist.
		    	setStatus(PlaylistStatus.FRESH);
		    	AudioService.onPlaylistLoaded(playlist);
		    }
			
		} catch (FileNotFoundException e) {
			// A missing file leaves playlist null, so onHandleIntent sends BROADCAST_NOT_LOADED
			// with NOT_FOUND as the status.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Reads the last known status for this playlist
	 * from persistent storage.
	 * @param contextWrapper to gain access to shared preferences
	 * @return the {@link PlaylistStatus} value
	 */
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper){
		// Returns UNKNOWN when no status has been stored yet; a stored value must be a
		// PlaylistStatus constant name, which saveStatusFor writes with name(), or valueOf throws
		// IllegalArgumentException.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(PREF_STATUS))
			result = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return result;
	}
	
	public static String getActionPrefix(){
		return ACTION_PREFIX;
	}
	
	/**
	 * Extra keys use a prefix of their own, not ACTION_PREFIX, so senders and receivers must use
	 * these constants rather than build the keys from the action prefix.
	 */
	private static final String EXTRA_PREFIX = "com.dorsavex.kicauburunglengkap.PlaylistManager.";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX  + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	/**
	 * A single key, so one status is stored for the whole service and not one per playlist or
	 * filename.
	 */
	private static final String PREF_STATUS = "STATUS";
	
	//  the most recently loaded or expanded playlist:
	private static Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist(){ return currentPlaylist;}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as loading because expansion builds a new playlist.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as saving because an expand request may save its result afterwards.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	private LocalBroadcastManager broadcastManager;

	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile.
	 */
	private volatile boolean cancelRequested;

	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Mirrors the last value passed to setStatus; onDestroy and the broadcasts read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}
	
	public Audioplayer_1596765934_c6ad3e2b21_PlaylistManager() {
		super(Audioplayer_1596765934_c6ad3e2b21_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	


	@Override
	public void onDestroy() {
		//  cancel a running loader unless it is saving:
		if (
				status != PlaylistStatus.SAVING && 
				playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending()) ) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// The expander is cancelled whatever the status, unlike the loader above.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()) ){
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelRequested = true;
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) 
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent
					.getStringExtra(EXTRA_FILENAME);
			// Intents without this extra get 86400000 ms, that is 24 hours; createLoadIntent
			// always sends 0, which turns the age check off.
			final long MAX_AGE_MILLISECS = intent
					.getLongExtra(
							EXTRA_MAX_AGE_MILLISECS,
							86400000L);
			
			// A null or empty filename stops the request before any loader is created.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist result = loadPlaylist(filename, MAX_AGE_MILLISECS);
			
				// Cancellation is checked after loading and overrides a playlist that did load;
				// the expander check also picks up a cancel left from an earlier expand in this
				// instance.
				if (cancelRequested ||
						playlistLoader != null && playlistLoader.isCancelled() || 
						playlistExpander != null && playlistExpander.isCancelled() ) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}else if (result != null) {
					if (result != null) {
						//  broadcast the loaded playlist:
						Intent bi = new Intent();
						bi.setAction(BROADCAST_LOAD_COMPLETE);
						bi.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast, so receivers can call getCurrentPlaylist as
						// soon as they get it.
						currentPlaylist = result;
						bi.putExtra(EXTRA_FILENAME, filename);
						bi.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcastManager.sendBroadcast(bi);
					}
					return;
				} else {
					// The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
					// apart, since all three leave result null.
					Intent bi = new Intent();
					bi.setAction(BROADCAST_NOT_LOADED);
					bi.addCategory(Intent.CATEGORY_DEFAULT);
					bi.putExtra(EXTRA_STATUS, status.name());
					bi.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(bi);
					return;
				}
				
				
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
	    	//   a playlist must exist for expansion to be allowed
			
			Playlist parent = currentPlaylist;
			final String playlistId;
			final int filesResId;
			final int titlesResId;
			final int descriptionsResId;
			final int trackTypesResId;
			final String filename;
			final boolean saveAfterExpanding;
			//  try to expand playlist:
			Playlist result = null;
			// Without a current playlist, expansion fails with ERROR_EXPANDING and an error
			// broadcast that has neither filename nor id.
			if (parent != null) {
				playlistId = parent.id;
				// Each resource id defaults to 0, and getStringArray throws
				// Resources.NotFoundException for an id it cannot find, so senders must supply all
				// four array ids.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test; savePlaylist then rejects it with ERROR_SAVING
				// after the expansion has already been broadcast.
				saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelRequested) {
					result = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, parent.id);
					return;
				} else if (parent != null) {
					Resources res = getResources();
					if (res != null) {
						// The expanded playlist keeps the parent's id and name; description and
						// author are copied just below before building.
						playlistExpander = new Playlist.PlaylistExpander(parent.id, parent.name);
						if (playlistExpander != null) {
							//  load the arrays of files, titles, descriptions
							//  and track types from resources for expanding the playlist:
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);

							playlistExpander.description = parent.description;
							playlistExpander.author = parent.author;
							result = playlistExpander.expand(files, titles,
									descriptions, trackTypes).build();
						}
					}
				}
				// A cancel that the expander saw during expand wins over any result it built.
				if (playlistExpander != null &&
						playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else if (result != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// The listener receives the result before currentPlaylist is replaced by it.
					AudioService.onPlaylistExpanded(result);
					if (result != null) {
						//  broadcast the expanded playlist:
						Intent bi = new Intent();
						bi.setAction(BROADCAST_EXPAND_COMPLETE);
						bi.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = result;
						bi.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcastManager.sendBroadcast(bi);
					}
					// The save follows the broadcast, so the stored status moves from EXPANDED to
					// SAVING and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
						savePlaylist(result, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
        	//  the most recently loaded or expanded Playlist
        	//  should be in currentPlaylist:

        	final String filename = intent
					.getStringExtra(EXTRA_FILENAME);

			setStatus(PlaylistStatus.SAVING);
			// Saves whatever currentPlaylist holds when this intent runs; if nothing was loaded or
			// expanded, savePlaylist reports ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
			
	    	return;
		} else if (ACTION_CANCEL.equals(action)){
			//  cancellation is handled in onStartCommand
		}
		
	}

	private void savePlaylist(Playlist playlist, final String filename) {
		// Invalid input is reported as an error broadcast, and no loader is created for it.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// Stored in the field like a loading loader; because the status is SAVING, onDestroy
		// leaves it running.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) return;
		try {
			playlistLoader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Updates the in-memory field for this instance's broadcasts and the stored copy that the
	 * static readers see.
	 */
	private void setStatus(PlaylistStatus stat){
		this.status = stat;
		saveStatusFor(PREF_STATUS, stat);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_SAVE_COMPLETE);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	private void saveStatusFor(String key, PlaylistStatus stat) {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null){
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null){
				editor.putString(key, stat.name());
				// commit writes synchronously, so a readStatus call on another thread sees the new
				// value as soon as setStatus returns.
				editor.commit();
			}
		}

	}
	private void broadcastError(final String filename, final String playlistId){
		Intent bi = new Intent();
		bi.setAction(BROADCAST_ERROR);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn the reason for the failure from the current status name; filename and id
		// are added only when known.
		bi.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			bi.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(bi);
		
	}
	
}
