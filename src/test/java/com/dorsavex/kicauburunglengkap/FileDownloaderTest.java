/*
 * Runs the FileDownloader service under Robolectric against a local HTTP server and checks the
 * broadcasts it sends and the file it writes. setUp gives the server three replies: a five-byte
 * audio body, an HTML page that the request refuses, and a six-megabyte body that stops halfway
 * until the release latch opens, so a cancel can arrive during a download. Each test builds an
 * intent with request, starts the service through start, waits on broadcasts for one action, then
 * checks the order and count of received intents and whether the target file exists. tearDown
 * opens the latch before stopping the server, so a stalled reply never holds up the stop.
 */
package com.dorsavex.kicauburunglengkap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
  /**
   * Every action and extra name below is built on this prefix, so the strings must match the
   * service's names exactly or no broadcast is caught.
   */
  private static final String P = "com.dorsavex.kicauburunglengkap.";
  private static final String DOWNLOADING = P + "FileDownloader.broadcast.DOWNLOADING";
  private static final String PROGRESS = P + "FileDownloader.broadcast.PROGRESS";
  private static final String DOWNLOADED = P + "FileDownloader.broadcast.DOWNLOADED";
  private static final String CANCELLED = P + "FileDownloader.broadcast.CANCELLED";
  private static final String ERROR = P + "FileDownloader.broadcast.ERROR";
  private static final int MB = 1024 * 1024;

  /**
   * The /long.mp3 handler and the cancel tests share this latch; the handler waits at most ten
   * seconds on it, so a test that never counts it down still ends.
   */
  private final CountDownLatch release = new CountDownLatch(1);
  private HttpServer server;
  private ServiceRunner broadcasts;
  private File target;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system pick a free port, and request reads the port back from getAddress, so
    // the tests never depend on a fixed port.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/bird.mp3", ex -> {
      ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
      // The declared length 5 matches the five bytes of "chirp", which downloadsWithProgress
      // expects as the single PROGRESS byte count.
      ex.sendResponseHeaders(200, 5);
      ex.getResponseBody().write("chirp".getBytes());
      ex.close();
    });
    server.createContext("/page", ex -> {
      ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
      ex.sendResponseHeaders(200, 6);
      ex.getResponseBody().write("<html>".getBytes());
      ex.close();
    });
    // 6 MB: the first 3 MB at once, the rest once the test releases it
    server.createContext("/long.mp3", ex -> {
      ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
      // The full 6 MB length is declared up front, so the downloader expects more data while only
      // the first 3 MB has arrived.
      ex.sendResponseHeaders(200, 6 * MB);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(new byte[3 * MB]);
        out.flush();
        // The reply blocks here, which gives cancels time to see a PROGRESS broadcast for the
        // first half and send CANCEL while the download is still open.
        release.await(10, TimeUnit.SECONDS);
        out.write(new byte[3 * MB]);
      } catch (Exception e) {
        // the downloader stopped reading
      }
    });
    server.start();
    // Only these five actions are caught, and received keeps them in arrival order for the
    // sequence assertions.
    broadcasts = new ServiceRunner(DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED, ERROR);
    target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bird.mp3");
  }

  @After
  public void tearDown() {
    // Counting down first lets a /long.mp3 handler that is still waiting finish at once instead of
    // sitting out its ten seconds.
    release.countDown();
    broadcasts.close();
    server.stop(0);
  }

  private Intent request(String path) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloader.class);
    intent.putExtra(P + "extra.FROM_URI", "http://127.0.0.1:" + server.getAddress().getPort() + path);
    intent.putExtra(P + "extra.TO_PATH", target.getPath());
    intent.putExtra(P + "extra.ACCEPT_HEADER", "audio/*");
    // Listing text/html as unacceptable is what makes /page end in ERROR even though the server
    // answers 200.
    intent.putStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html")));
    return intent;
  }

  private ServiceController<FileDownloader> start(Intent intent) {
    // The service is created and gets onStartCommand with start id 1, and later commands on the
    // same controller use ids 2 and 3.
    return Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, 1);
  }

  @Test
  public void downloadsWithProgress() throws Exception {
    start(request("/bird.mp3"));
    Intent done = broadcasts.await(DOWNLOADED);
    assertEquals(target.getAbsolutePath(), done.getStringExtra(P + "extra.TO_PATH"));
    // A five-byte body gives exactly one PROGRESS between DOWNLOADING and DOWNLOADED, and its byte
    // count is 5.
    assertEquals(Arrays.asList(DOWNLOADING, PROGRESS, DOWNLOADED), broadcasts.received.stream().map(Intent::getAction).toList());
    assertEquals(5L, broadcasts.received.get(1).getLongExtra(P + "extra.PROGRESS_BYTES", 0));
    assertArrayEquals("chirp".getBytes(), Files.readAllBytes(target.toPath()));
  }

  @Test
  public void refusesHtml() {
    start(request("/page"));
    Intent error = broadcasts.await(ERROR);
    assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
    assertEquals(0, broadcasts.count(DOWNLOADED));
    // A refused download must leave no file at the target path.
    assertFalse(target.exists());
  }

  @Test
  public void cancels() {
    Intent request = request("/long.mp3");
    ServiceController<FileDownloader> downloader = start(request);
    broadcasts.await(PROGRESS);

    Intent cancel = new Intent(P + "FileDownloader.action.CANCEL", null, RuntimeEnvironment.getApplication(), FileDownloader.class);
    cancel.putExtra(P + "extra.FROM_URI", request.getStringExtra(P + "extra.FROM_URI"));
    // The cancel carries the same FROM_URI as the request, and that URI is what ties it to the
    // running download.
    downloader.withIntent(cancel).startCommand(0, 2);
    // The downloader stopped itself, and Android destroys a service that stops itself
    assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
    // The service is destroyed the way Android destroys it after it stops itself, and then the
    // server is released so the stalled reply can end.
    downloader.destroy();
    release.countDown();

    // One CANCELLED answers the cancel request, the other ends the download
    ServiceRunner.waitUntil(() -> broadcasts.count(CANCELLED) == 2);
    assertEquals(0, broadcasts.count(DOWNLOADED));
    assertFalse(target.exists());
  }

  @Test
  public void aCancelLeavesTheNextDownloadAlone() {
    Intent request = request("/bird.mp3");
    ServiceController<FileDownloader> downloader = start(request);
    broadcasts.await(DOWNLOADED);

    Intent cancel = new Intent(P + "FileDownloader.action.CANCEL", null, RuntimeEnvironment.getApplication(), FileDownloader.class);
    cancel.putExtra(P + "extra.FROM_URI", request.getStringExtra(P + "extra.FROM_URI"));
    downloader.withIntent(cancel).startCommand(0, 2);
    // The cancel came after the first download had finished, so it must not stop this second
    // request for the same URI: the test expects a second DOWNLOADED, only the one CANCELLED that
    // answers the cancel, and no ERROR.
    downloader.withIntent(request).startCommand(0, 3);
    ServiceRunner.waitUntil(() -> broadcasts.count(DOWNLOADED) == 2);
    assertEquals(1, broadcasts.count(CANCELLED));
    assertEquals(0, broadcasts.count(ERROR));
  }
}
