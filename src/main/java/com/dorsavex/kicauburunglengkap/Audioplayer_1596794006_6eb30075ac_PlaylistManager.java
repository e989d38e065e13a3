/*
 * Runs playlist loading, expanding and saving on the single worker thread of an IntentService, one
 * queued intent at a time, and reports each outcome as a local broadcast. Every step records a
 * PlaylistStatus both in a field and in private shared preferences, so other code can poll it
 * through the static readStatus helpers without binding. A playlist that loads or expands
 * successfully becomes the static current playlist, which later EXPAND and SAVE intents work on,
 * so a LOAD has to succeed first. CANCEL intents are caught in onStartCommand on the main thread;
 * the worker thread checks the resulting flags after each long step.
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

public class Audioplayer_1596794006_6eb30075ac_PlaylistManager extends IntentService {

	// constants
	private static final int LOAD_MAX_AGE_IN_DAYS = 1;
	/**
	 * One day is 24*60*60 = 86,400 in int arithmetic, then times 1000L gives 86,400,000 ms as a
	 * long. It is used only when a LOAD intent carries no max-age extra.
	 */
	private static final long LOAD_MAX_AGE_IN_MILLISECS = LOAD_MAX_AGE_IN_DAYS*24*60*60*1000L;

	private static final String PREFERENCES_NAME = "com.sampledev.kicauburunglengkap.Audioplayer_1596794006_6eb30075ac.PlaylistManager";
	private static final String STATUS_PREF_NAME = "STATUS";

	private static final String ACTION_PREFIX = "com.sampledev.kicauburunglengkap.Audioplayer_1596794006_6eb30075ac.PlaylistManager.";

	/**
	 * Callers start the service with one of these actions; CANCEL never reaches real work in
	 * onHandleIntent.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD", // PARAMETER: FILENAME, MAX_AGE_MILLISECS
		ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND", // PARAMETER: FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID, TRACK_TYPES_RES_ID, SAVE_AFTER_EXPANDING, FILENAME
		ACTION_SAVE = ACTION_PREFIX + "action.SAVE", // PARAMETER: FILENAME
		ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String FILENAME_PARAM = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME",
		MAX_AGE_MILLISECS_PARAM = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS",
		SAVE_AFTER_EXPANDING_PARAM = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		FILES_RES_ID_PARAM = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID",
		TITLES_RES_ID_PARAM = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID",
		DESCRIPTIONS_RES_ID_PARAM = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		TRACK_TYPES_RES_ID_PARAM = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		PLAYLIST_ID_PARAM = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID",
		STATUS_PARAM = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.STATUS";

	private static final String BROADCAST_PREFIX = "com.sampledev.kicauburunglengkap.Audioplayer_1596794006_6eb30075ac.PlaylistManager.broadcast.";

	/**
	 * Sent only through the local broadcast manager, so receivers must register with
	 * LocalBroadcastManager rather than with the Context.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED= BROADCAST_PREFIX + "PLAYLIST_LOADED", // PARAMETER: FILENAME, PLAYLIST_ID
		BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED", // PARAMETER: STATUS, FILENAME
		BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED", // PARAMETER: FILENAME
		BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED", // PARAMETER: PLAYLIST_ID
		BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR"; // PARAMETER: STATUS, FILENAME, PLAYLIST_ID

	// STATE
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	private volatile Playlist.PlaylistLoader playlistFile; // volatile: cancelled from onStartCommand while loading runs on the worker thread
	private volatile Playlist.PlaylistExpander expander; // volatile: cancelled from onStartCommand while expansion runs on the worker thread
	/**
	 * Nothing in this class clears it, so once set it stays set for the life of this service
	 * instance.
	 */
	private volatile boolean cancelled; // volatile: set from onStartCommand while the worker thread runs
	/**
	 * Static, so it outlives each service instance and is shared with the rest of the package
	 * through the accessors below.
	 */
	private static Playlist currentPlaylist;

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * EXPANDING counts as loading too, so callers treat an expansion in progress as not yet ready.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException
	 * for a name that is not an enum constant; storeStatus only ever writes status.name(), so
	 * stored values match.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus statusResult = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPref = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if ((sharedPref != null) && sharedPref.contains(STATUS_PREF_NAME)) {
			statusResult = PlaylistStatus.valueOf(sharedPref.getString(STATUS_PREF_NAME, PlaylistStatus.UNKNOWN.name()));
		}
		return statusResult;
	}

	public Audioplayer_1596794006_6eb30075ac_PlaylistManager() {
		// IntentService uses this string to name its worker thread.
		super("Audioplayer_1596794006_6eb30075ac_PlaylistManager");
	}

	// convenience function
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596794006_6eb30075ac_PlaylistManager.class);
		intent.putExtra(FILENAME_PARAM, filename);
		// A max age of 0 turns the freshness check off: loadPlaylist accepts any file age when
		// maxAgeMillisecs <= 0.
		intent.putExtra(MAX_AGE_MILLISECS_PARAM, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because every broadcast helper below uses it; intents are handled only
		// after onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while status is SAVING, because during a save playlistFile
		// holds the instance built in savePlaylist.
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isRunning() || playlistFile.isPending())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME_PARAM);
				// The one-day default applies only when the extra is absent; createLoadIntent
				// always supplies 0.
				final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_PARAM, LOAD_MAX_AGE_IN_MILLISECS);
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after loading returns, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist was read.
					if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							loadedIntent.putExtra(FILENAME_PARAM, filename);
							loadedIntent.putExtra(PLAYLIST_ID_PARAM, playlist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
					} else {
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						// If the loader failed without throwing, nothing was set, so the status
						// sent is still LOADING.
						notLoadedIntent.putExtra(STATUS_PARAM, status.name());
						notLoadedIntent.putExtra(FILENAME_PARAM, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist currentPlaylist = getCurrentPlaylist();
				String playlistId = null;
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					final int filesResId = intent.getIntExtra(FILES_RES_ID_PARAM, 0);
					final int titlesResId = intent.getIntExtra(TITLES_RES_ID_PARAM, 0);
					final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_PARAM, 0);
					final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_PARAM, 0);
					final String filename = intent.getStringExtra(FILENAME_PARAM);
					// A missing filename extra gives null, which passes this test; savePlaylist
					// then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_PARAM, false);
					final Playlist expandedPlaylist;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						expandedPlaylist = null;
						return;
					} else {
						expandedPlaylist = expandPlaylist(currentPlaylist, filesResId, titlesResId, descriptionsResId,
							trackTypesResId);
					}
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before the current playlist is replaced and before
						// receivers hear of it.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							expandedIntent.putExtra(PLAYLIST_ID_PARAM, expandedPlaylist.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}
						if (saveAfterExpanding) {
							// Saving happens in the same handler call, so status goes EXPANDED,
							// then SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(FILENAME_PARAM);
				// Saves whatever playlist is current; if none has loaded, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// This runs on the main thread as soon as the intent arrives, so cancelling takes effect
		// at once instead of waiting behind the intent the worker is busy with. The CANCEL intent
		// is still queued by super and ignored later.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist result = null;
		// Kept in a field so onStartCommand and onDestroy can mark it cancelled from the main
		// thread.
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				final long loadStartTime = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled or failed load sets no status here and returns null.
				boolean stopped = playlistFile.isCancelled() || playlistFile.hasFailed();
				if (!stopped) {
					// Age is measured from when loading began, so the time spent loading does not
					// count. Example: maxAge 86,400,000 and age 90,000,000 gives STALE and a null
					// result.
					final long age = loadStartTime - playlistFile.timestamp;
					// A negative age, meaning a timestamp later than the load start, also counts
					// as STALE unless the check is turned off.
					if ((maxAgeMillisecs <= 0) || ((age >= 0) && (age <= maxAgeMillisecs))) {
						result = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// FRESH is set and AudioService is notified before the caller checks for
						// cancellation.
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Builds a new playlist from four parallel string-array resources.
	 */
	private Playlist expandPlaylist(final Playlist playlist, final int filesResId, final int titlesResId, final int descriptionsResId,
		final int trackTypesResId) {
		Playlist result = null;
		if (playlist != null) {
			final Resources resources = getResources();
			if (resources != null) {
				// Stored in the field so a cancel request can reach it during expand.
				expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
				if (expander != null) {
					// Missing extras default to id 0, for which getStringArray throws
					// Resources.NotFoundException rather than returning null.
					final String[] files = resources.getStringArray(filesResId);
					final String[] titles = resources.getStringArray(titlesResId);
					final String[] descriptions = resources.getStringArray(descriptionsResId);
					final String[] trackTypes = resources.getStringArray(trackTypesResId);
					result = expander.expand(files, titles, descriptions, trackTypes).build();
				}
			}
		}
		return result;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// This replaces playlistFile, so a later cancel or onDestroy check acts on this saving
			// instance, not the earlier loader.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (final IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Update the field first, because broadcastError reads status when it builds its intent;
	 * callers set the status before they broadcast.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS_PREF_NAME, status);
	}

	private void storeStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences sharedPref = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPref != null) {
			final SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
			if (sharedPrefEditor != null) {
				sharedPrefEditor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so a readStatus after it
				// returns sees the new value.
				sharedPrefEditor.commit();
			}
		}
	}

	private void broadcastError(final String filename, final String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is always included, while filename and playlist id are added only when
		// they are non-null.
		errorIntent.putExtra(STATUS_PARAM, status.name());
		if (filename != null) {
			errorIntent.putExtra(FILENAME_PARAM, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(PLAYLIST_ID_PARAM, playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(FILENAME_PARAM, filename);
		broadcastManager.sendBroadcast(savedIntent);
	}
}
