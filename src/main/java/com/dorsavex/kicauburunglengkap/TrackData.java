/*
 * Pairs the resolved address a track was fetched from with the path of its cached file.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * A fetched track: the address it came from and the file in the audio cache that holds it.
 */
final class TrackData
{
    final String url;
    final String path;

    TrackData(String url, String path)
    {
        this.url = url;
        this.path = path;
    }
}
