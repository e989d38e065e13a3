/*
 * Reads a track's tags with a MediaMetadataRetriever, choosing the network overload of
 * setDataSource for http and https addresses and the path overload otherwise, and releases the
 * retriever on every path.
 */
package com.dorsavex.kicauburunglengkap;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * A track's metadata, as Android's MediaMetadataRetriever reads it from the track's file or from
 * its address on the server.
 */
final class TrackInfo
{
    String title;
    String artist;
    String album;
    String genre;
    String year;

    /**
     * The metadata of the track at this path or http address, or null when it has none. Throws
     * RuntimeException (IllegalArgumentException) when the track can't be read.
     */
    static TrackInfo read(String source)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // The prefix test is case sensitive; an address starting "HTTP:" goes to the path
            // overload.
            if (source.startsWith("http:") || source.startsWith("https:")) {
                // The overload with a header map is the one that opens network addresses; the
                // empty map adds no request headers.
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                retriever.setDataSource(source);
            }
            TrackInfo info = new TrackInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            // A track with no tags at all gives null rather than an object of nulls, which is how
            // listeners tell that nothing was found.
            if (info.title == null && info.artist == null && info.album == null && info.genre == null && info.year == null) {
                return null;
            }
            return info;
        }
        finally
        {
            // Runs even when setDataSource throws; release's IOException is only logged, so it
            // never replaces the result or an exception already on its way out.
            try
            {
                retriever.release();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
