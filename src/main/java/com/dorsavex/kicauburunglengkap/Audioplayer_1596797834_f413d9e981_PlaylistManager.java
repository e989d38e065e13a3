/*
 * Runs playlist load, expand and save jobs one at a time on a background worker thread, picking
 * the job from the intent action, and reports each outcome to receivers through local broadcasts.
 * Progress is kept in two places: a volatile field on the running service, and a string in a
 * private SharedPreferences file that the static getStatus, isLoading, isExpanding and isSaving
 * helpers can read from any context. A successful load or expansion stores its result in the
 * static lastPlaylist, which later expand and save jobs read, so one of them (or setLastPlaylist)
 * has to run first. Cancel requests are handled in onStartCommand on the main thread by flagging
 * the service, the current loader and the current expander.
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

public class Audioplayer_1596797834_f413d9e981_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_FILES_RES_ID = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILENAME = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.sampledev.kicauburunglengkap.PlaylistManager.extra.STATUS";
	/**
	 * Used only when a load intent has no max-age extra; createLoadIntent always sets one, so its
	 * loads never fall back to this value.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 1 day
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 * It is never reset, so once it is set, every later load and expand on this service instance
	 * ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the value that setStatus last wrote to preferences. Error and not-loaded broadcasts
	 * send its name, so it has to be set before they go out.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept as fields so that onStartCommand and onDestroy can flag the job in progress; each load,
	 * save or expand replaces them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it outlives the service instance between intents.
	 */
	private static Playlist lastPlaylist;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1596797834_f413d9e981_PlaylistManager() {
		super("Audioplayer_1596797834_f413d9e981_PlaylistManager");
	}

	/**
	 * Returns the common start of the action and broadcast names; the extra keys use a different
	 * prefix.
	 */
	public static String getPrefix() {
		return "com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager.";
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the staleness check, so the file is read however old
	 * it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596797834_f413d9e981_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null unless the file was read and is fresh enough. A stale, missing or unreadable
	 * file leaves STALE, NOT_FOUND or ERROR_LOADING in status, while a cancelled or failed loader
	 * leaves status as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from the start of the
				// job.
				long startMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (!(loader.isCancelled() || loader.hasFailed())) {
					long playlistAgeMillis = startMillis - loader.timestamp;
					// Example: a start of 1,000,000 ms and a saved timestamp of 900,000 give an
					// age of 100,000, which passes a one-day limit of 86,400,000. A negative age,
					// meaning a timestamp in the future, counts as stale. A max age of 0 or less
					// turns the check off.
					if (maxAgeMillis > 0 && (playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent decides
						// whether to broadcast it.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so both report true during an
	 * expansion.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * commit writes synchronously, so the stored status is on disk before any broadcast that
	 * follows.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatusPref("STATUS", status);
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Returns UNKNOWN when no status has ever been written.
		SharedPreferences prefs = context.getSharedPreferences("com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	private void writeStatusPref(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.sampledev.kicauburunglengkap.Audioplayer_1596797834_f413d9e981.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	static void setLastPlaylist(Playlist lastPlaylist) {
		Audioplayer_1596797834_f413d9e981_PlaylistManager.lastPlaylist = lastPlaylist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
	 * error broadcast; only a completed save broadcasts SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if (playlist != null && !(filename == null || "".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends the current status field, so callers set the status first. The filename and playlist
	 * id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here so it is ready before any onHandleIntent call uses it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is not flagged, so only a load in progress is
		// marked cancelled; the expander is cancelled in either case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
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

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after loading, so a load that read its file can
					// still end as CANCELLED_LOADING after AudioService has already received the
					// playlist.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// lastPlaylist changes only on a successful load, so later expand
								// and save jobs work on the playlist that was loaded most
								// recently.
								lastPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = lastPlaylist;
				// The source playlist's id identifies it in error broadcasts for the expansion.
				String filename = (playlist == null ? null : playlist.id);
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, filename);
				} else {
					// A missing resource-id extra reads as 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A save needs the flag set and a filename that is not empty. A null filename
					// passes this test, but savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist == null ? null : playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								// The four arrays are read from resources and handed to expand
								// together.
								String[] filenames = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descResId);
								String[] typeCodes = res.getStringArray(typesResId);
								// Carries the source playlist's options and extras over to the
								// expanded one.
								expander.options = playlist.options;
								expander.extras = playlist.extras;
								expandedPlaylist = expander.expand(filenames, titles, descriptions, typeCodes).build();
							}
						}
					}
					// A result is discarded if the expander was cancelled while it ran.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, filename);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the expanded playlist.
							AudioService.onPlaylistExpanded(expandedPlaylist);

							if (expandedPlaylist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// lastPlaylist is replaced before the optional save, so a later
								// ACTION_SAVE writes the expanded playlist.
								lastPlaylist = expandedPlaylist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
							if (saveAfterExpanding) {
								// The status then moves from EXPANDED to SAVING and ends as SAVED
								// or ERROR_SAVING.
								savePlaylist(expandedPlaylist, saveFilename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the last load or expansion left in lastPlaylist; if there is
				// none, savePlaylist reports ERROR_SAVING.
				savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Already handled in onStartCommand().
			}
		}
	}
}
