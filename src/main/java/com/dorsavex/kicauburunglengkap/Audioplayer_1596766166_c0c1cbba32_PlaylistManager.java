/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. onHandleIntent dispatches by action. Load reads a
 * file through Playlist.PlaylistLoader and, if it is fresh enough, makes it the static current
 * playlist. Expand rebuilds the current playlist from four string-array resources through
 * Playlist.PlaylistExpander and can then save it, and save writes the current playlist to a file.
 * Each step records a PlaylistStatus in a volatile field and in private shared preferences, which
 * the static getStatus helpers read. Cancel intents are acted on in onStartCommand, on the main
 * thread, before they are queued.
 */
package com.dorsavex.kicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves a playlist in the background.
 */
public class Audioplayer_1596766166_c0c1cbba32_PlaylistManager extends IntentService {
	private android.support.v4.content.LocalBroadcastManager broadcastManager; // note that constructor doesn't initialize so it needs to be initialized in onCreate

	// The playlist is shared with the rest of the app through static accessors
	private static Playlist currentPlaylist = null;

	// The loader and expander can be cancelled upon receipt of an intent to cancel
	private volatile boolean cancelled;
	/**
	 * Holds the loader for a load or a save in progress. onStartCommand and onDestroy read it from
	 * the main thread while the worker thread replaces it, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Mirrors the last value given to setStatus and starts as UNKNOWN. The error and not-loaded
	 * broadcasts copy it so receivers can tell why a request ended.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** Intent actions, extras and preference keys **/
	static final String ACTION_LOAD = "com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager.action.CANCEL";

	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered with that manager
	 * inside this app process get them.
	 */
	private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ACTION_ERROR = "com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager.broadcast.ERROR";

	/**
	 * These keys name extras on incoming requests, and the aliases below reuse three of them for
	 * outgoing broadcasts, so a receiver reads the filename under the same key a caller wrote it
	 * with.
	 */
	private static final String BROADCAST_PARAMETER_FILENAME = "com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME";
	private static final String BROADCAST_PARAMETER_STATUS = "com.example.kicauburunglengkap.PlaylistManager.extra.STATUS";
	private static final String BROADCAST_PARAMETER_PLAYLIST_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
	static final String BROADCAST_PARAMETER_SAVE_AFTER_EXPANDING = "com.example.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String BROADCAST_PARAMETER_FILES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
	static final String BROADCAST_PARAMETER_TITLES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
	static final String BROADCAST_PARAMETER_DESCRIPTIONS_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String BROADCAST_PARAMETER_TRACK_TYPES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String BROADCAST_PARAMETER_MAX_AGE_MILLISECS = "com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";

	static final String BROADCAST_RECEIVER_EXTRA_PLAYLIST_ID = BROADCAST_PARAMETER_PLAYLIST_ID;
	static final String BROADCAST_RECEIVER_EXTRA_FILENAME = BROADCAST_PARAMETER_FILENAME;
	private static final String BROADCAST_RECEIVER_EXTRA_STATUS = BROADCAST_PARAMETER_STATUS;

	/**
	 * The key inside the preferences file that persistStatus writes and getStatus reads; both must
	 * use the same file name for status queries to work.
	 */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Creates an intent that loads the named playlist, with no age limit.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// An explicit intent aimed at this service, so startService queues it for onHandleIntent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596766166_c0c1cbba32_PlaylistManager.class);
		intent.putExtra(BROADCAST_PARAMETER_FILENAME, filename);
		// A max age of 0 means no age limit
		intent.putExtra(BROADCAST_PARAMETER_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Handle action Load in the provided background thread with the provided parameters.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Stays null on cancellation, loader failure, a stale file, a missing file or an IO error;
		// the caller tells these apart by the status and the cancellation checks.
		Playlist result = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Taken before loading, so age is measured from the start of the request. Example:
				// maxAgeMillis 86,400,000 (one day) and a timestamp 7,200,000 ms old gives age
				// 7,200,000, within the limit, so FRESH. A timestamp in the future gives a
				// negative age, which counts as stale whenever a limit applies.
				long now = System.currentTimeMillis();

				loader.load(this, filename);

				// If the loader was cancelled or reports failure without throwing, no status is
				// set here, so the status stays LOADING as set by onHandleIntent.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						result = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService hears of the playlist before onHandleIntent sets it as
						// current and broadcasts.
						AudioService.onPlaylistLoaded(result);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		SharedPreferences prefs;
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// Must match the file name in persistStatus. Reading preferences rather than the field
		// lets callers query status without a service instance.
		prefs = context.getSharedPreferences("com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager", Context.MODE_PRIVATE);

		// The status is stored by enum name; valueOf throws IllegalArgumentException if the stored
		// text matches no constant.
		if (prefs != null && prefs.contains(PREF_STATUS))
			result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

		return result;
	}

