/*
 * Runs playlist work one intent at a time on IntentService's single worker thread. LOAD reads a
 * file and checks its age, EXPAND builds a full playlist from string-array resources and can save
 * it afterwards, and SAVE writes the static current playlist. Every step passes through setStatus,
 * so the static getters can follow progress from any context. Failure broadcasts carry the stored
 * status as the reason. CANCEL is handled on the main thread in onStartCommand by setting flags,
 * and onHandleIntent checks those flags after each long step.
 */
package com.dorsavex.kicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.dorsavex.kicauburunglengkap.Playlist.PlaylistExpander;
import com.dorsavex.kicauburunglengkap.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves playlists one intent at a time on a worker thread.
 * It records each state change in shared preferences and reports results as local broadcasts.
 */
public class Audioplayer_1596794422_121307fa4b_PlaylistManager extends IntentService {
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced on every load and every save, and onStartCommand and onDestroy cancel through it by
	 * setting its state.
	 */
	private volatile PlaylistLoader loader;
	/**
	 * Created only by EXPAND, so during a load it holds whatever an earlier expand on this
	 * instance left, or null.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * When true, a LOAD with a filename ends as CANCELLED_LOADING once loading returns. An EXPAND
	 * with a current playlist ends as CANCELLED_EXPANDING before any resources are read.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so it outlives each service instance. Load and expand replace it, and save reads it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Obtained in onCreate, and every broadcast goes through it, so the broadcasts stay inside the
	 * app's process.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Result actions are built from this prefix, which is separate from the prefix of request
	 * actions.
	 */
	private static final String BROADCAST_PREFIX =  "com.example.kicauburunglengkap.Audioplayer_1596794422_121307fa4b.PlaylistManager.broadcast.";
	/**
	 * Name of the preferences file that holds the status under STATUS_TAG.
	 */
	private static final String PREFS_NAME = "com.example.kicauburunglengkap.Audioplayer_1596794422_121307fa4b.PlaylistManager";
	private static final String STATUS_TAG = "STATUS";
	
	/**
	 * LOADED carries the filename and the id, NOT_LOADED the filename and the status, SAVED the
	 * filename, and EXPANDED the id.
	 */
	private static final String PLAYLIST_LOADED_ACTION = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_ACTION = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_SAVED_ACTION = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED_ACTION = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String ERROR_ACTION = BROADCAST_PREFIX + "ERROR";
	
	/**
	 * Returned by getActionPrefix, so callers can build the same request actions.
	 */
	private static final String ACTION_PREFIX = "com.example.kicauburunglengkap.Audioplayer_1596794422_121307fa4b.PlaylistManager.";
	/**
	 * LOAD, SAVE and EXPAND are queued and then run one after another on the worker thread, in the
	 * order they arrive.
	 */
	private static final String PLAYLIST_LOAD_ACTION = ACTION_PREFIX + "action.LOAD";
	private static final String PLAYLIST_SAVE_ACTION = ACTION_PREFIX + "action.SAVE";
	private static final String PLAYLIST_EXPAND_ACTION = ACTION_PREFIX + "action.EXPAND";
	/**
	 * Acts at once on the main thread instead of waiting behind queued intents, because
	 * onStartCommand sees it before it is queued.
	 */
	private static final String CANCEL_ACTION = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * Load and save read the filename from this key, and the loaded, not-loaded, saved and error
	 * broadcasts carry it back.
	 */
	private static final String PLAYLIST_FILENAME_EXTRA = "com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME";	
	private static final String STATUS_EXTRA = "com.example.kicauburunglengkap.PlaylistManager.extra.STATUS";
	private static final String PLAYLIST_ID_EXTRA = "com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
	private static final String FILES_RES_ID_EXTRA = "com.example.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
	private static final String TITLES_RES_ID_EXTRA = "com.example.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.example.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; 
	private static final String TRACK_TYPES_RES_ID_EXTRA = "com.example.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Read only by EXPAND; when true, the expanded playlist is saved under the FILENAME extra.
	 */
	private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.example.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Age limit in milliseconds for LOAD. Zero or less turns the check off, and a missing extra
	 * means 24 hours.
	 */
	private static final String MAX_AGE_MILLISSECS_EXTRA = "com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * IntentService needs a public no-argument constructor, and the name passed here is given to
	 * the worker thread.
	 */
	public Audioplayer_1596794422_121307fa4b_PlaylistManager()
	{
		super("Audioplayer_1596794422_121307fa4b_PlaylistManager");
	}
	
