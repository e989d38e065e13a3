/*
 * Runs playlist jobs one at a time on an IntentService worker thread: it loads a playlist file,
 * fills the current playlist from string-array resources ("expanding" it), and saves it to a named
 * file. onHandleIntent picks the job from the intent action. setStatus records progress in a
 * volatile field and in private shared preferences, so static helpers such as isLoading can read
 * it from other components. Results go out as local broadcasts carrying the status name, the file
 * name and the playlist id. A static currentPlaylist links the jobs: load and expand set it, and
 * expand and save read it.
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

public class Audioplayer_1596794581_3f96fe8147_PlaylistManager extends IntentService {
	/**
	 * Action strings choose the branch in onHandleIntent; CANCEL is acted on earlier, in
	 * onStartCommand.
	 */
	private static final String ACTION_LOAD = "com.example.kicauburunglengkap.Audioplayer_1596794581_3f96fe8147.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.example.kicauburunglengkap.Audioplayer_1596794581_3f96fe8147.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.example.kicauburunglengkap.Audioplayer_1596794581_3f96fe8147.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.example.kicauburunglengkap.Audioplayer_1596794581_3f96fe8147.PlaylistManager.action.CANCEL";

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this app process get them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.example.kicauburunglengkap.Audioplayer_1596794581_3f96fe8147.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.kicauburunglengkap.Audioplayer_1596794581_3f96fe8147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.example.kicauburunglengkap.Audioplayer_1596794581_3f96fe8147.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.kicauburunglengkap.Audioplayer_1596794581_3f96fe8147.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.example.kicauburunglengkap.Audioplayer_1596794581_3f96fe8147.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.example.kicauburunglengkap.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Shared-preferences key under which writeStatus stores the status name; readStatus parses it
	 * back with valueOf.
	 */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader fileStore;
	/**
	 * Only ever set to true, so once it is set every later load or expand on this instance reports
	 * a cancelled status.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so the playlist outlives a single service instance; set by broadcastLoaded,
	 * broadcastExpanded and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1596794581_3f96fe8147_PlaylistManager() {
		super("Audioplayer_1596794581_3f96fe8147_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast helper uses this manager, so they depend on onCreate having run.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While saving, fileStore holds the save in progress (savePlaylist replaces it), so it is
		// not marked cancelled; otherwise a pending or running load is.
		if(status != PlaylistStatus.SAVING)
		{
			if(fileStore != null && (fileStore.isRunning() || fileStore.isPending()))
			{
				fileStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Resources res;
			String[] fileAr;
			String[] titleAr;
			String[] descriptionAr;
			String[] trackTypeAr;
			Playlist pl = null;
			int filesId;
			int titlesId;
			int descriptionsId;
			int trackTypesId;
			String filename;
			String id;
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first, so isLoading answers true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing max age defaults to one day; createLoadIntent passes 0, which
				// loadPlaylist treats as no age limit.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if(filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				pl = loadPlaylist(filename, maxAge);
				// The result is reported only if neither the service, the loader nor a leftover
				// expander was cancelled meanwhile; otherwise the playlist is dropped and
				// CANCELLED_LOADING is broadcast.
				if(!cancelled && (fileStore == null || !fileStore.isCancelled()) && (expander == null || !expander.isCancelled()))
				{
					if(pl != null)
					{
						broadcastLoaded(filename, pl);
					}
					else
					{
						// A null playlist here means loadPlaylist set STALE, NOT_FOUND or
						// ERROR_LOADING, or the loader failed and the status is still LOADING; the
						// broadcast carries that status name.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the shared current playlist, so a load or setCurrentPlaylist
				// must come first.
				pl = currentPlaylist;
				if(pl == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				id = pl.id;
				filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// Only an empty file name turns saving off; a null name still reads the flag, and
				// savePlaylist then reports ERROR_SAVING.
				if(!"".equals(filename))
				{
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				if(cancelled)
				{
					pl = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				}
				else if (pl != null
						&& (res = getResources()) != null
						&& (expander = new Playlist.PlaylistExpander(pl
						.id, pl.name)) != null) {
					// Fill the playlist from the resource arrays, using the
					// playlist's own values as defaults.
					fileAr = res.getStringArray(filesId);
					titleAr = res.getStringArray(titlesId);
					descriptionAr = res.getStringArray(descriptionsId);
					trackTypeAr = res.getStringArray(trackTypesId);
					// Genre and album are copied from the current playlist onto the new expander
					// before expand runs.
					expander.genre = pl.genre;
					expander.album = pl.album;
					pl = expander.expand(fileAr, titleAr, descriptionAr,
							trackTypeAr).build();
				}
				else
				{
					pl = null;
				}

				// onStartCommand can cancel the expander from the main thread while expand runs
				// here; this check after expanding throws away that result.
				if(expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				}

				if(pl != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist. broadcastExpanded stores it as current.
					AudioService.onPlaylistExpanded(pl);
					broadcastExpanded(pl);
					// Saves the expanded playlist, which broadcastExpanded has just made current.
					if(saveAfterExpanding)
					{
						savePlaylist(pl, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Save always writes the current playlist; if none is set, savePlaylist reports
				// ERROR_SAVING.
				pl = currentPlaylist;
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(pl, filename);
			} else if(ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String action = intent.getAction ();
			// Cancel is handled here because onStartCommand runs at once on the main thread, while
			// onHandleIntent would only reach it after the queued jobs. super.onStartCommand still
			// queues the intent, and onHandleIntent ignores it.
			if(ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if(fileStore != null)
				{
					fileStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null)
				{
					expander.cancel();
				}
				stopSelf ();
			}
		}
		return super.onStartCommand (intent, flags, startId);
	}

	/**
	 * Sets max age 0, so the file loads whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String file)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596794581_3f96fe8147_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, file);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Creates a new loader and stores it in fileStore so a cancel can reach it. It loads the file,
	 * checks the file's age against maxAge, then reads the playlist. It returns null when the file
	 * is stale, missing, failed, cancelled or throws an IOException.
	 */
	private Playlist loadPlaylist(
			String filename,
			long maxAge)
	{
		Playlist pl = null;
		fileStore = new Playlist.PlaylistLoader();
		long age = 0;
		if (fileStore != null)
		{
			try {
				long currentTime = System.currentTimeMillis();
				fileStore.load(this, filename);
				if(!fileStore.isCancelled() && !fileStore.hasFailed())
				{
					age = fileStore.timestamp;
					age = currentTime - age;
					// Example: maxAge 86,400,000 (one day) and a timestamp 90,000,000 ms before
					// now give age 90,000,000 > maxAge, so STALE and null. A negative age means a
					// timestamp in the future.
					if(maxAge > 0 && (age < 0 || age > maxAge))
					{
						// not loading the playlist file because it's either too old or so far in the future that
						// something must be wrong
						setStatus(PlaylistStatus.STALE);
						return pl;
					}
					pl = fileStore.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService hears of the playlist before onHandleIntent broadcasts it.
					AudioService.onPlaylistLoaded(pl);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}

	private void savePlaylist(final Playlist pl, final String filename)
	{
		if(pl == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// fileStore now holds the save loader, which is why onDestroy leaves it alone while the
		// status is SAVING.
		fileStore = new Playlist.PlaylistLoader(pl);
		try {
			if(fileStore == null)
			{
				return;
			}
			fileStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		// Returns UNKNOWN when nothing is stored yet; values stored here come from status.name()
		// in writeStatus.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = ctx.getSharedPreferences(getSharedPrefName(), Context.MODE_PRIVATE);
		if(pref != null && pref.contains(PREF_STATUS))
		{
			status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void setStatus(PlaylistStatus status)
	{
		// Updates both copies: the field is used by broadcasts from this instance, and the
		// preference by static readers in other components.
		this.status = status;
		writeStatus(PREF_STATUS, status);
	}

	private void writeStatus(String key, PlaylistStatus status)
	{
		SharedPreferences pref = getSharedPreferences(getSharedPrefName(), Context.MODE_PRIVATE);
		if(pref != null)
		{
			SharedPreferences.Editor e = pref.edit();
			if(e != null)
			{
				e.putString(key, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				e.commit();
			}
		}
	}

	private void broadcastLoaded(String filename, Playlist pl)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Made current before sending, so receivers that call getCurrentPlaylist get this
		// playlist.
		currentPlaylist = pl;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist pl)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = pl;
		intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String id)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status field, so callers call setStatus before broadcastError; every caller in
		// onHandleIntent and savePlaylist does.
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(id != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcastManager.sendBroadcast(intent);
	}

	public static String getActionPrefix()
	{
		// The prefix is the shared-preferences name followed by a dot.
		return getSharedPrefName() + '.';
	}

	private static String getSharedPrefName()
	{
		return "com.example.kicauburunglengkap.Audioplayer_1596794581_3f96fe8147.PlaylistManager";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctx)
	{
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper ctx)
	{
		PlaylistStatus status;
		status = readStatus(ctx);
		// Also true while expanding, like isSaving below.
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper ctx)
	{
		PlaylistStatus status;
		status = readStatus(ctx);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Lets other components provide the playlist that a later expand or save will use.
	 */
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
}
