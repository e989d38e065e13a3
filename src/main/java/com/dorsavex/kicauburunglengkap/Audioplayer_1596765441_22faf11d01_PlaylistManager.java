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
 * Service that loads, expands and saves playlists one intent at a time on its worker thread.
 * ACTION_CANCEL is the exception, because onStartCommand handles it as soon as it arrives.
 */
public class Audioplayer_1596765441_22faf11d01_PlaylistManager extends IntentService {
	/**
	 * This field is static, so it outlives any one service instance. It is replaced only after a
	 * successful load or expansion, and is read by save and expand.
	 */
	static private Playlist currentPlaylist;

	/**
	 * Action for {@link Intent}s sent to this service to load a playlist
	 * from file.
	 */
	final static public String ACTION_LOADPLAYLIST =
			Audioplayer_1596765441_22faf11d01.class.getPackage().getName() + ".Audioplayer_1596765441_22faf11d01.PlaylistManager.action.LOAD";
	
	/**
	 * Action for {@link Intent}s sent to this service to expand a playlist
	 * loaded previously.
	 */
	final static public String ACTION_EXPANDPLAYLIST =
			Audioplayer_1596765441_22faf11d01.class.getPackage().getName() + ".Audioplayer_1596765441_22faf11d01.PlaylistManager.action.EXPAND";

	/**
	 * Action for {@link Intent}s sent to this service to save a playlist
	 * to file.
	 */
	final static public String ACTION_SAVEPLAYLIST =
			Audioplayer_1596765441_22faf11d01.class.getPackage().getName() + ".Audioplayer_1596765441_22faf11d01.PlaylistManager.action.SAVE";
	
	/**
	 * Action for {@link Intent}s sent to this service to cancel any of the
	 * long running operations of this service (loading, expanding).
	 */
	final static public String ACTION_CANCEL =
			Audioplayer_1596765441_22faf11d01.class.getPackage().getName() + ".Audioplayer_1596765441_22faf11d01.PlaylistManager.action.CANCEL";
	
	/**
	 * Broadcast action for intents sent by this service to indicate that
	 * a playlist has been successfully loaded and is ready to be accessed by
	 * components able to receive broadcasts, so that they can perform any action
	 * that needs the playlist.
	 */
	final static public String BROADCAST_PLAYLISTLOADED =
			Audioplayer_1596765441_22faf11d01.class.getPackage().getName() + ".Audioplayer_1596765441_22faf11d01.PlaylistManager.broadcast.PLAYLIST_LOADED";
			
	/**
	 * Broadcast action for intents sent by this service to indicate that
	 * a playlist has been successfully expanded and is ready to be accessed by
	 * components able to receive broadcasts.
	 */
	final static public String BROADCAST_PLAYLISTEXPANDED =
			Audioplayer_1596765441_22faf11d01.class.getPackage().getName() + ".Audioplayer_1596765441_22faf11d01.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Broadcast action for intents sent by this service to indicate that
	 * a playlist has been successfully saved to file.
	 */
	final static public String BROADCAST_PLAYLISTSAVED =
			Audioplayer_1596765441_22faf11d01.class.getPackage().getName() + ".Audioplayer_1596765441_22faf11d01.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Broadcast action for intents sent by this service to indicate that
	 * a playlist has not been successfully loaded from file, for example
	 * because the file does not exist or it is stale.
	 */
	final static public String BROADCAST_NOTLOADED =
			Audioplayer_1596765441_22faf11d01.class.getPackage().getName() + ".Audioplayer_1596765441_22faf11d01.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * Broadcast action for intents sent by this service to indicate that an
	 * irrecoverable error occurred during either loading, expanding or
	 * saving a playlist.
	 */
	final static public String BROADCAST_ERROR =
			Audioplayer_1596765441_22faf11d01.class.getPackage().getName() + ".Audioplayer_1596765441_22faf11d01.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Intent key for the name of the current process status
	 */
	final static public String EXTRA_STATUS = "com.example.kicauburunglengkap.PlaylistManager.extra.STATUS";
	
	/**
	 * Intent key for the filename String holding the name of the file
	 * from which the Playlist should be loaded/saved
	 */
	final static public String EXTRA_FILENAME = "com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME";
	
	/**
	 * Intent key holding a String with the id of the playlist
	 */
	final static public String EXTRA_PLAYLISTID = "com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Intent key for a Long holding the maximum age in milliseconds that a
	 * file can have for the playlist to be considered valid
	 */
	final static public String EXTRA_MAXAGE_MILLISECS = "com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Intent key for the integer id of a string array resource holding the
	 * filenames of the audio tracks
	 */
	final static public String EXTRA_FILESRESID = "com.example.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID";
	
