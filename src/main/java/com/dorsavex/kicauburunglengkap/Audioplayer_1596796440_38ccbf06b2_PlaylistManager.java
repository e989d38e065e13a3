/*
 * Does the player's playlist work on a single background queue. LOAD reads a playlist file and
 * checks how old it is, EXPAND builds a full playlist from four string-array resources, and SAVE
 * writes the current playlist to a file. The result lives in a static field that other classes
 * read through getCurrentPlaylist. Each step's status goes into shared preferences and out as
 * local broadcasts carrying the filename, playlist id or status. CANCEL is caught on the main
 * thread and sets volatile flags that the worker checks after each long step. EXPAND needs a
 * current playlist, so a LOAD or setCurrentPlaylist must come first.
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
 * Runs LOAD, EXPAND and SAVE one at a time on the worker thread and reports results as local
 * broadcasts. Each step's status is also written to shared preferences, so other components can
 * check progress through readStatus without binding.
 */
public class Audioplayer_1596796440_38ccbf06b2_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name is getActionPrefix plus a suffix, so ACTION_LOAD is that
	 * prefix followed by "action.LOAD". These static initializers call the method, so it must not
	 * depend on instance state.
	 */
	public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	
	public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	
	/**
	 * Extra keys use a different prefix from the actions. The activity's getManagerExtraPrefix
	 * returns this same prefix.
	 */
	public static final String EXTRA_FILENAME = "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String PREFS_NAME = "com.dorsavex.kicauburunglengkap.Audioplayer_1596796440_38ccbf06b2.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Static so the loaded or expanded playlist outlives this service instance, which stops once
	 * its queue is empty.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written on the worker thread and read on the main thread in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Once set by CANCEL it stays true for the rest of this service instance, and every later LOAD
	 * or EXPAND it handles reports as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Builds an explicit ACTION_LOAD intent aimed at this service. Starting the service with it
	 * queues a LOAD for the given file.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1596796440_38ccbf06b2_PlaylistManager.class);
		intent.putExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);	// don't check the age of the playlist
		return intent;
	}
	
	public static String getActionPrefix() {
		return "com.dorsavex.kicauburunglengkap.Audioplayer_1596796440_38ccbf06b2.PlaylistManager.";
	}
	
	/**
	 * Written by the worker after LOAD or EXPAND and by the activity through setManagerPlaylist,
	 * so the most recent writer's playlist is the one returned.
	 */
	static Playlist getCurrentPlaylist() {
		return Audioplayer_1596796440_38ccbf06b2_PlaylistManager.currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1596796440_38ccbf06b2_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Expanding counts as loading too.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		// Reads the persisted status, so the answer reflects the last step this service wrote,
		// even after the service has stopped.
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Stays true across an EXPAND that saves afterwards, because the status goes from EXPANDING
	 * straight to SAVING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Gives UNKNOWN when nothing is stored yet. valueOf throws IllegalArgumentException if the
	 * stored name no longer matches a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.PREF_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * The system creates services through a public no-argument constructor, so the thread name is
	 * fixed here.
	 */
	public Audioplayer_1596796440_38ccbf06b2_PlaylistManager() {
		super("Audioplayer_1596796440_38ccbf06b2_PlaylistManager");	// name of the worker thread
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast from the worker goes through this instance, so it must exist before
		// onHandleIntent runs, and the IntentService lifecycle calls onCreate first.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * CANCEL has to be handled here on the main thread. onHandleIntent takes intents in order, so
	 * a CANCEL queued behind a LOAD would only be seen after the load had finished. The intent is
	 * still queued by super, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A CANCEL intent stops any loading or expansion in progress.
		if (intent != null) {
			final String action = intent.getAction();
			if (Audioplayer_1596796440_38ccbf06b2_PlaylistManager.ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					// The loader is marked by writing its state field directly, while the expander
					// is stopped through its cancel method.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Leads to onDestroy, which also cancels a loader or expander that is still
				// pending or running.
				stopSelf();
			}
		}
		// super queues the intent for onHandleIntent and returns the restart mode that
		// IntentService uses.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (Audioplayer_1596796440_38ccbf06b2_PlaylistManager.ACTION_LOAD.equals(action)) {
				// The status is set to LOADING before any check, so readStatus and isLoading
				// report progress from the first moment.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_FILENAME);
				// Without the extra the limit is 24 h = 86,400,000 ms. createLoadIntent passes 0,
				// which turns the check off.
				final long maxAgeMillis = intent.getLongExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
				// A missing or empty filename ends the request at once with ERROR_LOADING. When
				// the name was null, the error broadcast carries no filename.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Blocks the worker until the file has been read or has failed. loadPlaylist sets
				// the status on the way.
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Checked after the load because CANCEL can change these flags from the main
				// thread while loadPlaylist runs.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (playlist == null) {
						// stale, missing or unreadable playlist file
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the last status from loadPlaylist, such as STALE, NOT_FOUND or
						// ERROR_LOADING. It stays LOADING when the loader fails without throwing.
						broadcastIntent.putExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_FILENAME, filename);						
						broadcastManager.sendBroadcast(broadcastIntent);
					} else {
						if (playlist != null) {
							// The playlist is stored before the broadcast goes out, so receivers
							// calling getCurrentPlaylist get this one. The status stays FRESH from
							// loadPlaylist.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// keep the playlist in this service
							Audioplayer_1596796440_38ccbf06b2_PlaylistManager.setCurrentPlaylist(playlist);
							
							broadcastIntent.putExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						return;
					}
				}
			} else if (Audioplayer_1596796440_38ccbf06b2_PlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the static current playlist. With none, the step ends with
				// ERROR_EXPANDING and a broadcast that carries no ids.
				Playlist playlist = Audioplayer_1596796440_38ccbf06b2_PlaylistManager.getCurrentPlaylist();
				Playlist expandedPlaylist = null;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
					// All four ids must be supplied. A missing extra gives 0, and getStringArray
					// rejects 0 with Resources.NotFoundException.
					int filesResId = intent.getIntExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					// A CANCEL received earlier in this service instance stops the step before any
					// resource is read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// Kept in a field so that CANCEL or onDestroy can stop it while
								// expand runs.
								expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
								if (expander != null) {
									// The four arrays are read from the ids in the intent and
									// passed to expand in this order: files, titles, descriptions,
									// track types.
									String[] fileResources = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									expander.title = playlist.title;
									expander.description = playlist.description;
									// build produces the new playlist. The original's title and
									// description were copied onto the expander just before.
									expandedPlaylist = expander.expand(fileResources, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// Checked again after expand, because CANCEL or onDestroy may have cancelled
					// the expander from the main thread in the meantime.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is told first. After that the static playlist is
							// replaced and receivers are notified by the broadcast.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// keep the expanded playlist in this service
								Audioplayer_1596796440_38ccbf06b2_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
								broadcastIntent.putExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}							
							// The save runs after the EXPANDED broadcast, and status then moves to
							// SAVING, then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (Audioplayer_1596796440_38ccbf06b2_PlaylistManager.ACTION_SAVE.equals(action)) {
				// The status is set to SAVING here, and savePlaylist sets it again before writing.
				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist. If there is none, or the filename is null or
				// empty, the result is ERROR_SAVING.
				savePlaylist(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_FILENAME));
			} else if (Audioplayer_1596796440_38ccbf06b2_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
		
	@Override
	public void onDestroy() {
		// During a save the loader field holds the saving loader, so it is left alone and the
		// write is not cut short.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if ((loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// Only a pending or running expander is cancelled. One that has already finished is left
		// as it is.
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Returns null when the file is stale, missing, unreadable, failed or cancelled, and leaves
	 * the matching status set. The time is read before load, so the time the load takes is not
	 * counted in the age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// A new loader is made for each load and stored in the field before loading starts, so a
		// CANCEL that arrives during load can reach it.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long elapsedTime = now - loader.timestamp;
					// A negative age means the file's timestamp lies ahead of the clock, and it is
					// treated as stale. Example: limit 86,400,000, file written 25 h earlier, so
					// age 90,000,000 > limit and the result is STALE.
					if (maxAgeMillis > 0 && (elapsedTime < 0 || elapsedTime > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// The file is read into a Playlist only after the age test passes, so a
						// stale file never becomes the current playlist.
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}					
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its parent IOException, so a missing file
				// is reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Always sends the current status. The filename and playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The reason comes from the status field, so callers must call setStatus before this to
		// send the right value.
		broadcastIntent.putExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * commit() writes synchronously, so readStatus elsewhere sees the new value as soon as this
	 * returns. Blocking is acceptable because only the worker thread calls it.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		// The field is set before the preference write, so broadcasts from this instance use the
		// new value at once.
		status = playlistStatus;
		storeStatus(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.PREF_STATUS, status);
	}
	
	/**
	 * The enum is stored by name, and readStatus turns it back with valueOf. In the shown code
	 * setStatus is the only caller, and it always passes PREF_STATUS as the key.
	 */
	private void storeStatus(String status_id, PlaylistStatus playlistStatus) {
		SharedPreferences preferences = getSharedPreferences(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(status_id, playlistStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Used both by EXPAND with save-after-expanding and by SAVE. For example, a SAVE with no
	 * current playlist goes straight to ERROR_SAVING and an error broadcast that carries the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field with one wrapping the playlist, so onDestroy's SAVING
			// check applies to this loader.
			loader = new Playlist.PlaylistLoader(playlist);
			try {
				if (loader != null) {
					// SAVED and the saved broadcast follow only when save returns without
					// throwing. An IOException turns into ERROR_SAVING instead.
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				}
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	private void broadcastSaved(String filename) {
		// Carries only the filename. The saved playlist is always the current one, so receivers
		// can fetch it through getCurrentPlaylist.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audioplayer_1596796440_38ccbf06b2_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);		
	}
}