	public static String getActionPrefix() {
		// Matches the leading part of every ACTION_ and BROADCAST_ACTION_ constant.
		return "com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager.";
	}

	public Audioplayer_1596766166_c0c1cbba32_PlaylistManager() {
		// Names the worker thread that IntentService creates for onHandleIntent.
		super("Audioplayer_1596766166_c0c1cbba32_PlaylistManager");
	}

	/**
	 * Replaces the playlist shared with the rest of the app.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1596766166_c0c1cbba32_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves the playlist under the given filename and broadcasts the outcome.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips writing; every failure path ends with
		// ERROR_SAVING and an error broadcast, which omits the filename when it is null.
		boolean error = false;

		if (playlist == null || filename == null || "".equals(filename))
			error = true;
		else {
			setStatus(PlaylistStatus.SAVING);

			// Replacing the loader field lets a cancel request reach a save in progress, though
			// onDestroy leaves it alone while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null)
				try {
					loader.save(this, filename);
					// SAVED is persisted before the broadcast, so a receiver calling getStatus
					// sees SAVED.
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				}
				catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
		}

		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
     * Sets the current status and persists it in the shared preferences
	 * @param theStatus The new status
	 */
	private void setStatus(PlaylistStatus theStatus) {
		status = theStatus;

		// Every change is persisted at once; commit writes synchronously, blocking the worker
		// thread until the preferences are on disk.
		persistStatus(PREF_STATUS, theStatus);
	}

	/**
     * Broadcasts an intent indicating that the playlist was successfully saved
	 * @param theFilename The filename of the saved playlist
	 */
	private void broadcastSaved(String theFilename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(BROADCAST_RECEIVER_EXTRA_FILENAME, theFilename);

		// Needs broadcastManager, which only exists after onCreate.
		broadcastManager.sendBroadcast(intent);
	}