	/**
	 * Intent key for the integer id of a string array resource holding the
	 * titles of the tracks
	 */
	final static public String EXTRA_TITLESRESID = "com.example.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * Intent key for the integer id of a string array resource holding the
	 * descriptions of the tracks
	 */
	final static public String EXTRA_DESCRIPTIONSRESID = "com.example.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * Intent key for the integer id of a string array resource holding the
	 * track type of the audio tracks
	 */
	final static public String EXTRA_TRACKTYPERESID = "com.example.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Intent key for a Boolean flag indicating whether the Playlist should be
	 * saved on file after it's been expanded 
	 */
	final static public String EXTRA_SAVEAFTEREXPAND = "com.example.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Name of the preferences file for this service
	 */
	final static public String PREFS =
			Audioplayer_1596765441_22faf11d01.class.getPackage().getName() + ".Audioplayer_1596765441_22faf11d01.PlaylistManager";

	/**
	 * Preference key for saving the status of this loading/saving playlists
	 */
	final static public String STATUS = "STATUS";
	
	/**
	 * Loading status of this service instance
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Instance of the LocalBroadcastManager for this service
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Instance of the {@link Playlist.PlaylistLoader}
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * Instance of the {@link Playlist.PlaylistExpander}
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Flag True if the current loading or expansion operation has been canceled 
	 */
	private volatile boolean cancelled;
	
	/**
	 * Default constructor
	 */
	public Audioplayer_1596765441_22faf11d01_PlaylistManager() {
		// The name is used for the IntentService worker thread. Queued intents run on that thread
		// in arrival order.
		super("Audioplayer_1596765441_22faf11d01_PlaylistManager");
	}
	
	/**
	 * Creates the intent to load the playlist
	 * 
	 * @param ctx
	 * 				the context to use to build the intent
	 * @param filename
	 * 				filename of the playlist file
	 * @return
	 * 				the intent
	 */
	static Intent createLoadIntent(Context ctx, final String filename) {
		Intent loadIntent = new Intent(ACTION_LOADPLAYLIST, null,
				ctx, Audioplayer_1596765441_22faf11d01_PlaylistManager.class);		
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
		// onHandleIntent falls back to 86400000 ms (24 h).
		loadIntent.putExtra(EXTRA_MAXAGE_MILLISECS, 0L);
		return loadIntent; 
	}