	/**
	 * Builds an explicit LOAD intent for this service that carries the filename.
	 */
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Audioplayer_1596794422_121307fa4b_PlaylistManager.PLAYLIST_LOAD_ACTION, null, context, Audioplayer_1596794422_121307fa4b_PlaylistManager.class);
		intent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
		// 0 turns off the age check in loadPlaylist, which only tests age when maxAgeMillisecs >
		// 0.
		intent.putExtra(MAX_AGE_MILLISSECS_EXTRA, 0L); // no age limit specified
		return intent;
	}
	
	/**
	 * Returns the playlist that was read, or null when the load was cancelled, failed, found the
	 * file stale or missing, or threw. The status set on each null path is what the not-loaded
	 * broadcast reports.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Kept in the field rather than a local, so onStartCommand and onDestroy can cancel this
		// load.
		loader = new PlaylistLoader();
		if (loader == null)
			return null;
		try {
			// The time is taken before loading, so a slow load does not count against the
			// playlist's age.
			long currentTimeMillisecs = System.currentTimeMillis();
			loader.load(Audioplayer_1596794422_121307fa4b_PlaylistManager.this, filename);

			// Status stays as the caller set it (LOADING). onHandleIntent checks
			// loader.isCancelled() to tell a cancel apart from a plain failure.
			if (loader.isCancelled() || loader.hasFailed())
				return null;
			
			// Example: a timestamp one hour old gives 3600000, under a 86400000 limit, so the
			// playlist is fresh. A timestamp in the future gives a negative age and is treated as
			// stale.
			long playlistAge = currentTimeMillisecs - loader.timestamp;
			if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) { // if age specified check if playlist is too old
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			// Read only after the age check passes, so a stale file is never turned into a
			// playlist here.
			Playlist p = loader.readPlaylist(Audioplayer_1596794422_121307fa4b_PlaylistManager.this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told before the loaded broadcast goes out in onHandleIntent.
			AudioService.onPlaylistLoaded(p);
			return p;
		}
		catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first; the
			// reverse order would not compile.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}
	
	/**
	 * Reads the persisted status, so callers need no running instance. It gives UNKNOWN when
	 * nothing is stored. A stored string that is not a PlaylistStatus name makes valueOf throw.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(STATUS_TAG))
			status = PlaylistStatus.valueOf(settings.getString(STATUS_TAG, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Lets the activity hand over a playlist for a later SAVE or EXPAND to use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist; 
	}
	
	/**
	 * Writes the playlist through a new PlaylistLoader and reports the outcome as a saved or an
	 * error broadcast. A null playlist, or a null or empty filename, fails at once with
	 * ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null filename is passed on as is, so the error broadcast then carries no filename
		// extra.
		if (playlist == null || filename == null || "".equals(filename)) { 
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		
		// The save branch has already stored SAVING, but a save that follows an expand reaches
		// SAVING only here.
		setStatus(PlaylistStatus.SAVING);
		
		// Replacing the field makes a later CANCEL target this save loader. onDestroy leaves it
		// alone while the status is SAVING, but a CANCEL intent still marks it cancelled.
		loader = new PlaylistLoader(playlist);
		if (loader == null)
			return;
		
		try {
			loader.save(Audioplayer_1596794422_121307fa4b_PlaylistManager.this, filename);
			// SAVED is stored before the broadcast, so a receiver calling getStatus sees it.
			setStatus(PlaylistStatus.SAVED);
			sendPlaylistSavedBroadcast(filename);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}
	
	/**
	 * Sets both the field and the preference. sendErrorBroadcast reads the field, and the static
	 * getters read the preference.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_TAG, status);
	}
	
	/**
	 * Reports a finished save, with the filename it was written to.
	 */
	private void sendPlaylistSavedBroadcast(String filename) {
		Intent broadcast = new Intent();

		broadcast.setAction(PLAYLIST_SAVED_ACTION);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
		
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Stores the enum's name, not its ordinal, so getStatus can parse it back with valueOf.
	 */
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit() writes synchronously on the worker thread, so getStatus sees the new
				// value as soon as this returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends ERROR_ACTION with the current status and whichever of filename and playlist id is
	 * non-null. Load errors pass a filename, and expand errors pass an id.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent broadcast = new Intent();

		broadcast.setAction(ERROR_ACTION);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status as the reason, so setStatus must run before every call.
		broadcast.putExtra(STATUS_EXTRA, status.name());
		
		if (filename != null)
			broadcast.putExtra(Audioplayer_1596794422_121307fa4b_PlaylistManager.PLAYLIST_FILENAME_EXTRA, filename);
		if (playlistId != null)
			broadcast.putExtra(Audioplayer_1596794422_121307fa4b_PlaylistManager.PLAYLIST_ID_EXTRA, playlistId);
		
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Returns the static playlist shared by all instances; it is null until one is stored.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Based on the stored status, so it reflects the last status written, not whether an instance
	 * is alive.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);	
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Both helpers count EXPANDING as busy, because an expand can end in a save.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);	
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		String action = intent.getAction();

		if (PLAYLIST_LOAD_ACTION.equals(action)) {
			// LOADING is stored before the filename check, so even a rejected request passes
			// through it.
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
			// The 86400000 ms (24 h) default applies only when the extra is absent. newLoadIntent
			// always sends 0.
			long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISSECS_EXTRA, 86400000L);

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(filename, null);
				return;
			} 

			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

			// Checked after loading, because CANCEL sets these flags from the main thread while
			// the load is running.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) { 
				// if user pressed cancel while playlist load in progress...
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendErrorBroadcast(filename, null); // send cancelled as error
				return;
			}

			// A loader that simply failed leaves the status at LOADING, so that is the value this
			// broadcast carries in that case.
			if (playlist == null) {
				{
					Intent broadcast = new Intent();
					broadcast.setAction(PLAYLIST_NOT_LOADED_ACTION);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why nothing was loaded, for example NOT_FOUND,
					// STALE or ERROR_LOADING.
					broadcast.putExtra(STATUS_EXTRA, status.name());
					broadcast.putExtra(PLAYLIST_FILENAME_EXTRA, filename);

					broadcastManager.sendBroadcast(broadcast);
				}
				return;
			}

			if (playlist != null) {
				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(PLAYLIST_LOADED_ACTION);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast, so receivers calling getCurrentPlaylist() get this
					// playlist.
					currentPlaylist = playlist;
					broadcast.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
					broadcast.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

					broadcastManager.sendBroadcast(broadcast);
				}
			}
		}
		else if (PLAYLIST_EXPAND_ACTION.equals(action)) {
			// Stored first, so a missing current playlist still moves on to ERROR_EXPANDING below.
			setStatus(PlaylistStatus.EXPANDING);

			// This local shadows the static field of the same name.
			Playlist currentPlaylist = Audioplayer_1596794422_121307fa4b_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null) {
				// Captured before expanding, so later error broadcasts name the source playlist's
				// id.
				String playlistId = currentPlaylist.id;
				// All four ids must name string arrays. With the 0 default, getStringArray throws
				// Resources.NotFoundException.
				int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
				int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
				int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
				int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
				String saveFilename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
				// A null filename gets past the "" test. savePlaylist then rejects it and sets
				// ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);

				Resources resources = null;
				String[] files = null, titles = null, descriptions = null, trackTypes = null;

				Playlist playlist = null;
				// Checked before resources are touched, so a cancel that arrived during an earlier
				// intent stops this one at once.
				if (cancelled) { // if user pressed cancel while playlist load in progress...
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, currentPlaylist.id); // send cancelled as error
					return;
				}
				else if (currentPlaylist != null) {
					// The application's resources supply the four arrays that expand combines.
					resources = getResources();
					if (resources != null) {
						// Kept in the field so a CANCEL or onDestroy during expand() can call
						// cancel() on it. Its id and name come from the current playlist.
						expander = new PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
						if (expander != null) {
							files = resources.getStringArray(filesResId);
							titles = resources.getStringArray(titlesResId);
							descriptions = resources.getStringArray(descriptionsResId);
							trackTypes = resources.getStringArray(trackTypesResId);
							expander.title = currentPlaylist.title;
							expander.author = currentPlaylist.author;
							expander.description = currentPlaylist.description;
							// build() on the result of expand() gives the new playlist, and a null
							// result leads to ERROR_EXPANDING below.
							playlist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				if (expander != null && expander.isCancelled()) { // if user pressed cancel while playlist load in progress...
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlistId); // send cancelled as error
					return;
				}

				if (playlist != null) {
					// AudioService hears about the expanded playlist before any broadcast goes
					// out.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
					return;
				}

				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(PLAYLIST_EXPANDED_ACTION);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded playlist replaces the static one before the broadcast, so
					// receivers read the new playlist.
					Audioplayer_1596794422_121307fa4b_PlaylistManager.currentPlaylist = playlist;
					broadcast.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

					broadcastManager.sendBroadcast(broadcast);
				}

				// Saving runs only after the expanded broadcast, so status moves from EXPANDED to
				// SAVING and then to SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					// Passes the local playlist, which by now is also the object held in the
					// static field.
					savePlaylist(playlist, saveFilename);
				}
			}
			else {
				// Without a current playlist there is no id, so the error broadcast carries
				// neither extra.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				return;
			}
		}
		else if (PLAYLIST_SAVE_ACTION.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
			// Saves the static playlist. If nothing has been loaded it is null, and the result is
			// ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);

		}
		else if (CANCEL_ACTION.equals(action)) {
			// cancelling is handled in onStartCommand()
		}
	}

	@Override
	public void onCreate() {
		// The broadcast manager is obtained once per instance, before any intent is handled.
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Runs on the main thread when the service stops. It cancels an unfinished load or expand
	 * through their state, so the running step sees the cancel when it returns.
	 */
	@Override
	public void onDestroy() {		
		// a save in progress is not cancelled
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
		// Only an expander still running or pending is cancelled.
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		// super.onDestroy() stops the worker's looper, so this instance handles no further queued
		// intents.
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if (CANCEL_ACTION.equals(action)) {
				// Stays true for the rest of this instance's life, because it is only ever set
				// here.
				cancelled = true;
				// Cancels whatever loader exists, even one that is saving, which onDestroy would
				// leave running.
				if (loader != null)
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();

				stopSelf(); // this will trigger onDestroy(); and then the service will terminate
			}
		}
		// The CANCEL intent is still queued, and onHandleIntent then treats it as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
