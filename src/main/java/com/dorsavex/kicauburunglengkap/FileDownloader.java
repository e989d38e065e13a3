/*
 * Downloads one URI to a file for each queued intent on the IntentService worker thread and
 * reports through local broadcasts: DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED and ERROR, each
 * carrying the request's extras plus the source URI. onStartCommand runs on the main thread before
 * an intent is queued, so a CANCEL intent can set the volatile cancelled flag and the current
 * ProgressListener's flag while onHandleIntent is still busy. onProgress hands that flag back to
 * DownloadManager on every chunk. The fromUri and timestamp fields record the request in progress
 * so that a cancel can be matched against it. broadcastManager is set in onCreate, before any
 * intent is handled.
 */
package com.dorsavex.kicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Replaced for each download; onStartCommand and onDestroy set its cancelled flag to stop the
     * transfer in progress.
     */
    ProgressListener progressListener;
    LocalBroadcastManager broadcastManager;
    /**
     * Written on the main thread by cancel requests and onDestroy, and read on the worker thread
     * after downloadFile returns.
     */
    private volatile boolean cancelled;
    private volatile String fromUri;
    /**
     * TIMESTAMP extra of the request in progress, 0 when the extra is absent; cancel requests
     * compare their own tag against it.
     */
    private volatile long timestamp;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file on success or when an existing file is kept, and null when an
     * argument is null or an IOException occurred (after an ERROR broadcast); an
     * IllegalArgumentException for an unguessable filename propagates to the caller.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        File toFile = null;
        if (fromUri != null && toPath != null) {
            // Resolve destination file
            toFile = new File(toPath);
            // A directory target gets a filename guessed from the URI; for example, toPath
            // "/sdcard/dl" with a URI ending in "song.mp3" becomes "/sdcard/dl/song.mp3".
            if (toFile.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                toFile = new File(toFile, filename);
            }

            // Break early if we shouldn't overwrite the existing file
            if (!overwrite && toFile.exists()) {
                // Returns before any DOWNLOADING broadcast, so onHandleIntent reports the existing
                // file as DOWNLOADED.
                return toFile;
            }

            // Hold a Wi-Fi lock while the download runs
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            try {
                if (wifiLock != null) {
                    // Without reference counting, a single release frees the lock however many
                    // times it was acquired.
                    wifiLock.setReferenceCounted(false);
                    try {
                        // A failed acquire is only logged, and the download continues without the
                        // lock.
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }

                // Notify potential listeners that the download is about to begin
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.dorsavex.kicauburunglengkap.FileDownloader.broadcast.DOWNLOADING");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (originalIntent != null) {
                    broadcastIntent.putExtras(originalIntent.getExtras());
                }
                broadcastIntent.putExtra("com.dorsavex.kicauburunglengkap.extra.FROM_URI", fromUri);
                broadcastIntent.putExtra("com.dorsavex.kicauburunglengkap.extra.TO_PATH", toFile.getAbsolutePath());
                broadcastManager.sendBroadcast(broadcastIntent);

                // Create listener for download progress notifications
                progressListener = new ProgressListener(fromUri, new Intent(originalIntent));

                // Download file
                DownloadManager.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, progressListener);
                return toFile;
            } catch (IOException e) {
                e.printStackTrace();
                broadcastError(fromUri, e.getMessage(), originalIntent);
            } finally {
                // The finally block releases the lock after success, after an IOException and
                // after any unchecked exception.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        return null;
    }

    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dorsavex.kicauburunglengkap.FileDownloader.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.dorsavex.kicauburunglengkap.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String fromUri, String reason, Intent originalIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dorsavex.kicauburunglengkap.FileDownloader.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.dorsavex.kicauburunglengkap.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.dorsavex.kicauburunglengkap.extra.ERROR_MESSAGE", reason);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Setting both flags lets a download still running stop at its next progress callback once
        // the service is being destroyed.
        this.cancelled = true;
        if (this.progressListener != null) {
            this.progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean overwrite;
        String fromUri;
        File toFile;
        fromUri = intent.getStringExtra("com.dorsavex.kicauburunglengkap.extra.FROM_URI");
        // A cancel honoured earlier was for an earlier request, so each request starts uncancelled.
        this.cancelled = false;
        // Recorded so onStartCommand can match a cancel's FROM_URI against the download in
        // progress.
        this.fromUri = fromUri;
        timestamp = intent.getLongExtra("com.dorsavex.kicauburunglengkap.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.dorsavex.kicauburunglengkap.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.dorsavex.kicauburunglengkap.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.dorsavex.kicauburunglengkap.extra.UNACCEPTABLE_MIME_TYPES");
        // A missing OVERWRITE extra means an existing file is replaced.
        overwrite = intent.getBooleanExtra("com.dorsavex.kicauburunglengkap.extra.OVERWRITE", true);
        if (fromUri != null && toPath != null) {
            toFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // Cancellation is checked before the result, so a cancelled request reports CANCELLED
            // even when a file was returned.
            if (cancelled) {
                broadcastCancelled(this.fromUri, intent);
                return;
            }
            else if (toFile != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.dorsavex.kicauburunglengkap.FileDownloader.broadcast.DOWNLOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    broadcastIntent.putExtras(intent.getExtras());
                }
                broadcastIntent.putExtra("com.dorsavex.kicauburunglengkap.extra.FROM_URI", this.fromUri);
                broadcastIntent.putExtra("com.dorsavex.kicauburunglengkap.extra.TO_PATH", toFile.getAbsolutePath());
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        } else if (!"com.dorsavex.kicauburunglengkap.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean shouldCancel = true;
            String action = intent.getAction();
            if (action != null && action.equals("com.dorsavex.kicauburunglengkap.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.dorsavex.kicauburunglengkap.extra.FROM_URI");
                long tag = intent.getLongExtra("com.dorsavex.kicauburunglengkap.extra.TIMESTAMP", 0);

                // If both tags are defined and the incoming request from tag is older than the recorded tag, DON'T cancel the current download
                if (tag != 0 && timestamp != 0 && tag < timestamp) {
                    shouldCancel = false;
                }

                // Stop download (if in progress) if no filter or filter matches current fromUri and tags are compatible
                if (fromUri == null || ((fromUri.length() > 0 && fromUri.equals(this.fromUri)) && shouldCancel)) {
                    this.cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }
                    broadcastCancelled(this.fromUri, intent);
                    // stopSelf requests the service to end, and onDestroy then sets the same
                    // cancel flags again.
                    stopSelf();
                }
            }
        }
        // Cancel intents are still passed to the base class, which queues them for onHandleIntent
        // like any other intent; there they do nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * One instance is created per download; DownloadManager reports the size through setTotalBytes
     * and each chunk through onProgress.
     */
    final class ProgressListener implements DownloadManager.ProgressCallback {
        boolean cancelled;
        private String fromUri;
        private Intent originalIntent;
        private long totalBytes;

        ProgressListener(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final int chunkSize() {
            // Request download progress chunks that are 5% of total file size,
            // but at least 2MB (also for files of unknown size)
            return Math.max((int) (totalBytes * 0.05), 2 * 1024 * 1024);
        }

        @Override
        public final boolean onProgress(long downloadedBytes) {

            // Notify interested parties regarding download progress
            if (!cancelled) {
                // No PROGRESS broadcast is sent once the download has been cancelled.
                broadcastProgress(fromUri, downloadedBytes, totalBytes, originalIntent);
            }

            // Return true if request should be cancelled
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long total) {
            // Until this is called, totalBytes stays 0, so chunkSize returns the 2 MB minimum and
            // PROGRESS broadcasts report a total of 0.
            this.totalBytes = total;
        }

        private void broadcastProgress(String fromUri, long downloadedBytes, long totalBytes, Intent originalIntent) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.dorsavex.kicauburunglengkap.FileDownloader.broadcast.PROGRESS");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (originalIntent != null) {
                broadcastIntent.putExtras(originalIntent.getExtras());
            }
            broadcastIntent.putExtra("com.dorsavex.kicauburunglengkap.extra.FROM_URI", fromUri);
            broadcastIntent.putExtra("com.dorsavex.kicauburunglengkap.extra.PROGRESS_BYTES", downloadedBytes);
            broadcastIntent.putExtra("com.dorsavex.kicauburunglengkap.extra.TOTAL_BYTES", totalBytes);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }
}
