/*
 * onCreate wires the screen in order: it registers for the manager's broadcasts, binds the
 * playback and cache services, and then asks the manager to load the player's playlist file. A
 * missing file triggers an expansion from resource arrays, and the save broadcast after it
 * triggers a second load. The list shows the playlist held in AudioService's static field. The
 * list and transport buttons act only once the playback service is bound, and downloads only once
 * the cache service is bound and switched to the shared cache. Track-info requests are tied to
 * trackInfoItem, which the timer path, cancelling dialog 3 and a failed read each clear, so only
 * the current request's result is shown.
 */
package com.dorsavex.kicauburunglengkap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The one base of every player screen (Audioplayer_<id>). It lists the tracks of the player's
 * playlist, which it gets through the player's own playlist manager; plays them through
 * AudioService; shows a track's metadata in dialog 2, with dialog 3 while it is read and a timer
 * that opens dialog 2 without it; and fetches a track into the audio cache through TrackSource,
 * after which the track plays from its cached file.
 *
 * A player gives its configuration (its manager, the manager's names, its four track arrays and
 * its playlist file) and may give its own listeners for these jobs through the create* factory
 * methods; by default they are AudioplayerActivity_TrackDataCallback, _TrackInfoListener,
 * _TrackInfoTimeout and _TrackInfoError, which use the fields and static helpers below.
 */
public abstract class AudioplayerActivity extends Activity
{
    /**
     * How long dialog 3 waits for a track's metadata before dialog 2 opens without it.
     */
    static final long TRACK_INFO_TIMEOUT_MILLIS = 10000L;

    /**
     * The audio cache every player fetches tracks into.
     */
    static final String AUDIO_CACHE_NAME = "audio_cache.dat";

    // The fields of the default listener set. A player whose listeners use the same names uses
    // these.
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    /**
     * Dialog 2's dismissal sets it back to false.
     */
    boolean trackInfoShown;

    /**
     * Null until PLAYLIST_LOADED arrives: the adapter counts 0 tracks until then, and the receiver
     * uses null to tell the first expansion's save from later saves.
     */
    private Playlist playlist;
    private AudioService audioService;
    private TrackSource trackSource;
    /**
     * Posts the track-info timer on the main thread, where the dialogs and fields are used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending timer runnable, or null when none is pending, so it can be removed before it
     * fires.
     */
    private Runnable trackInfoTimeout;
    /**
     * The item whose metadata is awaited. TrackInfoTask shows a result only while this is still
     * the same object, compared by reference.
     */
    private AudioItem trackInfoItem;
    /**
     * Empty until updateTrackInfoText runs; dialog 2 shows whatever it holds when created or
     * prepared.
     */
    private String trackInfoText = "";
    private TrackAdapter adapter;
    private TextView nowPlaying;
    private Button playButton;
    /**
     * The receiver and both connections are fields, so onDestroy can unregister and unbind the
     * same objects it registered.
     */
    private final ManagerReceiver managerReceiver = new ManagerReceiver();
    private final AudioConnection audioConnection = new AudioConnection();
    private final CacheConnection cacheConnection = new CacheConnection();

    /**
     * The player's playlist manager, an IntentService.
     */
    abstract Class<?> getManagerClass();

    /**
     * The manager's LOAD intent for the file, as the manager's own createLoadIntent makes it.
     */
    abstract Intent createLoadIntent(String fileName);

    /**
     * Hands the manager the playlist header that its EXPAND fills, through the manager's own
     * setter.
     */
    abstract void setManagerPlaylist(Playlist header);

    /**
     * The start of the manager's action and broadcast names, up to and with "PlaylistManager.".
     */
    abstract String getManagerPrefix();

    /**
     * The start of the manager's extra names, up to and with "extra.".
     */
    abstract String getManagerExtraPrefix();

