/*
 * Tests the playlist managers by sending intents straight to their onStartCommand and reading the
 * broadcasts they cause. start must run first, because intent, expand and send build on the
 * prefix, extras and service it sets. send clears received, queues one intent, and then broadcasts
 * idles the worker looper and then the main looper before turning each received intent into a
 * short name with its status. The first test walks one manager through not-found, expand and save,
 * reload, stale and cancel; the last test repeats the main steps for every manager in MANAGERS,
 * finding each class and its setter by reflection.
 */
package com.dorsavex.kicauburunglengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The playlist managers driven through their own intents, each started as Android starts an
 * IntentService: onStartCommand queues the intent for the worker thread, whose broadcasts reach
 * LocalBroadcastManager receivers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
  private static final String PLAYER = "Audioplayer_1596795212_370e86d323";

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<Intent> received = new ArrayList<>();
  /**
   * This is the manager currently under test; start replaces it, and so does the second instance
   * built inside the loop.
   */
  private IntentService service;
  private String prefix;
  private String extras;
  /**
   * Start ids keep growing across all sends and managers, the way Android numbers successive
   * starts, and are never reset.
   */
  private int startId;

  /** Starts the manager and listens to its five broadcasts; word is its package's middle word. */
  private void start(Class<? extends IntentService> manager, String word, String player) {
    service = Robolectric.buildService(manager).create().get();
    // For example, the word dorsavex and the player PLAYER give
    // com.dorsavex.kicauburunglengkap.Audioplayer_1596795212_370e86d323.PlaylistManager. as the
    // prefix.
    prefix = "com." + word + ".kicauburunglengkap." + player + ".PlaylistManager.";
    // The extras' namespace has no player in it, so managers that share a word share extra names,
    // and a MANAGERS row with a fourth element overrides it after start.
    extras = "com." + word + ".kicauburunglengkap.PlaylistManager.extra.";
    IntentFilter filter = new IntentFilter();
    for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
      filter.addAction(prefix + "broadcast." + b);
    }
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    // Every call to start registers another receiver that writes into the same received list,
    // while each receiver's filter holds only its own manager's actions.
    LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        received.add(intent);
      }
    }, filter);
  }

  private Intent intent(String action, String fileName) {
    return new Intent(prefix + "action." + action).putExtra(extras + "FILENAME", fileName);
  }

  private Intent expand(String player, boolean save) {
    Intent i = intent("EXPAND", player + ".playlist").putExtra(extras + "SAVE_AFTER_EXPANDING", save);
    for (String a : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
      // Each array is found by name, for example Audioplayer_1596795212_370e86d323_titles, and
      // getIdentifier gives 0 for a name that does not exist.
      i.putExtra(extras + a + "_RES_ID", context.getResources().getIdentifier(player + "_" + a.toLowerCase(), "array", context.getPackageName()));
    }
    return i;
  }

  private Looper worker() {
    // mServiceLooper is IntentService's private looper for its worker thread; it is read by
    // reflection so the tests can idle or pause that thread.
    return ReflectionHelpers.getField(service, "mServiceLooper");
  }

  /** Sends one intent and returns the names of the broadcasts it caused, in order. */
  private List<String> send(Intent i) {
    received.clear();
    // onStartCommand is called directly, so the intent goes into the worker's queue just as it
    // would on a device.
    service.onStartCommand(i, 0, ++startId);
    return broadcasts();
  }

  private List<String> broadcasts() {
    // The worker is idled first so its broadcasts get posted, and then the main looper delivers
    // them to the receivers.
    shadowOf(worker()).idle();
    ShadowLooper.idleMainLooper();
    List<String> names = new ArrayList<>();
    for (Intent r : received) {
      String status = r.getStringExtra(extras + "STATUS");
      // For example, a PLAYLIST_NOT_LOADED broadcast with STATUS NOT_FOUND becomes
      // PLAYLIST_NOT_LOADED:NOT_FOUND, and one without a status keeps its bare name.
      names.add(r.getAction().substring(prefix.length() + "broadcast.".length()) + (status == null ? "" : ":" + status));
    }
    return names;
  }

  @Test
  public void loadExpandSaveReloadStaleAndCancel() throws InterruptedException {
    start(PlaylistManager.class, "dorsavex", PLAYER);
    String file = PLAYER + ".playlist";
    // Nothing has been saved yet, so the first LOAD finds no file.
    assertEquals(List.of("PLAYLIST_NOT_LOADED:NOT_FOUND"), send(intent("LOAD", file)));
    assertEquals(PlaylistStatus.NOT_FOUND, PlaylistManager.readStatus(service));

    // This playlist's name must come back unchanged after the save and reload below.
    PlaylistManager.setCurrentPlaylist(new Playlist(PLAYER, "Kutilang"));
    assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), send(expand(PLAYER, true)));
    assertEquals(PlaylistStatus.SAVED, PlaylistManager.readStatus(service));

    // Clearing the current playlist means the next playlist can only come from the saved file.
    PlaylistManager.setCurrentPlaylist(null);
    assertEquals(List.of("PLAYLIST_LOADED"), send(intent("LOAD", file)));
    assertEquals(PLAYER, received.get(0).getStringExtra(extras + "PLAYLIST_ID"));
    Playlist loaded = PlaylistManager.getCurrentPlaylist();
    assertEquals("Kutilang", loaded.name);
    assertEquals(2, loaded.tracks.size());
    assertEquals(PLAYER + "/2.wav", loaded.tracks.get(1).url);
    assertEquals("audio/wav", loaded.tracks.get(1).trackType);
    assertEquals(loaded, AudioService.getPlaylist());
    assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(service));

    // A file older than the maximum age the LOAD intent gives is stale.
    Thread.sleep(20);
    assertEquals(List.of("PLAYLIST_NOT_LOADED:STALE"), send(intent("LOAD", file).putExtra(extras + "MAX_AGE_MILLISECS", 10L)));

    // A CANCEL arriving while a LOAD waits in the worker's queue cancels that LOAD.
    shadowOf(worker()).pause();
    received.clear();
    service.onStartCommand(intent("LOAD", file), 0, ++startId);
    service.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, ++startId);
    shadowOf(worker()).unPause();
    assertEquals(List.of("ERROR:CANCELLED_LOADING"), broadcasts());
  }

  @Test
  public void expandingCountsAsLoadingAndSaving() {
    start(PlaylistManager.class, "dorsavex", PLAYER);
    assertEquals(PlaylistStatus.UNKNOWN, PlaylistManager.readStatus(service));
    assertFalse(PlaylistManager.isLoading(service));
    // The status lives in shared preferences named after the prefix without its trailing dot, so
    // writing EXPANDING there sets the state without running anything.
    service.getSharedPreferences(prefix.substring(0, prefix.length() - 1), 0).edit().putString("STATUS", "EXPANDING").commit();
    assertTrue(PlaylistManager.isLoading(service));
    assertTrue(PlaylistManager.isSaving(service));
    assertTrue(PlaylistManager.isExpanding(service));
  }

  /** Each manager: its player's id, the middle word of its names' package, its playlist setter (and its extras' word, when that differs). */
  private static final String[][] MANAGERS = {
      {"1596795212_370e86d323", "dorsavex", "setCurrentPlaylist"},
      {"1596763228_c321b0022a", "sampledev", "setCurrentPlaylist"},
      {"1596765441_22faf11d01", "dorsavex", "setCurrentPlaylist", "example"},
      {"1596765934_c6ad3e2b21", "dorsavex", "setCurrentPlaylist"},
      {"1596766166_c0c1cbba32", "example", "setCurrentPlaylist"},
      {"1596794006_6eb30075ac", "sampledev", "setCurrentPlaylist"},
      {"1596794422_121307fa4b", "example", "setCurrentPlaylist"},
      {"1596794581_3f96fe8147", "example", "setCurrentPlaylist"},
      {"1596794805_5565d71a29", "example", "setPlaylist"},
      {"1596794890_b859c9991a", "sampledev", "setLoadedPlaylist"},
      {"1596795559_a1ba8b55f7", "example", "setSharedPlaylist"},
      {"1596795795_961e3ca1a7", "dorsavex", "setCurrentPlaylist"},
      {"1596796031_0ec5e21b21", "example", "setCurrentPlaylist"},
      {"1596796440_38ccbf06b2", "dorsavex", "setCurrentPlaylist"},
      {"1596796698_a8d54febb0", "example", "setCurrentPlaylist"},
      {"1596796845_5902803322", "dorsavex", "setCurrent"},
      {"1596796995_6b6c9da6e9", "exampledev", "setCurrentPlaylist"},
      {"1596797375_7c19eb8e97", "example", "setCurrentPlaylist"},
      {"1596797592_677c6ad11e", "sampledev", "setCurrentPlaylist"},
      {"1596797706_b89fbcf6ab", "example", "setLoadedPlaylist"},
      {"1596797834_f413d9e981", "sampledev", "setLastPlaylist"},
      {"1596797967_de203e952b", "example", "setCurrentPlaylist"},
      {"1596798150_a21ff19f8f", "example", "setCurrentPlaylist"}
  };

  @Test
  public void everyManagerLoadsExpandsSavesReloadsAndCancels() throws ClassNotFoundException {
    for (String[] m : MANAGERS) {
      String player = "Audioplayer_" + m[0];
      // The player named in PLAYER has the plain class name PlaylistManager, and every other
      // manager's class name starts with its player's name.
      String name = PLAYER.equals(player) ? "PlaylistManager" : player + "_PlaylistManager";
      Class<? extends IntentService> manager = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(IntentService.class);
      start(manager, m[1], player);
      if (m.length > 3) {
        // The override comes after start because start resets extras from the package word.
        extras = "com." + m[3] + ".kicauburunglengkap.PlaylistManager.extra.";
      }
      String file = player + ".playlist";
      assertEquals(player, List.of("PLAYLIST_NOT_LOADED:NOT_FOUND"), send(intent("LOAD", file)));
      // The setter's name differs between managers, so it comes from the MANAGERS row and is
      // called by reflection with a playlist named after the player's id.
      ReflectionHelpers.callStaticMethod(manager, m[2], ClassParameter.from(Playlist.class, new Playlist(player, m[0])));
      // SAVE_AFTER_EXPANDING is false, so only PLAYLIST_EXPANDED is expected and the save is sent
      // as its own intent next.
      assertEquals(player, List.of("PLAYLIST_EXPANDED"), send(expand(player, false)));
      assertEquals(player + "/1.wav", AudioService.getPlaylist().tracks.get(0).url);
      assertEquals(player, List.of("PLAYLIST_SAVED"), send(intent("SAVE", file)));
      assertEquals(player, List.of("PLAYLIST_LOADED"), send(intent("LOAD", file)));
      assertEquals(player, received.get(0).getStringExtra(extras + "PLAYLIST_ID"));
      assertEquals(player + "/1.wav", AudioService.getPlaylist().tracks.get(0).url);

      // A CANCEL arriving while an EXPAND waits in a new manager's queue cancels that EXPAND, once.
      service = Robolectric.buildService(manager).create().get();
      shadowOf(worker()).pause();
      received.clear();
      service.onStartCommand(expand(player, false), 0, ++startId);
      service.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, ++startId);
      shadowOf(worker()).unPause();
      assertEquals(player, List.of("ERROR:CANCELLED_EXPANDING"), broadcasts());
    }
  }
}