	/**
	 * Loads the playlist from the given filename.
	 * 
	 * @param filename
	 * 				the path of the file to read  
	 * @param maxage
	 * 				the maximum age in milliseconds allowed for a file
	 * @return
	 * 				the loaded {@link Playlist}, or null if the file does not
	 * 				exist, is stale or it is not readable for some reason.
	 */
	private Playlist loadPlaylist(final String filename, final long maxage) {
		// Stays null when the file is missing, stale or unreadable, or when the loader failed or
		// was cancelled.
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Age is measured from when this load began, not from when it finished. For
				// example, start 1,000,000 and timestamp 400,000 give an age of 600,000, which
				// passes a max age of 86,400,000.
				long start = System.currentTimeMillis();  
				loader.load(this, filename);
				// If the loader was cancelled or failed without throwing, the status stays
				// whatever the caller set, LOADING in onHandleIntent.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// check that the file is not stale
					long age = start - loader.timestamp;
					// A timestamp later than start makes the age negative, which is rejected
					// unless maxage <= 0.
					if ((maxage <= 0) || (age >= 0 && age <= maxage)) {
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service hears about the playlist before any broadcast is sent.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// file is stale
						setStatus(PlaylistStatus.STALE);
					}
				} 
			} catch (FileNotFoundException ex) {
				// This catch must come before IOException. FileNotFoundException is a subclass, so
				// reversing the order would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the status of the playlist service from preferences
	 * 
	 * @param ctx
	 * 				the context
	 * @return
	 * 				the playlist loader status
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		SharedPreferences prefs = null;
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// The static queries read the persisted status, not the instance field, so they work
		// without a service instance.
		prefs = ctx.getSharedPreferences(Audioplayer_1596765441_22faf11d01_PlaylistManager.PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			String status = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()); 
			// The stored string must be the name of a PlaylistStatus constant, otherwise valueOf
			// throws. Renaming a constant breaks values written under the old name.
			result = PlaylistStatus.valueOf(status);
		}
		return result;
	}
	
	/**
	 * Prefix used by the actions and broadcasts of this service
	 * 
	 * @return
	 * 			the prefix to use
	 */
	static public String getPrefix() {
		// Matches the prefix of the ACTION_ and BROADCAST_ constants. The EXTRA_ keys use a
		// different literal prefix.
		return Audioplayer_1596765441_22faf11d01.class.getPackage().getName() + ".Audioplayer_1596765441_22faf11d01.PlaylistManager.";
	}
	
	/**
	 * Sets the current playlist
	 */
	static void setCurrentPlaylist(final Playlist plst) {
		currentPlaylist = plst;
	}
	
	/**
	 * Saves a playlist on file.
	 * 
	 * @param plst
	 * 			playlist to write on file
	 * @param filename
	 * 			name of the file
	 */
	private void savePlaylist(final Playlist plst, final String filename) {
		// A null playlist, or a null or empty filename, goes straight to ERROR_SAVING and an error
		// broadcast.
		if ((plst != null) && (filename != null) && !("".equals(filename))) {
			
			// save the playlist
			setStatus(PlaylistStatus.SAVING);
			// This replaces the loader field. onDestroy leaves the loader alone while the status
			// is SAVING, so a save is not cancelled.
			loader = new Playlist.PlaylistLoader(plst);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				broadcastSaved(filename);
				// Returning here keeps a successful save from reaching the error path below.
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		// Reached on invalid arguments or on an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Sets status to the process
	 * 
	 * @param newstatus
	 * 				the new status to set (it is also written to the
	 * 				preferences of this service)
	 */
	private void setStatus(final PlaylistStatus newstatus) {
		// The field is set first because broadcastError puts status.name() into its intent.
		status = newstatus;
		
		// save the status
		saveStatus(STATUS, newstatus);
	}
	
	/**
	 * Saves the current status of this service, using a status
	 * code
	 * 
	 * @param key
	 * 			preferences key holding the status code
	 * @param val
	 * 			value to write
	 */
	private void saveStatus(final String key, final PlaylistStatus val) {
		SharedPreferences prefs = null;
		prefs = this.getSharedPreferences(Audioplayer_1596765441_22faf11d01_PlaylistManager.PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edtr = prefs.edit();
			if (edtr != null) {
				edtr.putString(key, val.name());
				// commit writes synchronously, so readStatus called afterwards on any thread sees
				// the new value.
				edtr.commit();
			}
		}
	}

	/**
	 * Returns the Playlist loaded by this service.
	 * 
	 * @return
	 * 			the loaded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Broadcasts an intent to notify that a playlist has been
	 * successfully saved.
	 */
	private void broadcastSaved(final String filename) {
		Intent msgintent = new Intent();
		msgintent.setAction(BROADCAST_PLAYLISTSAVED);
		msgintent.addCategory(Intent.CATEGORY_DEFAULT);
		msgintent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(msgintent);
	}
	
	/**
	 * Broadcasts an intent to notify that a playlist is not currently loaded
	 * and the loading, saving or expanding processes have encountered an error.
	 * Useful information about why the process failed should be in the status
	 * code returned in the intent. The filename is sent in the intent (usable
	 * for errors loading or saving).
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent msgintent = new Intent();
		msgintent.setAction(BROADCAST_ERROR);
		msgintent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is the only reason given to receivers, so callers must setStatus before
		// calling this.
		msgintent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			msgintent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			msgintent.putExtra(EXTRA_PLAYLISTID, playlistId);
		broadcastManager.sendBroadcast(msgintent);
	}
	
	/**
	 * Indicates whether this service is currently expanding the track of
	 * a Playlist.
	 * 
	 * @param ctx
	 * 			context
	 * @return
	 * 			True if this service is currently expanding a Playlist
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Indicates whether this service is currently either loading
	 * or expanding a Playlist.
	 * 
	 * @param ctx
	 * 			context
	 * @return
	 * 			True if this service is currently loading or expanding a Playlist
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus sts = readStatus(ctx);
		return (sts == PlaylistStatus.LOADING || sts == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Indicates whether this service is currently either saving
	 * or expanding a Playlist.
	 * 
	 * @param ctx
	 * 			context
	 * @return
	 * 			True if this service is currently saving or expanding a Playlist
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus sts = readStatus(ctx);
		return (sts == PlaylistStatus.SAVING || sts == PlaylistStatus.EXPANDING);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// onCreate runs before any intent is handled, so broadcasts in onHandleIntent can use this
		// manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A loader that is saving is left to finish. Only a load in progress is cancelled.
		if (status != PlaylistStatus.SAVING) {
			// cancel the running loader
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOADPLAYLIST.equals(action)) {
				// load the playlist
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxage = intent.getLongExtra(EXTRA_MAXAGE_MILLISECS, 86400000L);
				// A missing or empty filename is reported as ERROR_LOADING without attempting a
				// load.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxage);				
					// Any cancellation counts here: the flag, this loader, or an expander still
					// held from an earlier intent. Each turns the result into CANCELLED_LOADING.
					if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
						// broadcast the event (UI should stop progress bar
						// and handle loaded playlist result)
						if (playlist != null) {
							// the playlist has been loaded and can be used
							Intent msgintent = new Intent();
							msgintent.setAction(BROADCAST_PLAYLISTLOADED);
							msgintent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers can call getCurrentPlaylist
							// right away.
							currentPlaylist = playlist;
							
							msgintent.putExtra(EXTRA_FILENAME, filename);
							msgintent.putExtra(EXTRA_PLAYLISTID, playlist.id);
							broadcastManager.sendBroadcast(msgintent);
						} else {
							// the playlist has not been loaded
							Intent msgintent = new Intent();
							msgintent.setAction(BROADCAST_NOTLOADED);
							msgintent.addCategory(Intent.CATEGORY_DEFAULT);
							// Here the status is NOT_FOUND, STALE or ERROR_LOADING. It is still
							// LOADING if the loader failed without throwing.
							msgintent.putExtra(EXTRA_STATUS, status.name());
							msgintent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(msgintent);
						}
					} else {
						// process was canceled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPANDPLAYLIST.equals(action)) {
				// Kept so that error broadcasts can name the playlist that failed to expand.
				String plid = null;
				setStatus(PlaylistStatus.EXPANDING);
				
				// load the playlist
				Playlist playlist = null;				
				Playlist plst = getCurrentPlaylist();
				if (plst != null) {
					plid = plst.id;
					// All four ids are needed. 0 is never a valid resource id, and getStringArray
					// throws Resources.NotFoundException for it.
					final int filres = intent.getIntExtra(EXTRA_FILESRESID, 0);
					final int titres = intent.getIntExtra(EXTRA_TITLESRESID, 0);
					final int dscres = intent.getIntExtra(EXTRA_DESCRIPTIONSRESID, 0);
					final int ttres = intent.getIntExtra(EXTRA_TRACKTYPERESID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the "" check, so with the flag set it reaches
					// savePlaylist, which reports ERROR_SAVING.
					final boolean savePlst = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVEAFTEREXPAND, false);
					// Checked before reading resources, so a cancel that has already arrived skips
					// the expansion work.
					if (cancelled) {
						// if canceled before detailed expansion
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plid);
						return;
					} else 
						if (plst != null) {
						final Resources res = getResources();
						if (res!= null) {
							// need to expand the playlist tracks
							expander = new Playlist.PlaylistExpander(plst.id, plst.name);
							if (expander != null) {								
								final String[] files = 
										res.getStringArray(filres);
								final String[] titles = 
										res.getStringArray(titres);
								final String[] descriptions = 
										res.getStringArray(dscres);
								final String[] tracktypes =
										res.getStringArray(ttres);
								
								// The expander's constructor takes only id and name, so the other
								// metadata is copied over from the loaded playlist.
								expander.description = plst.description;
								expander.author = plst.author;
								
								playlist = expander.expand(files, titles, descriptions, tracktypes)
										.build();
							}
						}
					}
					
					if ((expander != null) && expander.isCancelled()) {
						// cancel
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plid);
					} else
						if (playlist != null) {
						// completed expansion
						setStatus(PlaylistStatus.EXPANDED);

						// notify the audio service
						AudioService.onPlaylistExpanded(playlist);
						
						// broadcast that the playlist has been expanded
						if (playlist != null) {
							Intent msgintent = new Intent();
							msgintent.setAction(BROADCAST_PLAYLISTEXPANDED);
							msgintent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast and before saving, so receivers and
							// savePlaylist see the expanded playlist.
							currentPlaylist = playlist;
							msgintent.putExtra(EXTRA_PLAYLISTID, playlist.id);
							broadcastManager.sendBroadcast(msgintent);
						}
						
						if (savePlst) {
							// Runs after the EXPANDED broadcast, so receivers see EXPANDED before
							// SAVING/SAVED.
							savePlaylist(playlist, filename);
						}
					} else {
						// expansion error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plid);
					}
				} else {					
					// null playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVEPLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null current playlist or filename ends in ERROR_SAVING plus an error
				// broadcast.
				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {	
				// handled in onStartCommand() (in case the service is 
				// stopped before onHandleIntent() receives this intent)
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handled here on the main thread. The queued intent would otherwise wait behind the
			// running load or expansion on the worker thread.
			if (ACTION_CANCEL.equals(action)) {		
				// cancel the process
				cancelled = true;
				// cancel the playlist loading or expansion, if already in progress
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
					
				if (expander != null) {
					// cancel expansion
					expander.cancel();
				}

				stopSelf();
			}
		}
		// super still queues the cancel intent, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