    /**
     * The player's string array with the given suffix: each player's files, titles, descriptions
     * and track types are named after its class, e.g. Audioplayer_<id>_files.
     */
    private int getArrayResId(String suffix) {
        // For a class named Audioplayer_7 and the suffix "_titles", this looks up the array
        // Audioplayer_7_titles; getIdentifier returns 0 when no such array exists.
        return getResources().getIdentifier(getClass().getSimpleName() + suffix, "array", getPackageName());
    }

    /**
     * The file the manager saves the player's playlist in, named after the player's class.
     */
    String getPlaylistFileName() {
        // For Audioplayer_7 this gives Audioplayer_7.playlist, so each player keeps its own file.
        return getClass().getSimpleName() + ".playlist";
    }

    /**
     * The listener that hears how fetching the item's track ends.
     */
    TrackSource.Callback createTrackDataCallback(AudioItem item)
    {
        // A player may override any of these factories; the rest of the flow only calls them
        // through these methods.
        return new AudioplayerActivity_TrackDataCallback(this, item);
    }

    /**
     * The listener that fills the info fields from the item's metadata and shows dialog 2.
     */
    TrackInfoListener createTrackInfoListener(AudioItem item)
    {
        return new AudioplayerActivity_TrackInfoListener(this, item);
    }

    /**
     * Runs when the track-info timer runs out: dialog 2 without the metadata.
     */
    Runnable createTrackInfoTimeout(AudioItem item)
    {
        return new AudioplayerActivity_TrackInfoTimeout(this, item);
    }

    /**
     * Runs when the metadata can't be read.
     */
    Runnable createTrackInfoError()
    {
        return new AudioplayerActivity_TrackInfoError(this);
    }

    /**
     * Dialog 2's text, built from the info fields. A player with fields of its own builds it from
     * those, with infoText and infoLine.
     */
    String getTrackInfoText()
    {
        // Artist, album and genre get labels, while title, comment and description appear bare;
        // infoText drops the empty ones.
        return infoText(infoTitle, infoLine(R.string.info_artist, infoArtist), infoLine(R.string.info_album, infoAlbum),
                infoLine(R.string.info_genre, infoGenre), infoComment, infoDescription);
    }

    /**
     * The labelled line for a value, or "" when the value is empty.
     */
    final String infoLine(int labelResId, String value)
    {
        // getString puts the value into the label's format argument.
        return value == null || value.isEmpty() ? "" : getString(labelResId, value);
    }

