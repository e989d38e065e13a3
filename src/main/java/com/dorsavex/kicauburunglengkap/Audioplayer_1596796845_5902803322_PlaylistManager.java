/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, one request at a
 * time, and reports each outcome as a local broadcast. Callers send LOAD, EXPAND, SAVE or CANCEL
 * intents. onHandleIntent handles the first three, while CANCEL is acted on in onStartCommand on
 * the main thread, so it can reach a job that is already running. Each step records a
 * PlaylistStatus both in a volatile field and in private shared preferences, which getStatus and
 * the is… helpers read. The playlist produced by LOAD or EXPAND becomes the static current
 * playlist, which EXPAND and SAVE then use, so one of those two (or setCurrent) must come first.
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

public class Audioplayer_1596796845_5902803322_PlaylistManager extends IntentService {
	
	/**
	 * Preferences key holding the name of the latest PlaylistStatus constant.
	 */
	private static final String PREFS_STATUS = "STATUS";

	/**
	 * Extra keys used by request intents; the filename, playlist id and status keys are also
	 * reused in the outgoing broadcasts.
	 */
	private static final String EXTRA_FILENAME = 
			"com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.dorsavex.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID =
			"com.dorsavex.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.dorsavex.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.dorsavex.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.dorsavex.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.dorsavex.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID =
			"com.dorsavex.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS =
			"com.dorsavex.kicauburunglengkap.PlaylistManager.extra.STATUS";

	/**
	 * Actions of the broadcasts sent through LocalBroadcastManager, so only receivers registered
	 * with it in this process get them.
	 */
	private static final String BROADCAST_PREFIX = 
			"com.dorsavex.kicauburunglengkap.Audioplayer_1596796845_5902803322" +
			".PlaylistManager.broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = 
			BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = 
			BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = 
			BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Besides prefixing the actions, this string with its trailing dot cut off names the shared
	 * preferences file used by getStatus and saveStatus.
	 */
	public static String getPrefix() {
		return "com.dorsavex.kicauburunglengkap.Audioplayer_1596796845_5902803322." + "PlaylistManager.";
	}
	
	private static final String ACTION_LOAD = getPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
	
	/**
	 * Static so the playlist outlives this service instance. broadcastLoaded and broadcastExpanded set
	 * it, and EXPAND and SAVE read it.
	 */
	private static Playlist current;
	
	/**
	 * broadcastNotLoaded and broadcastError copy this field into EXTRA_STATUS, so setStatus has to
	 * run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields are written on the main thread by onStartCommand and onDestroy and read on the
	 * worker thread, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	
	/**
	 * Assigned in onCreate; every broadcast method depends on it.
	 */
	private LocalBroadcastManager broadcaster;

	public Audioplayer_1596796845_5902803322_PlaylistManager() {
		super("Audioplayer_1596796845_5902803322_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, whereas a LOAD intent lacking
	 * the extra falls back to one day (86400000 ms).
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, 
				Audioplayer_1596796845_5902803322_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During a save, loader holds the one savePlaylist created, so its state is left as is.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;	// cancel loading
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel(); // cancel expanding
		}
		
		super.onDestroy();
	}

	/**
	 * These checks read the persisted status, not the instance field, so they still answer after
	 * the service instance is gone.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrent() {
		return current;
	}
	
	static void setCurrent(Playlist playlist) {
		current = playlist;
	}
	
	/**
	 * Gives UNKNOWN when no status was ever stored; Enum.valueOf throws IllegalArgumentException
	 * if the stored text is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(
				getPrefix().substring(0, getPrefix().length()-1), MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(
					prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	private void setStatus(PlaylistStatus statusUpdate) {
		status = statusUpdate;
		saveStatus(PREFS_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus statusUpdate) {
		SharedPreferences prefs = getSharedPreferences(
				getPrefix().substring(0, getPrefix().length()-1), MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, statusUpdate.name());
				// commit writes synchronously, so the status is stored before the broadcast that
				// usually follows is sent.
				editor.commit();
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			// A missing or empty filename fails before any loader is created.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAge);

			// Cancellation may come from the flag or from loader or expander state set on the main
			// thread; any loaded playlist is then dropped and current is left unchanged.
			if (cancelled || (loader != null && loader.isCancelled()) || 
					(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// On null, broadcastNotLoaded carries the status loadPlaylist left: STALE, NOT_FOUND or
			// ERROR_LOADING. After a failed header it is still LOADING.
			if (playlist != null) {
				broadcastLoaded(playlist, filename);
			} else {
				broadcastNotLoaded(filename);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist playlist = null;
			// Expansion always starts from the current playlist; without one the error broadcast
			// carries neither filename nor id.
			Playlist sourceplaylist = getCurrent();
			if (sourceplaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			String sourcePlaylistId = sourceplaylist.id;
			// Each id must name a string array resource, read below with getStringArray.
			int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test when the flag is set; savePlaylist then reports
			// ERROR_SAVING after the expansion succeeds.
			boolean saveAfterExpanding = !"".equals(filename) && 
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			// *** Expand and save, if requested ***

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourceplaylist.id);
				return;
			} else if (sourceplaylist != null) {
				Resources resources = getResources();
				if (resources != null) {
					// The expander takes the source playlist's id, name, description, artwork,
					// author and category, and builds a new playlist from the four parallel
					// resource arrays.
					expander = new Playlist.PlaylistExpander(
							sourceplaylist.id, sourceplaylist.name);
					if (expander != null) {
						String[] files = resources.getStringArray(filesId);
						String[] titles = resources.getStringArray(titlesId);
						String[] descriptions = resources.getStringArray(descriptionsId);
						String[] trackTypes = resources.getStringArray(trackTypesId);
						expander.description = sourceplaylist.description;
						expander.artwork = sourceplaylist.artwork;
						expander.author = sourceplaylist.author;
						expander.category = sourceplaylist.category;
						playlist = expander.expand(files, titles, descriptions, 
								trackTypes).build();
					}
				}
			}

			// cancel() from onStartCommand can land during expand, so the result is discarded.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylistId);
				return;
			}
			
			// Ordering: status is set, AudioService is told, then broadcastExpanded makes the new
			// playlist current, and only afterwards is it saved, so receivers hear of the
			// expansion before any SAVED broadcast.
			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(playlist);
				broadcastExpanded(playlist);
				if (saveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, sourcePlaylistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Saves whatever current holds; a null playlist or empty filename ends in
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			
			savePlaylist(getCurrent(), 
					intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// handled within onStartCommand()
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private Playlist loadPlaylist(String filename, long maxAge) {
		// Kept in the field so onStartCommand and onDestroy can cancel it while load runs.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				Playlist playlist = null;
				// now is taken before load, so time spent reading is not counted in the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					// a positive maxAge rejects playlists older than it (or dated in the future)
					long age = now - loader.timestamp;
					// Example: maxAge 86400000 and a timestamp 90000000 ms before now give age
					// 90000000, above maxAge, so STALE and null.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					} 
					
					// *** Load ***

					playlist = loader.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
				return playlist;
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
	
		setStatus(PlaylistStatus.SAVING);
		
		// This loader wraps the playlist for writing and replaces the field, so a CANCEL during
		// the save reaches it.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * current is set before sending, so a receiver calling getCurrent sees the new playlist.
	 */
	private void broadcastLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrent(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers why nothing was loaded.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrent(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);	
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		// Filename and playlist id are added only when known, so receivers must treat both extras
		// as optional.
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
}
