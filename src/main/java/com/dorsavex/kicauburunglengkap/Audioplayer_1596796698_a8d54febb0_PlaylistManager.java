/*
 * Runs load, expand and save requests one at a time on the IntentService worker thread, while
 * cancel requests are caught earlier in onStartCommand on the calling thread. The loaded or
 * expanded playlist is held in a static field that other classes read through
 * getCurrentPlaylist(). Each step writes its status to a private preferences file, so the static
 * isLoadingOrExpanding-style helpers can read it from anywhere. A request handler sets its status
 * before it broadcasts, so each result broadcast can carry the matching status name.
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

public class Audioplayer_1596796698_a8d54febb0_PlaylistManager extends IntentService
{
	/*
		PlaylistManager loads, expands and saves playlists in the background.
		The current status is kept in the shared preferences, and the outcome of
		each action is sent as a local broadcast.
	*/
	private LocalBroadcastManager broadcaster;

	/*
	Action for loading a playlist from the file named in EXTRA_FILENAME.
	*/
	private static final String ACTION_LOAD =
		"com.example.kicauburunglengkap.Audioplayer_1596796698_a8d54febb0.PlaylistManager." +
		"action.LOAD";
	/*
	Action for expanding the current playlist object.
	*/
	private static final String ACTION_EXPAND =
		"com.example.kicauburunglengkap.Audioplayer_1596796698_a8d54febb0.PlaylistManager." +
		"action.EXPAND";
	/*
	Action for saving the current playlist object into the file named in
	EXTRA_FILENAME.
	*/
	private static final String ACTION_SAVE =
		"com.example.kicauburunglengkap.Audioplayer_1596796698_a8d54febb0.PlaylistManager." +
		"action.SAVE";
	/**
	 * Never queued for work: onStartCommand acts on this action before the intent reaches
	 * onHandleIntent.
	 */
	private static final String ACTION_CANCEL =
		"com.example.kicauburunglengkap.Audioplayer_1596796698_a8d54febb0.PlaylistManager." +
		"action.CANCEL";

	/**
	 * Prefix for every intent extra key; unlike the action names it has no class token in it.
	 */
	private static final String extra =
		"com.example.kicauburunglengkap.PlaylistManager." +
			"extra.";

	public static String getPrefix()
	{
		return "com.example.kicauburunglengkap.Audioplayer_1596796698_a8d54febb0.PlaylistManager.";
	}

	private static final String EXTRA_FILENAME = extra + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS =
		extra + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = extra + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = extra + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
		extra + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
		extra + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
		extra + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = extra + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = extra + "PLAYLIST_ID";

	/*
	Broadcast manager intent actions
	*/
	private static final String BROADCAST_PREFIX =
		"com.example.kicauburunglengkap.Audioplayer_1596796698_a8d54febb0.PlaylistManager." +
			"broadcast.";
	private static final String ACTION_PLAYLIST_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED =
		BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED =
		BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes these fields on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistFile = null;
	private volatile Playlist.PlaylistExpander expander = null;
	/**
	 * Once set, it stays true for the rest of this service instance, so loads or expansions still
	 * queued behind the cancel report themselves as cancelled.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Static, so it outlives a single service instance and is shared with AudioService callers for
	 * as long as the process lives.
	 */
	private static Playlist currentPlaylist = null;

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/*
	Used to create the intent instance to use for making this service load the
	playlist file indicated by "filename".
	*/
	static Intent createLoadIntent(Context packageContext, String filename)
	{
		// The explicit component makes the request go to this service, and onHandleIntent matches
		// on the action.
		Intent load = new Intent(ACTION_LOAD, null, packageContext,
			Audioplayer_1596796698_a8d54febb0_PlaylistManager.class);
		load.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, because that check needs
		// maxAgeMillisecs > 0. The one-day default in onHandleIntent only applies when this extra
		// is absent.
		load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return load;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus currentStatus = getStatus(context);
		boolean isIt = currentStatus == PlaylistStatus.LOADING ||
			currentStatus == PlaylistStatus.EXPANDING;
		return isIt;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus currentStatus = getStatus(context);
		boolean isIt = currentStatus == PlaylistStatus.EXPANDING;
		return isIt;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus currentStatus = getStatus(context);
		boolean isIt = currentStatus == PlaylistStatus.SAVING ||
			currentStatus == PlaylistStatus.EXPANDING;
		return isIt;
	}

	/**
	 * Reads the same preferences file and key that saveStatus writes, returning UNKNOWN when no
	 * status has been saved yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(
			"com.example.kicauburunglengkap.Audioplayer_1596796698_a8d54febb0.PlaylistManager",
			Context.MODE_PRIVATE);
		if
		(
			settings != null && settings.contains("STATUS")
		)
		{
			String statusStr = settings.getString("STATUS",
				PlaylistStatus.UNKNOWN.name());
			// The stored text is always an enum name written by saveStatus, so valueOf maps it
			// back to the constant.
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}

	public Audioplayer_1596796698_a8d54febb0_PlaylistManager()
	{
		// The string names the worker thread that runs onHandleIntent.
		super("Audioplayer_1596796698_a8d54febb0_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Created here because every handler and broadcast helper sends through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader that is saving is left running so a write in progress is not interrupted. Any
		// other pending or running load, and any active expansion, is marked cancelled.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the default is 1000 * 60 * 60 * 24 = 86,400,000 ms,
				// i.e. one day.
				long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				Playlist playlist = null;
				// A null or empty filename fails before any loader is created, so the error
				// broadcast carries no playlist id.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// The cancel flag or a cancelled loader wins over the result, even when
					// loadPlaylist returned a playlist.
					if
					(
						cancelled == true ||
						(
							(playlistFile != null && playlistFile.isCancelled() == true) ||
							(expander != null && expander.isCancelled() == true)
						)
					)
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						// Null here means loadPlaylist left the status as STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the loader failed. The broadcast passes
						// that status on.
						if (playlist == null)
						{
							Intent notLoaded = new Intent();
							notLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
							notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							notLoaded.putExtra(EXTRA_STATUS, status.name());
							notLoaded.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(notLoaded);
						}
						else
						{
							Intent loaded = new Intent();
							loaded.setAction(ACTION_PLAYLIST_LOADED);
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending, so a receiver that calls getCurrentPlaylist()
							// gets the playlist named in the broadcast.
							setCurrentPlaylist(playlist);
							loaded.putExtra(EXTRA_FILENAME, filename);
							loaded.putExtra(EXTRA_PLAYLIST_ID,
								playlist.id);
							broadcaster.sendBroadcast(loaded);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();

				String playlistId = null;
				if (playlist != null)
				{
					playlistId = playlist.id;

					// All four ids default to 0 when the extra is missing; they are passed
					// unchanged to getStringArray.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename passes the empty-string test. With the save flag set,
					// savePlaylist then rejects it and reports ERROR_SAVING after the expansion
					// succeeds.
					if
					(
						!"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ==
							true
					)
						saveAfterExpanding = true;
					Playlist newPlaylist = null;
					// Checked before any resource is read, so a cancel that arrived earlier skips
					// the expansion entirely.
					if (cancelled == true)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					else
					{
						if (playlist != null)
						{
							Resources resources = getResources();
							if (resources != null)
							{
								// The expander starts from the id and name only. The text fields
								// are copied next, before expand().
								this.expander = new Playlist.PlaylistExpander(
									playlist.id, playlist.name
								);
								if (expander != null)
								{
									// The four arrays come from the caller's resource ids and are
									// given to expand() in this order: files, titles,
									// descriptions, types.
									String[] optionFiles =
										resources.getStringArray(filesResId);
									String[] optionTitles =
										resources.getStringArray(titlesResId);
									String[] optionDescriptions =
										resources.getStringArray(descriptionsResId);
									String[] optionTypes =
										resources.getStringArray(typesResId);

									this.expander.title = playlist.title;
									this.expander.author = playlist.author;
									this.expander.description = playlist.description;

									newPlaylist = expander
										.expand(optionFiles, optionTitles, optionDescriptions,
											optionTypes
										).build();
								}
							}
						}
					}
					// A request cancelled during expansion still reaches these checks.
					if (expander != null && expander.isCancelled() == true)
					{
						// Cancellation takes priority, so any playlist expand() returned is
						// dropped rather than published.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (newPlaylist != null)
					{
						// AudioService is told first, and only then is the new playlist stored as
						// current and broadcast.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(newPlaylist);
						if (newPlaylist != null)
						{
							Intent expanded = new Intent();
							expanded.setAction(ACTION_PLAYLIST_EXPANDED);
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(newPlaylist);
							expanded.putExtra(EXTRA_PLAYLIST_ID,
								newPlaylist.id);
							broadcaster.sendBroadcast(expanded);
						}

						// Saving reuses the same path as ACTION_SAVE, so the status moves on from
						// EXPANDED to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding == true)
							savePlaylist(newPlaylist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// There was no current playlist to expand, so playlistId is still null and the
					// error carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves whatever is current at the time this request is handled, which may be a
				// playlist from a later load or expansion.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist = getCurrentPlaylist();
				savePlaylist(playlist, filename);
			}
			/*
			Action.CANCEL will be handled by onStartCommand further below (that method
			will receive the intent).
			*/
		}
	}

	/*
	Cancel requests are handled here, so that they take effect at once instead
	of waiting in the queue of onHandleIntent().
	*/
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before the intent is queued, so a cancel can reach a loader or
		// expander that the worker thread is still running.
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;

				if (playlistFile != null)
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

				if (expander != null)
					expander.cancel();

				// Stopping triggers onDestroy, which cancels any remaining loader or expander
				// work.
				stopSelf();
			}
		}
		// The cancel intent is still queued by super, but onHandleIntent has no branch for it and
		// ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename, final long maxAgeMillisecs)
	{
		Playlist playlist = null;
		// Kept in a field so onStartCommand and onDestroy can cancel it while load() runs.
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null)
		{
			try
			{
				// The time is taken before load(), so a slow read does not make the file look
				// older.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// load() may end cancelled or failed without throwing. In that case nothing is
				// read and null is returned.
				boolean stopped = (playlistFile.isCancelled() || playlistFile.hasFailed());
				if (stopped == false)
				{
					long diff = now - playlistFile.timestamp;
					// Example: max age 86,400,000 and a file saved two days ago gives diff
					// 172,800,000, which is too old, so the status becomes STALE. A timestamp in
					// the future gives a negative diff and is also STALE.
					boolean okDate = !(maxAgeMillisecs > 0 && (diff < 0 || diff > maxAgeMillisecs))
					;
					if (okDate == true)
					{
						// The playlist is only read after the age check passes, and AudioService
						// sees it before the caller broadcasts it.
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				// A missing file is caught in the block above as NOT_FOUND; only other I/O errors
				// end up here.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// Covers ACTION_SAVE with no current playlist as well as the empty-filename case from
		// expansion.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			// The save loader replaces the field, and onDestroy checks for SAVING so it does not
			// cancel this loader.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile != null)
			{
				try
				{
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Updates the in-memory copy used by broadcasts and the persisted copy read by getStatus.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void saveStatus(String id, PlaylistStatus status)
	{
		SharedPreferences settings = getSharedPreferences(
			"com.example.kicauburunglengkap.Audioplayer_1596796698_a8d54febb0.PlaylistManager",
			Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(id, status.name());
				// commit() writes synchronously, so a getStatus call made right after this returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent saved = new Intent();
		saved.setAction(ACTION_PLAYLIST_SAVED);
		saved.addCategory(Intent.CATEGORY_DEFAULT);
		saved.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(saved);
	}

	/**
	 * Sends whatever status was set last, so each caller sets the error or cancel status before
	 * calling this.
	 */
	private void broadcastError(String filename, String
		playlistId)
	{
		Intent error = new Intent();
		error.setAction(ACTION_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			error.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			error.putExtra(EXTRA_PLAYLIST_ID,
				playlistId);
		broadcaster.sendBroadcast(error);
	}
}