    /**
     * The lines that are not empty, one a line.
     */
    static String infoText(String... lines)
    {
        // infoText("A", "", null, "B") gives "A\nB": empty and null lines are skipped, and the
        // newline goes only between kept lines.
        StringBuilder text = new StringBuilder();
        for (String line : lines)
        {
            if (line != null && !line.isEmpty())
            {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        }
        return text.toString();
    }

    /**
     * A fetched track: the item keeps its cached file, the playlist is saved with it, and the
     * track plays from that file.
     */
    static void onTrackResult(AudioplayerActivity activity, AudioItem item, TrackData trackData)
    {
        // The item belongs to the playlist that AudioService also holds, so the new path reaches
        // playback without a reload.
        item.path = trackData.path;
        // Has the manager save the playlist, so the cached path survives the next load.
        activity.savePlaylist();
        activity.adapter.notifyDataSetChanged();
        if (activity.audioService != null) {
            // AudioItem does not override equals, so indexOf finds the item by identity. If the
            // playlist was replaced meanwhile it returns -1, and play then does nothing.
            activity.audioService.play(activity.playlist.tracks.indexOf(item));
        }
    }

    /**
     * Stops the track-info timer.
     */
    static void stopTrackInfoTimer(AudioplayerActivity activity)
    {
        if (activity.trackInfoTimeout != null)
        {
            // Removing the runnable keeps a stale timer from opening dialog 2 later.
            activity.handler.removeCallbacks(activity.trackInfoTimeout);
            activity.trackInfoTimeout = null;
        }
    }

    /**
     * Builds dialog 2's text from the info fields.
     */
    static void updateTrackInfoText(AudioplayerActivity activity)
    {
        activity.trackInfoText = activity.getTrackInfoText();
    }

    /**
     * Ends the pending track-info request, which dialog 2 now answers, so a result that comes
     * later shows nothing.
     */
    static void resetTrackInfoRequest(AudioplayerActivity activity)
    {
        // Any TrackInfoTask still running then fails the identity check in onPostExecute.
        activity.trackInfoItem = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new TrackAdapter();
        ListView trackList = findViewById(R.id.track_list);
        trackList.setAdapter(adapter);
        // The list maps rows to playlist tracks one to one, so the row position is the track
        // position.
        trackList.setOnItemClickListener((parent, view, position, id) -> {
            if (audioService != null) {
                audioService.play(position);
            }
        });
        nowPlaying = findViewById(R.id.now_playing);
        playButton = findViewById(R.id.play_button);
        playButton.setOnClickListener(v -> togglePlay());
        findViewById(R.id.previous_button).setOnClickListener(v -> {
            if (audioService != null) {
                audioService.previous();
            }
        });
        findViewById(R.id.next_button).setOnClickListener(v -> {
            if (audioService != null) {
                audioService.next();
            }
        });
        findViewById(R.id.stop_button).setOnClickListener(v -> {
            if (audioService != null) {
                audioService.stop();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(getManagerPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(getManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(getManagerPrefix() + "broadcast.PLAYLIST_SAVED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the load request below, so the manager's answer cannot arrive unheard.
        LocalBroadcastManager.getInstance(this).registerReceiver(managerReceiver, filter);
        // BIND_AUTO_CREATE creates AudioService if no other screen keeps it alive; refreshPlayback
        // first runs once it connects.
        bindService(new Intent(this, AudioService.class), audioConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // Starts the load chain: PLAYLIST_LOADED lists the tracks, and PLAYLIST_NOT_LOADED expands
        // and saves them.
        startService(createLoadIntent(getPlaylistFileName()));
    }

    @Override
    protected void onDestroy()
    {
        // Stopped before anything else, so the timer cannot show dialog 2 on a finished activity.
        stopTrackInfoTimer(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(managerReceiver);
        if (audioService != null) {
            // AudioService keeps its listener in a plain field, so without this it would keep
            // calling refreshPlayback on this finished screen.
            audioService.setPlaybackListener(null);
        }
        unbindService(audioConnection);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Opens the dashboard through its own intent rather than finishing this screen.
            startActivity(Dashboard_000.createIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (id == 2)
        {
            // A managed dialog is created once per id, so this message is only the first one;
            // onPrepareDialog refreshes it on later showings.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setMessage(trackInfoText)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            // Lets the listeners tell whether dialog 2 is on screen.
            dialog.setOnDismissListener(d -> trackInfoShown = false);
            return dialog;
        }
        if (id == 3)
        {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            // Cancelling dialog 3 drops the request: neither the metadata nor the timer shows
            // anything.
            dialog.setOnCancelListener(d -> {
                stopTrackInfoTimer(this);
                resetTrackInfoRequest(this);
            });
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is reused, so each showing takes the latest trackInfoText here.
        if (id == 2) {
            ((AlertDialog) dialog).setMessage(trackInfoText);
        }
    }

    /**
     * Reads the item's metadata and hands it to the player's track-info listener, with dialog 3
     * while it is read; when the timer runs out first, the player's timeout shows dialog 2.
     */
    void showTrackInfo(AudioItem item)
    {
        // An earlier timer is cancelled so it cannot fire for the previous item.
        stopTrackInfoTimer(this);
        // Replacing the item makes any earlier task's result stale.
        trackInfoItem = item;
        showDialog(3);
        trackInfoTimeout = createTrackInfoTimeout(item);
        // If the metadata does not arrive within TRACK_INFO_TIMEOUT_MILLIS, the player's timeout
        // runnable runs on the main thread.
        handler.postDelayed(trackInfoTimeout, TRACK_INFO_TIMEOUT_MILLIS);
        // Reads from the same source that playback uses, so a cached track is read from its file.
        new TrackInfoTask(this, item).execute(TrackSource.sourceOf(this, item));
    }

    /**
     * Fetches the item's track into the audio cache; the player's callback hears how it ends,
     * and a failure's message is shown.
     */
    void downloadTrack(AudioItem item)
    {
        // trackSource is null until the cache service is connected, so a tap before that does
        // nothing.
        if (trackSource != null) {
            trackSource.fetch(item, new TrackDownload(createTrackDataCallback(item)));
        }
    }

    private void togglePlay()
    {
        if (audioService == null) {
            return;
        }
        // Playing pauses, and paused or finished resumes. Stopped plays the first track, and a
        // track still preparing (position set, not prepared) leaves things as they are.
        if (audioService.isPlaying()) {
            audioService.pause();
        } else if (audioService.isPaused()) {
            audioService.resume();
        } else if (audioService.getPosition() < 0) {
            audioService.play(0);
        }
    }

    private void refreshPlayback()
    {
        // getTrack(-1) is null, so a stopped service shows not_playing.
        AudioItem item = audioService == null ? null : audioService.getTrack(audioService.getPosition());
        if (item == null) {
            nowPlaying.setText(R.string.not_playing);
        } else {
            // A track still preparing is not paused, so it already shows as now_playing.
            nowPlaying.setText(getString(audioService.isPaused() ? R.string.now_paused : R.string.now_playing, item.title));
        }
        // The button offers pause only while audio is actually playing.
        playButton.setText(audioService != null && audioService.isPlaying() ? R.string.pause : R.string.play);
    }

    private Intent createManagerIntent(String action)
    {
        // The action is the manager prefix plus, for example, "action.SAVE", and the filename
        // extra ties every request to this player's file.
        Intent intent = new Intent(getManagerPrefix() + action, null, this, getManagerClass());
        intent.putExtra(getManagerExtraPrefix() + "FILENAME", getPlaylistFileName());
        return intent;
    }

    /**
     * Sets the manager's playlist header and has the manager fill it from the four track arrays
     * and save it.
     */
    private void expandPlaylist()
    {
        // The header carries the class's simple name and the screen title, and the manager fills
        // in the tracks.
        setManagerPlaylist(new Playlist(getClass().getSimpleName(), getTitle().toString()));
        Intent intent = createManagerIntent("action.EXPAND");
        // A missing array passes 0 as its resource id.
        intent.putExtra(getManagerExtraPrefix() + "FILES_RES_ID", getArrayResId("_files"));
        intent.putExtra(getManagerExtraPrefix() + "TITLES_RES_ID", getArrayResId("_titles"));
        intent.putExtra(getManagerExtraPrefix() + "DESCRIPTIONS_RES_ID", getArrayResId("_descriptions"));
        intent.putExtra(getManagerExtraPrefix() + "TRACK_TYPES_RES_ID", getArrayResId("_track_types"));
        intent.putExtra(getManagerExtraPrefix() + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    private void savePlaylist()
    {
        // Saves the playlist the manager holds, which is the same one onTrackResult has just
        // changed.
        startService(createManagerIntent("action.SAVE"));
    }

    /**
     * The manager's answers: a loaded playlist is listed (AudioService, which plays it, has it
     * from the manager); one not loaded is expanded from the arrays and saved, then loaded.
     */
    private final class ManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ((getManagerPrefix() + "broadcast.PLAYLIST_LOADED").equals(action))
            {
                // The manager sets AudioService's static playlist on load, and this screen lists
                // that same object.
                playlist = AudioService.getPlaylist();
                // Redraws the list, whose count is now the loaded playlist's size.
                adapter.notifyDataSetChanged();
            }
            else if ((getManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(action))
            {
                // Also sets the manager's header, so the save that follows is caught by the
                // playlist == null branch below.
                expandPlaylist();
            }
            else if (playlist == null)
            {
                // PLAYLIST_SAVED after the first expansion: the saved file is loaded now.
                startService(createLoadIntent(getPlaylistFileName()));
            }
        }
    }

    private final class AudioConnection implements ServiceConnection
    {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The cast holds because AudioService.onBind returns a ServiceBinder wrapping the
            // service.
            audioService = ((ServiceBinder<AudioService>) binder).getService();
            // The method reference makes every playback change redraw the now-playing text and the
            // button.
            audioService.setPlaybackListener(AudioplayerActivity.this::refreshPlayback);
            refreshPlayback();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Cleared so the button handlers and onTrackResult skip playback until the service
            // connects again.
            audioService = null;
        }
    }

    private final class CacheConnection implements ServiceConnection
    {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            AudioCacheService cacheService = ((ServiceBinder<AudioCacheService>) binder).getService();
            // Switches first so that every fetch through the new TrackSource lands in the shared
            // cache.
            cacheService.switchToCache(AUDIO_CACHE_NAME);
            trackSource = new TrackSource(AudioplayerActivity.this, cacheService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Cleared so downloadTrack does nothing until the service connects again.
            trackSource = null;
        }
    }

    /**
     * Passes how a fetch ends to the player's callback, and shows a failure's message (a cancel
     * is not a failure).
     */
    private final class TrackDownload implements TrackSource.Callback
    {
        private final TrackSource.Callback callback;

        TrackDownload(TrackSource.Callback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onTrackData(TrackData trackData)
        {
            callback.onTrackData(trackData);
        }

        @Override
        public void onError(String message, int code)
        {
            // The player's callback runs before the toast, so it sees every ending, including a
            // cancel.
            callback.onError(message, code);
            if (code != -2) {
                Toast.makeText(AudioplayerActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads a track's metadata off the main thread, then hands it to the player's track-info
     * listener, or runs its error runnable when it can't be read; a request that was answered or
     * dropped meanwhile shows nothing.
     */
    private static final class TrackInfoTask extends AsyncTask<String, Void, TrackInfo>
    {
        /**
         * Holds the activity until the read ends and then acts on it, so the checks in
         * onPostExecute guard against stale results.
         */
        private final AudioplayerActivity activity;
        private final AudioItem item;
        /**
         * Set on the worker thread and read in onPostExecute; AsyncTask makes writes made in
         * doInBackground visible there.
         */
        private boolean failed;

        TrackInfoTask(AudioplayerActivity activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }

        @Override
        protected TrackInfo doInBackground(String... sources)
        {
            try
            {
                // Only a RuntimeException counts as a failure; a null result without one still
                // goes to the listener.
                return TrackInfo.read(sources[0]);
            }
            catch (RuntimeException e)
            {
                failed = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(TrackInfo trackInfo)
        {
            // A request answered by the timer, cancelled, or replaced by a newer one no longer
            // matches, so its result is dropped.
            if (activity.trackInfoItem != item) {
                return;
            }
            if (failed)
            {
                // The failure path ends the request itself before the error runnable runs.
                stopTrackInfoTimer(activity);
                resetTrackInfoRequest(activity);
                activity.createTrackInfoError().run();
                return;
            }
            // Unlike the failure path, this leaves the timer and trackInfoItem as they are for the
            // listener to handle.
            activity.createTrackInfoListener(item).onTrackInfo(trackInfo);
        }
    }

    /**
     * The playlist's tracks, each with its info and download actions; tapping a track plays it.
     */
    private final class TrackAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // 0 until the playlist has loaded, which keeps getItem from being reached while
            // playlist is null.
            return playlist == null ? 0 : playlist.tracks.size();
        }

        @Override
        public AudioItem getItem(int position)
        {
            return playlist.tracks.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when the list offers one.
            View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.audioplayer_track, parent, false);
            AudioItem item = getItem(position);
            ((TextView) view.findViewById(R.id.track_title)).setText(item.title);
            ((TextView) view.findViewById(R.id.track_description)).setText(item.description);
            // The handlers are set again on every call, because a recycled row must act on its new
            // item.
            view.findViewById(R.id.track_info_button).setOnClickListener(v -> showTrackInfo(item));
            view.findViewById(R.id.track_download_button).setOnClickListener(v -> downloadTrack(item));
            return view;
        }
    }
}
