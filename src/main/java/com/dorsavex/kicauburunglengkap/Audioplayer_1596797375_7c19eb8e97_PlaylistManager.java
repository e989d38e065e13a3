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

//================================================================================
//
//PlaylistManager class
//
//================================================================================

//Manages playlists.
public class Audioplayer_1596797375_7c19eb8e97_PlaylistManager extends IntentService {

	//Volatile vars.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread, so a CANCEL becomes visible to a job already
	 * running.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;

	//The current Playlist.
	private static Playlist currentPlaylist;

	//Local broadcast manager.
	private LocalBroadcastManager broadcastManager;

	//Constructor.
	public Audioplayer_1596797375_7c19eb8e97_PlaylistManager() {
		//Call the super constructor.
		super("Audioplayer_1596797375_7c19eb8e97_PlaylistManager");
	}

	//Gets an intent to load a playlist file
	static Intent createLoadIntent(Context context, String filename) {

		//The intent.
		Intent intent;

		//Create the intent.
		intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1596797375_7c19eb8e97_PlaylistManager.class);

		//Save the filename and max age parameter.
		intent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 makes loadPlaylist accept the file whatever its age. The one-day default
		// in onHandleIntent applies only when this extra is absent.
		intent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		//Return the created intent.
		return intent;
	}

	//Loads a playlist from a playlist file.
	private Playlist loadPlaylist(String filename, long maxAgeMills) {

		//Playlist instance.
		Playlist playlist = null;

		//Instantiate the playlist loader.
		playlistFile = new Playlist.PlaylistLoader();

		if (playlistFile != null) {

			// Age is measured from a time taken before the read. With a one-day limit of 86400000,
			// a file stamped two hours ago has age 7200000 and is fresh. A timestamp in the future
			// gives a negative age and counts as stale. A cancelled or failed read returns null
			// and leaves the status unchanged.
			try {
				//Get the current time.
				long curTime = System.currentTimeMillis();

				//Load the playlist file.
				playlistFile.load(this, filename);

				//If the loader is cancelled, return now.
				if (playlistFile.isCancelled() || playlistFile.hasFailed())
					return playlist;

				//Get the playlist's age.
				final long playlistMillis = curTime - playlistFile.timestamp;

				//Check if the file is fresh.
				if ((maxAgeMills <= 0) || ((playlistMillis >= 0) && (playlistMillis <= maxAgeMills))) {

					//Get the Playlist from the file loader.
					playlist = playlistFile.readPlaylist(this);

					//Set the status to loaded.
					setStatus(PlaylistStatus.FRESH);

					//Hand the playlist to the audio service.
					AudioService.onPlaylistLoaded(playlist);
				} else
					//Set the status to stale.
					setStatus(PlaylistStatus.STALE);

			} catch (FileNotFoundException e) {
				//Set status to not found.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				//Display the error.
				e.printStackTrace();

				//Set status to not loaded.
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		//Return the loaded playlist.
		return playlist;
	}

	//Gets the playlist manager's last status.
	static PlaylistStatus getStoredStatus(ContextWrapper context) {

		//The status to return.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		//Get the shared preferences.
		SharedPreferences prefs = context.getSharedPreferences("com.example.kicauburunglengkap.Audioplayer_1596797375_7c19eb8e97.PlaylistManager", Context.MODE_PRIVATE);
		// The stored string goes through valueOf, so renaming or removing a PlaylistStatus
		// constant makes an old stored value throw IllegalArgumentException here.
		if (prefs != null) {

			//Get the last status.
			if (prefs.contains("STATUS"))
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		//Return.
		return status;
	}

	//Gets the a prefix to add to all intent actions.
	public static String getActionPrefix() {
		// Actions and broadcasts share this prefix, e.g. prefix + "action.LOAD" or prefix +
		// "broadcast.ERROR". Senders and receivers must build the same full string.
		return "com.example.kicauburunglengkap.Audioplayer_1596797375_7c19eb8e97.PlaylistManager.";
	}

	//Sets the current playlist.
	static void setCurrentPlaylist(Playlist playlist) {
		// The playlist is static, so it outlives a single service instance. SAVE and EXPAND act on
		// whatever was set here or by the last successful load or expand.
		currentPlaylist = playlist;
	}

	//Saves a playlist to a playlist file.
	private void savePlaylist(Playlist playlist, String filename) {
		//Playlist manager status.
		PlaylistStatus status;

		//Check the current playlist.
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {

			//Set the status to saving.
			setStatus(PlaylistStatus.SAVING);

			//Instantiate the playlist loader.
			playlistFile = new Playlist.PlaylistLoader(playlist);

			if (playlistFile == null)
				return;

			//Write the file.
			try {
				// An IOException falls through to the same ERROR_SAVING path as a null playlist or
				// a null or empty filename.
				playlistFile.save(this, filename);

				//Set the status to saved.
				setStatus(PlaylistStatus.SAVED);

				//Send the saved broadcast.
				sendSavedBroadcast(filename);

				//We are done.
				return;
			} catch (IOException e) {
				//Display the error.
				e.printStackTrace();
			}

		}

		//If we got here, the current playlist could not be saved.

		//Display an error...
		status = PlaylistStatus.ERROR_SAVING;

		//Set the current status.
		setStatus(status);

		//Send the error broadcast.
		sendErrorBroadcast(filename, null);

	}

	//Sets and saves the playlist manager status.
	private void setStatus(PlaylistStatus status) {
		//Set the status.
		this.status = status;

		//Store in shared preferences.
		saveStatusPref("STATUS", status);
	}

	//Broadcast that the playlist was saved.
	private void sendSavedBroadcast(String filename) {
		//Intent instance.
		Intent intent;

		//Create the intent and set it's properties.
		intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);

		//Broadcast the intent.
		broadcastManager.sendBroadcast(intent);
	}

	//Saves a playlist manger status to the shared preferences.
	private void saveStatusPref(String key, PlaylistStatus status) {
		//Shared preferences.
		SharedPreferences prefs;

		//Shared preferences editor.
		SharedPreferences.Editor editor;

		//Get the shared preferences.
		prefs = this.getSharedPreferences("com.example.kicauburunglengkap.Audioplayer_1596797375_7c19eb8e97.PlaylistManager", Context.MODE_PRIVATE);
		// commit writes synchronously, so the status is stored before the next step. The static
		// status checks read it from here rather than from the field.
		if (prefs != null) {

			//Get an editor.
			editor = prefs.edit();
			if (editor != null) {

				//Save the status.
				editor.putString(key, status.name());

				//Commit the edit.
				editor.commit();
			}
		}
	}

	//Broadcast that a filename could not be loaded.
	private void sendErrorBroadcast(String filename, String playlistId) {
		//Intent instance.
		Intent intent;

		//Create the intent and set it's properties.
		intent = new Intent();
		// The status extra is read from the field, so setStatus must run before this call.
		intent.setAction(getActionPrefix() + "broadcast." + "ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		//Add the status extra.
		intent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.STATUS", this.status.name());

		//Add the filename extra if it was set.
		if (filename != null)
			intent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);

		//Add the Playlist ID extra if it was set.
		if (playlistId != null)
			intent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		//Broadcast the intent.
		broadcastManager.sendBroadcast(intent);
	}

	//Gets the current playlist.
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	//Checks if the playlist manager is currently expanding a playlist.
	static boolean isExpanding(ContextWrapper context) {
		// These checks use the stored status, so they work without a running instance. They report
		// the last status written, even after the service has stopped.
		return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
	}

	//Checks if the playlist manager is currently loading or expanding a playlist.
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status;

		status = getStoredStatus(context);

		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	//Checks if the playlist manager is currently saving or expanding a playlist.
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status;

		status = getStoredStatus(context);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	//Service event handlers...

	//onCreate event.
	@Override
	public void onCreate() {
		//Call the base class create.
		super.onCreate();

		//Get the broadcast manager instance.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	//onDestroy event.
	@Override
	public void onDestroy() {
		//Check if the IO thread is running.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				// While the status is SAVING the loader is not flagged cancelled, so a write in
				// progress is left to finish.
				if ((playlistFile.isRunning()) || (playlistFile.isPending())) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		//Check if the expander thread is running.
		if (playlistExpander != null) {
			if ((playlistExpander.isPending()) || (playlistExpander.isRunning())) {
				playlistExpander.cancel();
			}

		}

		//Allow the base class to clean up as well.
		super.onDestroy();

	}

	//Handle an onHandleIntent event.
	@Override
	protected void onHandleIntent(Intent intent) {
		//Local vars..

		//Intent action
		String action;

		//Handle the intent..
		if (intent != null) {

			//Get the action.
			action = intent.getAction();

			// A null or unknown action matches no branch and does nothing. CANCEL is handled in
			// onStartCommand.
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				String filename;
				long maxAgeMills;
				Playlist playlist;
				Intent msgIntent;

				//Set the status to loading.
				setStatus(PlaylistStatus.LOADING);

				//Get the filename to load.
				filename = intent.getStringExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME");

				//Get the maximum file age parameter, one day by default.
				maxAgeMills = intent.getLongExtra("com.example.kicauburunglengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				//Check the file name.
				if ((filename != null) && (!"".equals(filename))) {

					//Perform the actual load.
					playlist = loadPlaylist(filename, maxAgeMills);

					//If we got here, check that the load was not cancelled..;
					if ((cancelled) || ((playlistFile != null) && (playlistFile.isCancelled())) || ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
						//Set the status to cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						//Send an error broadcast.
						sendErrorBroadcast(filename, null);
					} else if (playlist != null) {
						//Broadcast the fact that the playlist was loaded.
						msgIntent = new Intent();
						msgIntent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_LOADED");
						msgIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The current playlist is replaced only on an uncancelled, successful
						// load. It is set before the broadcast, so receivers can read it through
						// getCurrentPlaylist.
						currentPlaylist = playlist;

						//Add the extras.
						msgIntent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);
						msgIntent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

						//Broadcast the intent.
						broadcastManager.sendBroadcast(msgIntent);
					} else {
						//If we get here, the file was not loaded..

						//Display a not loaded broadcast.
						msgIntent = new Intent();
						// The status extra holds whatever loadPlaylist left: NOT_FOUND, STALE,
						// ERROR_LOADING, or LOADING when the loader reported an error.
						msgIntent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_NOT_LOADED");
						msgIntent.addCategory(Intent.CATEGORY_DEFAULT);

						//Add the extras.
						msgIntent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.STATUS", status.name());
						msgIntent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME", filename);

						//Broadcast the intent.
						broadcastManager.sendBroadcast(msgIntent);
					}
				} else {
					//Filename not set...

					//Set the status to error.
					setStatus(PlaylistStatus.ERROR_LOADING);

					//Send the error broadcast.
					sendErrorBroadcast(filename, null);
				}
			} else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				//Local vars..

				//Current playlist ID.
				String playlistId = null;

				//Resource getter.
				Resources resources;

				//Playlist instance to hold the expanded playlist.
				Playlist expandedPlaylist = null;

				//Res ID getters.
				int mFilesResId;
				int mTitlesResId;
				int mDescriptionsResId;
				int mTrackTypesResId;

				//Array getters.
				String[] mFilesArray;
				String[] mTitlesArray;
				String[] mDescriptionsArray;
				String[] mTrackTypesArray;

				//Filename getter.
				String filename;

				//Save after expanding flag getter.
				boolean saveAfterExpanding;

				//Broadcast intent.
				Intent msgIntent;

				//Set the status.
				setStatus(PlaylistStatus.EXPANDING);

				//Check if there is a current playlist..
				if (currentPlaylist != null) {
					//Get the playlist ID.
					playlistId = currentPlaylist.id;

					//Retrieve the Res ID getters.
					mFilesResId = intent.getIntExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILES_RES_ID", 0);
					// All four resource IDs must be supplied. A missing extra gives 0, which is
					// not a valid resource ID, and getStringArray then throws
					// Resources.NotFoundException.
					mTitlesResId = intent.getIntExtra("com.example.kicauburunglengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
					mDescriptionsResId = intent.getIntExtra("com.example.kicauburunglengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					mTrackTypesResId = intent.getIntExtra("com.example.kicauburunglengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					//Get the download filename.
					filename = intent.getStringExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME");

					//Check if the playlist should be saved after expanding.
					saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.example.kicauburunglengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					//Check if the expand was cancelled before the expander was initialized.
					if (cancelled) {

						//Set the status and error string.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, currentPlaylist.id);
						return;
					} else {
						//Get the resources instance, create and initialize the expander instance.
						if (currentPlaylist != null) {
							resources = getResources();
							if (resources != null) {
								//Create the expander
								playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
								if (playlistExpander != null) {

									//Load the resource arrays.
									mFilesArray = resources.getStringArray(mFilesResId);
									mTitlesArray = resources.getStringArray(mTitlesResId);
									mDescriptionsArray = resources.getStringArray(mDescriptionsResId);
									mTrackTypesArray = resources.getStringArray(mTrackTypesResId);

									//Set the needed properties.
									playlistExpander.title = currentPlaylist.title;
									// The expanded playlist keeps the title, author and description
									// of the current one.
									playlistExpander.author = currentPlaylist.author;
									playlistExpander.description = currentPlaylist.description;

									//Expand
									expandedPlaylist = playlistExpander
											.expand(mFilesArray, mTitlesArray, mDescriptionsArray, mTrackTypesArray)
											.build();
								}
							}
						}
					}

					//Check if expanding was cancelled.
					if ((playlistExpander != null) && (playlistExpander.isCancelled())) {

						//Set the status and error string.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Cancellation is checked after the build, so a cancel that lands during
						// expansion wins over a built playlist.
						sendErrorBroadcast(null, playlistId);
					} else if (expandedPlaylist != null) {
						//Set the status to expanded.
						setStatus(PlaylistStatus.EXPANDED);

						//Notify the audio service.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						// AudioService has been given the expanded playlist. currentPlaylist
						// switches to it only below. A null filename passes the save-flag test, so
						// saving then fails with ERROR_SAVING.
						if (expandedPlaylist != null) {
							//Broadcast the fact that the playlist was expanded.
							msgIntent = new Intent();
							msgIntent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_EXPANDED");
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = expandedPlaylist;

							//Add the extras.
							msgIntent.putExtra("com.example.kicauburunglengkap.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);

							//Broadcast the intent.
							broadcastManager.sendBroadcast(msgIntent);
						}


						//Save the expanded playlist.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);


					} else {
						//Playlist could not be expanded.
						//Set the status.
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						//Broadcast the error.
						sendErrorBroadcast(null, playlistId);
					}
				} else {
					//Playlist could not be expanded.
					//Set the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					//Broadcast the error.
					sendErrorBroadcast(null, null);
				}
			} else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				//Set the status.
				setStatus(PlaylistStatus.SAVING);

				//Intent vars.
				String filename;

				//Get the download filename, and save the current playlist to desired file.
				filename = intent.getStringExtra("com.example.kicauburunglengkap.PlaylistManager.extra.FILENAME");
				// With no current playlist this ends in ERROR_SAVING and an error broadcast.
				savePlaylist(currentPlaylist, filename);
			} else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				//No action here.
			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// CANCEL is acted on here, on the main thread, because onHandleIntent handles one
			// intent at a time on the worker thread and would reach it only after the running job.
			// The flag is set first, so a job that has not yet created its loader or expander
			// still sees the cancel.
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				cancelled = true;

				//Cancel the loader if it is in loading state.
				if (playlistFile != null) {
					//Set the playlist loader to the cancelled state.
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				//Cancel the expander if it is in the expanding state.
				if (playlistExpander != null)
					playlistExpander.cancel();

				//Stop the service.
				stopSelf();
			}

		}

		// The intent is still queued, CANCEL included. onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
