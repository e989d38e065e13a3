/*
 * download() opens an HttpURLConnection, optionally sends an Accept header and rejects unwanted
 * content types, then copies the body to the file in 8 KB reads. The ProgressCallback is told the
 * total first, then gets a report each time another chunkSize bytes have arrived, plus a final
 * one. A true from any in-loop report stops the copy. The inner finally deletes a partial file on
 * cancel or error, and the outer one always disconnects.
 */
package com.dorsavex.kicauburunglengkap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Downloads a URL to a file, reporting progress in chunks to a callback that can cancel.
 */
final class DownloadManager {

    interface ProgressCallback {
        /** The number of bytes between progress reports. */
        int chunkSize();

        /** Told the size of the download, or 0 when the size is unknown. */
        void setTotalBytes(long total);

        /** Told the bytes downloaded so far; returns true to cancel the download. */
        boolean onProgress(long downloadedBytes);
    }

    /**
     * Download fromUri to toFile. The Accept header is sent when given; an answer whose MIME type
     * is one of unacceptableMimeTypes fails with IOException. A cancelled or failed download
     * leaves no file behind.
     */
    static void download(String fromUri, File toFile, String acceptHeader, Collection<String> unacceptableMimeTypes, ProgressCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            InputStream in = connection.getInputStream();

            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Keeps only the media type, lowercased: "text/HTML; charset=utf-8" becomes
                // "text/html". Entries in unacceptableMimeTypes therefore match only if written in
                // lowercase.
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + " from " + fromUri);
                }
            }

            // getContentLength() returns -1 when the length is unknown or beyond int range; max
            // turns that into 0.
            long totalBytes = Math.max(connection.getContentLength(), 0);
            callback.setTotalBytes(totalBytes);
            int chunkSize = callback.chunkSize();

            boolean complete = false;
            OutputStream out = new FileOutputStream(toFile);
            try {
                byte[] buffer = new byte[8192];
                long downloadedBytes = 0;
                // Reports fall due at each multiple of chunkSize; with chunkSize 65536, the first
                // comes once at least 65536 bytes have arrived. A chunkSize of 0 or less makes
                // every read report.
                long nextReport = chunkSize;
                long reportedBytes = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    downloadedBytes += count;
                    if (downloadedBytes >= nextReport) {
                        nextReport += chunkSize;
                        reportedBytes = downloadedBytes;
                        // Returning here leaves complete false, so the finally below deletes the
                        // partial file.
                        if (callback.onProgress(downloadedBytes)) {
                            return;
                        }
                    }
                }
                complete = true;
                // Sends a closing report unless the last in-loop report already covered every
                // byte; an empty body reports 0. Its return value is ignored because the file is
                // already complete.
                if (downloadedBytes != reportedBytes) {
                    callback.onProgress(downloadedBytes);
                }
            } finally {
                out.close();
                if (!complete) {
                    toFile.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
