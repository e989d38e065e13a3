/*
 * Test harness shared by the player tests. The constructor installs the content provider,
 * pre-binds the two audio services and hooks MediaPlayer creation. start goes from the launcher
 * intent through the dashboard tile to a running player activity, and runUntil keeps running the
 * services the app asks to start until a condition holds. Every controller built here is kept in
 * created, with activities ahead of services and the newest activity first, so that close can
 * destroy them all. serve is needed only for downloads and must run before the download is
 * requested.
 */
package com.dorsavex.kicauburunglengkap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts players from their dashboard tiles as Android does: the services they bind (AudioService,
 * AudioCacheService) are created and bound, the services they start run as started services, and
 * the bird-sound server stand-in (stubs/server) answers on the address R.string.bird_sound_server
 * names. Every MediaPlayer the app creates is kept in players.
 */
final class PlayerRunner {
  final Application app = RuntimeEnvironment.getApplication();
  final AudioService audio;
  /**
   * The create listener fills this list in creation order, so the tests read its last element for
   * the newest MediaPlayer.
   */
  final List<ShadowMediaPlayer> players = new ArrayList<>();
  /**
   * Holds the action of every intent that runUntil actually ran, so a test can check whether a
   * service command was issued.
   */
  final List<String> started = new ArrayList<>();
  /**
   * Holds the intents that bind registered, so runUntil can tell a binding apart from a real
   * start.
   */
  private final List<Intent> bound = new ArrayList<>();
  private final List<ComponentController<?, ?>> created = new ArrayList<>();
  private HttpServer server;

  PlayerRunner() {
    // Android creates the manifest's providers when the process starts; Robolectric leaves it to the test
    Robolectric.setupContentProvider(ContextProvider.class);
    audio = bind(AudioService.class);
    bind(AudioCacheService.class);
    // Every media source reports a 1000 ms duration and no preparation delay, so playback can
    // begin without real audio.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
  }

  private <T extends Service> T bind(Class<T> type) {
    // The service is only created here; its onBind result is handed to the shadow below, so a
    // later bindService gets that binder without binding through Robolectric.
    ServiceController<T> controller = Robolectric.buildService(type).create();
    created.add(controller);
    T service = controller.get();
    Intent intent = new Intent(app, type);
    bound.add(intent);
    // From here on, a bindService with an intent equal to this one connects straight to this
    // service's binder.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    return service;
  }

  /** Serves the files under root (the stand-in: stubs/server) on the bird-sound server's address, until close. */
  PlayerRunner serve(String root) throws Exception {
    // Only the port of the configured server URL is used and the host is always loopback, so the
    // URL must name a port; without one getPort gives -1 and creating the address fails.
    int port = URI.create(app.getString(R.string.bird_sound_server)).getPort();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      // The request path is appended to root, so /Audioplayer_1596795212_370e86d323/1.wav is read
      // from root/Audioplayer_1596795212_370e86d323/1.wav, and every file is sent as audio/wav.
      File file = new File(root, exchange.getRequestURI().getPath());
      if (file.isFile()) {
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, file.length());
        Files.copy(file.toPath(), exchange.getResponseBody());
      } else {
        // A length of -1 sends the 404 with no body.
        exchange.sendResponseHeaders(404, -1);
      }
      exchange.close();
    });
    server.start();
    return this;
  }

  /** Destroys what was created, so that no receiver outlives its test in LocalBroadcastManager's process-wide instance. */
  void close() {
    for (ComponentController<?, ?> controller : created) {
      // Activities sit ahead of services in created, so they are destroyed before the services
      // they bound.
      if (controller instanceof ActivityController) ((ActivityController<?>) controller).destroy();
      else ((ServiceController<?>) controller).destroy();
    }
    if (server != null) server.stop(0);
  }

  /** Taps the player's tile on the dashboard and starts the activity the tap asks for, with its tracks listed. */
  <T extends AudioplayerActivity> T start(Class<T> type) throws Exception {
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Dashboard_000 dashboard = created(Robolectric.buildActivity(Dashboard_000.class, launcher).setup()).get();
    // The tile's position is the index of the activity class name in the dashboard's class array.
    int position = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(type.getName());
    RecyclerView grid = (RecyclerView) dashboard.findViewById(R.id.dashboard_grid);
    grid.scrollToPosition(position);
    // The RecyclerView creates the holder for the scrolled-to position only after it lays out, so
    // the test waits for the holder before tapping it.
    ServiceRunner.waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
    grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    Intent intent = shadowOf(dashboard).getNextStartedActivity();
    // The class is taken from the started intent and not from type, so if the tap starts some
    // other activity, asSubclass throws and the test fails.
    T player = created(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(type), intent).setup()).get();
    // The track list fills through services the activity starts, so runUntil must run them before
    // the list has any rows.
    runUntil(() -> tracks(player).getCount() > 0);
    return player;
  }

  private <C extends ComponentController<?, ?>> C created(C controller) {
    // New activities go to the front, so close destroys the most recent one first.
    created.add(0, controller);
    return controller;
  }

  static ListView tracks(AudioplayerActivity player) {
    return (ListView) player.findViewById(R.id.track_list);
  }

  /** The row the track list shows for a track. */
  static View row(AudioplayerActivity player, int position) {
    ListView list = tracks(player);
    // Asks the adapter for a fresh row view with no recycled view, so the row can be read even if
    // it is off screen.
    return list.getAdapter().getView(position, null, list);
  }

  /** Runs the main looper and the services the app starts until the condition holds. */
  void runUntil(BooleanSupplier condition) {
    ServiceRunner.waitUntil(() -> {
      Intent intent;
      // Drains every pending start, including starts made by services that run during this same
      // pass.
      while ((intent = shadowOf(app).getNextStartedService()) != null) {
        // Robolectric lists the services bindService binds among the started ones
        if (bound.stream().anyMatch(intent::filterEquals)) continue;
        started.add(intent.getAction());
        try {
          Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
          // Each start builds a new service instance with start id 1 and does not reuse one
          // already running.
          Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
          throw new AssertionError(e);
        }
      }
      return condition.getAsBoolean();
    });
  }
}
