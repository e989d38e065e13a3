/*
 * Drives AudioCacheService through Robolectric against a local HTTP server that answers every path
 * with the five bytes "chirp". Intents reach the service through command, which creates it once
 * and delivers each start with a rising start id; ServiceRunner starts the worker services it asks
 * for and collects its broadcasts, which each test awaits. The tests cover a download and a repeat
 * hit on the cache, delete, saving and reloading the cache, cancelling a download in flight, and
 * refusing to queue when offline.
 */
package com.dorsavex.kicauburunglengkap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
  /**
   * Action of the cancel broadcast; cancelsQueuedDownload counts two of them.
   */
  private static final String FILE_CANCELLED = "com.dorsavex.kicauburunglengkap.FileDownloader.broadcast.CANCELLED";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * requested opens once /slow.mp3 has been asked for, and release lets that request go on;
   * together they hold a download in flight.
   */
  private final CountDownLatch requested = new CountDownLatch(1);
  private final CountDownLatch release = new CountDownLatch(1);
  private HttpServer server;
  private ServiceRunner broadcasts;
  private ServiceController<AudioCacheService> controller;
  private int startId;

  @Before
  public void setUp() throws Exception {
    // Android creates the manifest's providers when the process starts; Robolectric leaves it to the test
    Robolectric.setupContentProvider(ContextProvider.class);
    // Port 0 lets the system choose a free port, which url reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      if (ex.getRequestURI().getPath().equals("/slow.mp3")) {
        requested.countDown();
        try {
          // The wait is bounded, so a test that never releases still lets the handler finish after
          // ten seconds.
          release.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
      // The length 5 matches the bytes of "chirp" written next.
      ex.sendResponseHeaders(200, 5);
      ex.getResponseBody().write("chirp".getBytes());
      ex.close();
    });
    server.start();
    broadcasts = new ServiceRunner(AudioCacheService.BROADCAST_DOWNLOADED, AudioCacheService.BROADCAST_ALREADY_IN_CACHE,
        AudioCacheService.BROADCAST_DELETED, AudioCacheService.BROADCAST_SAVED, AudioCacheService.BROADCAST_STATUS_CHANGE,
        FILE_CANCELLED);
  }

  @After
  public void tearDown() {
    // Released before the server stops, so a handler still blocked on /slow.mp3 can finish.
    release.countDown();
    if (controller != null) controller.destroy();
    broadcasts.close();
    server.stop(0);
  }

  private String url(String name) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
  }

  /** Sends an intent to the service the way startService does, creating the service first. */
  private AudioCacheService command(String action, String extra, String value) {
    Intent intent = new Intent(action, null, app, AudioCacheService.class).putExtra(extra, value);
    // The first command creates the service with its intent; later ones reuse the same instance,
    // as startService does.
    if (controller == null) controller = Robolectric.buildService(AudioCacheService.class, intent).create();
    // startId counts 1, 2, 3 over the test's commands.
    controller.withIntent(intent).startCommand(0, ++startId);
    return controller.get();
  }

  /** Downloads a URL into the cache and returns the cached file's path. */
  private String download(String url) throws Exception {
    command(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url);
    // Runs the next service the command started; without it no file would be fetched.
    ServiceRunner.startNext();
    return broadcasts.await(AudioCacheService.BROADCAST_DOWNLOADED).getStringExtra(AudioCacheService.EXTRA_TO_PATH);
  }

  @Test
  public void downloadsIntoCacheThenFindsItThere() throws Exception {
    String url = url("bird.mp3");
    String path = download(url);
    AudioCacheService service = controller.get();
    // The cached file is named after the last path segment of the URL.
    assertEquals(new File(service.getCacheDirectory(), "bird.mp3").getPath(), path);
    assertArrayEquals("chirp".getBytes(), Files.readAllBytes(new File(path).toPath()));
    assertEquals(CacheItem.State.DOWNLOADED, service.getItem(url).state);
    assertTrue(service.isCached(url));

    command(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url);
    Intent already = broadcasts.await(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
    assertEquals(path, already.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
    assertNull(shadowOf(app).getNextStartedService());
    // Only a queued download holds the "Downloading" notification
    assertNull(shadowOf(service).getLastForegroundNotification());

    // Leaving the unnamed cache carries its downloads over to the cache switched to
    service.switchToCache("other.cache");
    assertTrue(service.isCached(url));
  }

  @Test
  public void deletesDownloadedFile() throws Exception {
    String url = url("bird.mp3");
    String path = download(url);
    AudioCacheService service = command(AudioCacheService.ACTION_DELETE, AudioCacheService.EXTRA_FROM_URI, url);
    Intent deleted = broadcasts.await(AudioCacheService.BROADCAST_DELETED);
    assertEquals(path, deleted.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
    assertFalse(new File(path).exists());
    assertFalse(service.isCached(url));
  }

  @Test
  public void savedCacheLoadsIntoFreshService() throws Exception {
    String url = url("bird.mp3");
    String path = download(url);
    command(AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.EXTRA_FILENAME, "birds.cache");
    ServiceRunner.startNext();
    // A change made while the saver runs is not saved by it
    Thread.sleep(5);
    // Made after the saver's 5 ms head start, this change is not in birds.cache, so the cache
    // still counts as changed and the only-if-changed save below starts AudioCacheSaver again.
    controller.get().setItemState(url("other.mp3"), CacheItem.State.QUEUED);
    broadcasts.await(AudioCacheService.BROADCAST_SAVED);
    controller.withIntent(new Intent(AudioCacheService.ACTION_SAVE_CACHE, null, app, AudioCacheService.class)
        .putExtra(AudioCacheService.EXTRA_FILENAME, "birds.cache").putExtra(AudioCacheService.EXTRA_ONLY_IF_CHANGED, true))
        .startCommand(0, ++startId);
    assertEquals(AudioCacheSaver.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

    // A new process: no service, no cache in memory
    controller.destroy();
    controller = null;
    // Registering null for the name drops the in-memory cache, so the loaded one must come from
    // the file.
    AudioCacheService.registerCache("birds.cache", null);

    AudioCacheService fresh = command(AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.EXTRA_FILENAME, "birds.cache");
    ServiceRunner.startNext();
    // The load finishes on its own, so the test waits until the cache is registered before
    // switching to it.
    ServiceRunner.waitUntil(() -> AudioCacheService.getCache("birds.cache") != null);
    fresh.switchToCache("birds.cache");
    assertTrue(fresh.isCached(url));
    assertEquals(path, fresh.getFilePath(url));
  }

  @Test
  public void cancelsQueuedDownload() throws Exception {
    String url = url("slow.mp3");
    AudioCacheService service = command(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url);
    // Right after the command the item is QUEUED, before any downloader runs.
    assertEquals(CacheItem.State.QUEUED, service.getItem(url).state);
    ServiceController<?> downloader = ServiceRunner.startNext();
    // The request has reached the server and is blocked there, so the download is in flight when
    // it is cancelled.
    assertTrue(requested.await(10, TimeUnit.SECONDS));

    service.cancel(url);
    // The cancel reaches the downloader as a started-service intent, delivered here with start id
    // 2 after the first download.
    downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    // Android destroys the downloader once it has stopped itself
    downloader.destroy();
    // Released only after the downloader is destroyed, so the blocked transfer cannot end as a
    // download.
    release.countDown();

    // One CANCELLED answers the cancel request, the other ends the download
    ServiceRunner.waitUntil(() -> broadcasts.count(FILE_CANCELLED) == 2);
    assertEquals(CacheItem.State.CANCELLED, service.getItem(url).state);
    assertFalse(service.isCached(url));
    assertEquals(0, broadcasts.count(AudioCacheService.BROADCAST_DOWNLOADED));
  }

  @Test
  public void queuesNothingWhenNotConnected() {
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // An active network that reports DISCONNECTED makes the service treat the device as offline.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    String url = url("bird.mp3");
    AudioCacheService service = command(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url);
    // Offline, the service starts no downloader, records no item and shows no notification.
    assertNull(shadowOf(app).getNextStartedService());
    assertFalse(service.containsItem(url));
    assertNull(shadowOf(service).getLastForegroundNotification());
  }
}
