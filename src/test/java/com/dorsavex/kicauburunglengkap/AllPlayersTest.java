/*
 * Runs one Robolectric test per activity class in players(), each against the stub server content:
 * it starts the player, checks one list row per entry of the player's own files array, opens track
 * 0's info dialog and looks for the registered artist, then downloads track 0 and checks the media
 * player reads the cached file.
 */
package com.dorsavex.kicauburunglengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Each player is its own code: every one, started from its tile, lists its tracks, shows a
 * track's metadata in dialog 2 and plays a downloaded track from the cache. PlayerTest covers
 * Audioplayer_1596795212_370e86d323 case by case.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AllPlayersTest {
  /**
   * The {0} pattern labels each run with the class, so a failure names the player.
   */
  @Parameters(name = "{0}")
  public static Collection<Object[]> players() {
    return Arrays.asList(new Object[][] {
        {Audioplayer_1596796440_38ccbf06b2.class},
        {Audioplayer_1596798150_a21ff19f8f.class},
        {Audioplayer_1596765441_22faf11d01.class},
        {Audioplayer_1596765934_c6ad3e2b21.class},
        {Audioplayer_1596766166_c0c1cbba32.class},
        {Audioplayer_1596794006_6eb30075ac.class},
        {Audioplayer_1596794422_121307fa4b.class},
        {Audioplayer_1596797375_7c19eb8e97.class},
        {Audioplayer_1596797592_677c6ad11e.class},
        {Audioplayer_1596797706_b89fbcf6ab.class},
        {Audioplayer_1596797834_f413d9e981.class},
        {Audioplayer_1596797967_de203e952b.class},
        {Audioplayer_1596794805_5565d71a29.class},
        {Audioplayer_1596794890_b859c9991a.class},
        {Audioplayer_1596795795_961e3ca1a7.class},
        {Audioplayer_1596796845_5902803322.class},
        {Audioplayer_1596796995_6b6c9da6e9.class},
        {Audioplayer_1596763228_c321b0022a.class},
        {Audioplayer_1596794581_3f96fe8147.class},
        {Audioplayer_1596795559_a1ba8b55f7.class},
        {Audioplayer_1596796698_a8d54febb0.class},
        {Audioplayer_1596796031_0ec5e21b21.class},
    });
  }

  private final Class<? extends AudioplayerActivity> type;
  private final PlayerRunner runner = new PlayerRunner();

  public AllPlayersTest(Class<? extends AudioplayerActivity> type) {
    this.type = type;
  }

  @After
  public void tearDown() {
    runner.close();
  }

  @Test
  public void listsShowsTrackInfoAndPlaysADownloadedTrack() throws Exception {
    String name = type.getSimpleName();
    String url = runner.app.getString(R.string.bird_sound_server) + name + "/1.wav";
    // The shadow keys metadata by data source, and TrackInfo.read passes an http address with an
    // empty header map, so the key is built the same way or the lookup finds nothing.
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<>()),
        MediaMetadataRetriever.METADATA_KEY_ARTIST, "Pak Burung");
    AudioplayerActivity player = runner.serve("stubs/server").start(type);
    // Each player has its own array named after its simple class name, so it is found by name at
    // runtime; a missing array makes getIdentifier return 0 and getStringArray throw.
    int files = player.getResources().getStringArray(player.getResources().getIdentifier(name + "_files", "array", player.getPackageName())).length;
    assertEquals(files, PlayerRunner.tracks(player).getCount());

    PlayerRunner.row(player, 0).findViewById(R.id.track_info_button).performClick();
    // The info dialog is read only once the latest dialog is no longer a ProgressDialog.
    runner.runUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
    assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Pak Burung"));

    PlayerRunner.row(player, 0).findViewById(R.id.track_download_button).performClick();
    runner.runUntil(runner.audio::isPlaying);
    // The data source is the cached path rather than the address, as TrackSource.sourceOf chooses
    // when the file exists.
    assertEquals(DataSource.toDataSource(runner.audio.getTrack(0).path), runner.players.get(0).getDataSource());
  }
}
