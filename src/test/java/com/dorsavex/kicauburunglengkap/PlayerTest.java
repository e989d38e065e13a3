/*
 * Exercises one player activity end to end through a fresh PlayerRunner per test, which tearDown
 * closes. Tests tap its rows and buttons, then read the outcome from AudioService through
 * runner.audio, from MediaPlayer shadows through runner.players, and from dialogs and toasts.
 * Metadata and download failures are seeded on the Robolectric shadows before start, so the
 * lookups the tap triggers find them. Download tests call runner.serve first so the bird-sound
 * address answers.
 */
package com.dorsavex.kicauburunglengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.widget.TextView;
import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The track list, playback, track info and track download of Audioplayer_1596795212_370e86d323, started from its tile. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
  /**
   * As a field initializer this runs once per test method, so every test gets its own runner,
   * services and receivers.
   */
  private final PlayerRunner runner = new PlayerRunner();

  @After
  public void tearDown() {
    runner.close();
  }

  private Audioplayer_1596795212_370e86d323 start() throws Exception {
    return runner.start(Audioplayer_1596795212_370e86d323.class);
  }

  private String url(int track) {
    // Track files are numbered from one, so the track at position 0 is 1.wav, as the playback test
    // checks.
    return runner.app.getString(R.string.bird_sound_server) + "Audioplayer_1596795212_370e86d323/" + track + ".wav";
  }

  @Test
  public void firstRunExpandsAndSavesTheArraysLaterRunsLoadTheSavedFile() throws Exception {
    Audioplayer_1596795212_370e86d323 player = start();
    String[] titles = player.getResources().getStringArray(R.array.Audioplayer_1596795212_370e86d323_titles);
    assertEquals(titles.length, PlayerRunner.tracks(player).getCount());
    assertEquals(titles[1], ((TextView) PlayerRunner.row(player, 1).findViewById(R.id.track_title)).getText());
    // On the first start there is no saved playlist, so the app must have started this EXPAND
    // action.
    String expand = PlaylistManager.getPrefix() + "action.EXPAND";
    assertTrue(runner.started.contains(expand));

    // Clearing started makes the next check see only the commands from the second start.
    runner.started.clear();
    player = start();
    assertEquals(titles.length, PlayerRunner.tracks(player).getCount());
    // The second start must use the file the first start saved and never expand again.
    assertFalse(runner.started.contains(expand));
  }

  @Test
  public void playsPausesMovesAndStops() throws Exception {
    Audioplayer_1596795212_370e86d323 player = start();
    TextView nowPlaying = (TextView) player.findViewById(R.id.now_playing);
    PlayerRunner.tracks(player).performItemClick(null, 0, 0);
    runner.runUntil(runner.audio::isPlaying);
    // Row 0 plays the first file, url(1).
    assertEquals(DataSource.toDataSource(url(1)), runner.players.get(0).getDataSource());
    assertEquals(player.getString(R.string.now_playing, runner.audio.getTrack(0).title), nowPlaying.getText().toString());

    // Pause and resume are checked right after each click with no looper run in between, so the
    // play button must change AudioService's state within the click.
    player.findViewById(R.id.play_button).performClick();
    assertTrue(runner.audio.isPaused());
    player.findViewById(R.id.play_button).performClick();
    assertTrue(runner.audio.isPlaying());

    player.findViewById(R.id.next_button).performClick();
    // Moving to another track prepares a new player, so the loopers and services must run before
    // it plays.
    runner.runUntil(runner.audio::isPlaying);
    assertEquals(1, runner.audio.getPosition());
    player.findViewById(R.id.previous_button).performClick();
    runner.runUntil(runner.audio::isPlaying);
    assertEquals(0, runner.audio.getPosition());

    player.findViewById(R.id.stop_button).performClick();
    // Stop resets the position to -1, and the now-playing text falls back to not_playing.
    assertEquals(-1, runner.audio.getPosition());
    assertEquals(player.getString(R.string.not_playing), nowPlaying.getText().toString());
  }

  @Test
  public void upShowsAndStartsTheDashboardClearingTheScreensAboveIt() throws Exception {
    Audioplayer_1596795212_370e86d323 player = start();
    assertTrue((player.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    // android.R.id.home is the action bar's Up item.
    shadowOf(player).clickMenuItem(android.R.id.home);
    Intent up = shadowOf(player).getNextStartedActivity();
    assertEquals(Dashboard_000.class.getName(), up.getComponent().getClassName());
    assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
  }

  @Test
  public void trackInfoShowsDialog2WithTheTracksMetadata() throws Exception {
    // The metadata is keyed by this data source, the URL of track 0 with an empty header map, and
    // is seeded before start so the track-info lookup finds it.
    DataSource source = DataSource.toDataSource(url(1), new HashMap<>());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Pak Burung");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Masteran");
    Audioplayer_1596795212_370e86d323 player = start();
    PlayerRunner.row(player, 0).findViewById(R.id.track_info_button).performClick();
    runner.runUntil(() -> player.showingTrackInfo);
    String text = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    // The expected message is the title, an Artist line, an Album line and then the track's
    // relative file path.
    assertEquals(runner.audio.getTrack(0).title + "\nArtist: Pak Burung\nAlbum: Masteran\nAudioplayer_1596795212_370e86d323/1.wav", text);
  }

  @Test
  public void trackInfoTimerRunningOutShowsDialog2WithoutDetails() throws Exception {
    Audioplayer_1596795212_370e86d323 player = start();
    // Every background task is dropped, so only the timeout can open the dialog.
    ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the metadata is never read
    PlayerRunner.row(player, 0).findViewById(R.id.track_info_button).performClick();
    // Advancing the main looper by exactly the timeout makes the timer fire.
    ShadowLooper.idleMainLooper(AudioplayerActivity.TRACK_INFO_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    assertTrue(player.showingTrackInfo);
    // Without metadata, only the title and the path appear.
    assertEquals(runner.audio.getTrack(0).title + "\nAudioplayer_1596795212_370e86d323/1.wav",
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
  }

  @Test
  public void unreadableTrackInfoShowsTheToast() throws Exception {
    // Reading url(2), the track in row 1, throws, so its info request fails.
    ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url(2), new HashMap<>()), new IllegalArgumentException());
    Audioplayer_1596795212_370e86d323 player = start();
    PlayerRunner.row(player, 1).findViewById(R.id.track_info_button).performClick();
    runner.runUntil(() -> ShadowToast.getLatestToast() != null);
    assertEquals(player.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    // On failure a toast is shown and no dialog opens.
    assertFalse(player.showingTrackInfo);
  }

  @Test
  public void downloadedTrackPlaysFromTheCachedFile() throws Exception {
    // The path is relative to the test's working directory.
    runner.serve("stubs/server");
    Audioplayer_1596795212_370e86d323 player = start();
    PlayerRunner.row(player, 0).findViewById(R.id.track_download_button).performClick();
    runner.runUntil(runner.audio::isPlaying);
    String path = runner.audio.getTrack(0).path;
    // After the download, the newest MediaPlayer plays the local cached path and not the URL.
    assertEquals(DataSource.toDataSource(path), runner.players.get(runner.players.size() - 1).getDataSource());
    // The cached file must have the same length as the file that was served.
    assertEquals(new File("stubs/server/Audioplayer_1596795212_370e86d323/1.wav").length(), new File(path).length());
  }

  @Test
  public void failedDownloadsReachOnErrorWithTheirCodes() throws Exception {
    // This directory does not hold the track, so the server answers 404.
    runner.serve("stubs/server/none");
    Audioplayer_1596795212_370e86d323 player = start();
    // the server has no such track: -1
    PlayerRunner.row(player, 0).findViewById(R.id.track_download_button).performClick();
    runner.runUntil(() -> player.lastErrorMessage != null);
    assertEquals(player.getString(R.string.unable_to_download_track), player.lastErrorMessage);
    assertEquals(player.lastErrorMessage, ShadowToast.getTextOfLatestToast());
    // no connection: -3
    shadowOf(player.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    PlayerRunner.row(player, 1).findViewById(R.id.track_download_button).performClick();
    assertEquals(player.getString(R.string.no_connection), player.lastErrorMessage);
  }
}