	/**
     * Stores the status in the shared preferences
	 * @param theName The preference key under which to store the status
	 * @param theStatus The status to store
	 */
	private void persistStatus(String theName, PlaylistStatus theStatus) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = getSharedPreferences("com.example.kicauburunglengkap.Audioplayer_1596766166_c0c1cbba32.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {
			editor = prefs.edit();

			if (editor != null) {
				editor.putString(theName, theStatus.name());
                editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an intent indicating there was an error processing an intent
	 * @param filename The name of the file which had the error, or null if not applicable for that error
	 * @param playlistId The id of the playlist that related to the error, or null if not applicable for that error
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();

		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Carries the stage that failed, for example ERROR_SAVING or CANCELLED_LOADING.
		intent.putExtra(BROADCAST_RECEIVER_EXTRA_STATUS, status.name());

		if (filename != null)
			intent.putExtra(BROADCAST_RECEIVER_EXTRA_FILENAME, filename);

		if (playlistId != null)
			intent.putExtra(BROADCAST_RECEIVER_EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// getInstance needs a Context, which this service only becomes once the system has
		// attached it, after the constructor.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// Unlike the loader, the expander is cancelled whatever the status.
		if (expander != null) {
			if (expander.isRunning() || expander.isPending())
				expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Resources resources;

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted before the filename is checked, so isLoadingOrExpanding reports true
				// as soon as handling starts.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(BROADCAST_PARAMETER_FILENAME);
				// One day applies only when the extra is missing; createLoadIntent always sends 0,
				// which turns off the age check.
				final long maxAgeMillis = intent.getLongExtra(BROADCAST_PARAMETER_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation wins over a loaded result: the playlist is discarded and not
					// made current. An expander left cancelled by an earlier expand request also
					// counts here.
					if (cancelled ||
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())
							) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						Intent broadcastIntent = new Intent();

						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Set before broadcasting, so receivers calling getCurrentPlaylist get the
						// new playlist.
						setCurrentPlaylist(playlist);

						broadcastIntent.putExtra(BROADCAST_RECEIVER_EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(BROADCAST_RECEIVER_EXTRA_PLAYLIST_ID, playlist.id);

						broadcastManager.sendBroadcast(broadcastIntent);
					}
					else {
						Intent broadcastIntent = new Intent();

						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The status tells receivers whether the file was STALE, NOT_FOUND or
						// ERROR_LOADING, or still LOADING after a silent loader failure.
						broadcastIntent.putExtra(BROADCAST_RECEIVER_EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(BROADCAST_RECEIVER_EXTRA_FILENAME, filename);

						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works on the static current playlist, so a load must have finished or
				// setCurrentPlaylist must have been called first.
				Playlist playlistToBeExpanded = currentPlaylist;

				if (playlistToBeExpanded != null) {
					Playlist expandedPlaylist = null;
					// Ids default to 0 when absent; Resources.getStringArray throws
					// NotFoundException for an id that does not exist.
					int resIdFiles = intent.getIntExtra(BROADCAST_PARAMETER_FILES_RES_ID, 0);
					int resIdTitles = intent.getIntExtra(BROADCAST_PARAMETER_TITLES_RES_ID, 0);
					int resIdDescriptions = intent.getIntExtra(BROADCAST_PARAMETER_DESCRIPTIONS_RES_ID, 0);
					int resIdTrackTypes = intent.getIntExtra(BROADCAST_PARAMETER_TRACK_TYPES_RES_ID, 0);
					boolean saveAfterExpanding = false;
					String filename = intent.getStringExtra(BROADCAST_PARAMETER_FILENAME);
					String[] files;
					String[] titles;
					String[] descriptions;
					String[] trackTypes;

					// A null filename passes this check, and savePlaylist then rejects it with
					// ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra(BROADCAST_PARAMETER_SAVE_AFTER_EXPANDING, false))
						saveAfterExpanding = true;

					if (!cancelled) {
						if (playlistToBeExpanded != null) {
							resources = getResources();

							if (resources != null) {
								// The expander gets the id and name, and the lines below copy the
								// remaining metadata so the rebuilt playlist keeps them.
								expander = new Playlist.PlaylistExpander(playlistToBeExpanded.id, playlistToBeExpanded.name);

								if (expander != null) {
									files = resources.getStringArray(resIdFiles);
									titles = resources.getStringArray(resIdTitles);
									descriptions = resources.getStringArray(resIdDescriptions);
									trackTypes = resources.getStringArray(resIdTrackTypes);

									expander.description = playlistToBeExpanded.description;
									expander.category = playlistToBeExpanded.category;
									expander.author = playlistToBeExpanded.author;
									expander.artwork = playlistToBeExpanded.artwork;

									expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					} else {
						// A cancel that arrived before expansion started returns early, so nothing
						// is built or saved.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToBeExpanded.id);
						return;
					}

					// A cancel during expansion discards any built playlist and skips the save.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToBeExpanded.id);
					}
					else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistToBeExpanded.id);
					}
					else {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is told before the current playlist is replaced and the
						// broadcast is sent.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = expandedPlaylist;

							broadcastIntent.putExtra(BROADCAST_RECEIVER_EXTRA_PLAYLIST_ID, expandedPlaylist.id);

							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// Runs on the same worker thread after the EXPANDED broadcast, so status
						// moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Without a current playlist there is no id to report, so the error broadcast
					// carries neither id nor filename.
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again and reports ERROR_SAVING if there is no current
				// playlist.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(BROADCAST_PARAMETER_FILENAME);

				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				// Set once and never cleared in this class; stopSelf ends this instance, and a new
				// instance starts with the flag false.
				cancelled = true;

				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

				if (expander != null)
					expander.cancel();

				stopSelf();
			}
		}

		// The superclass queues the intent for onHandleIntent, including cancel intents, which are
		// ignored there.
		return super.onStartCommand(intent, flags, startId);
	}
}
