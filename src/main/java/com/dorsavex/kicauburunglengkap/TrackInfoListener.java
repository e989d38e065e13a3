/*
 * Receives the outcome of one metadata read; null means the track carries no tags.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Hears the metadata read from a track: its TrackInfo, or null when the track has none.
 */
interface TrackInfoListener
{
    void onTrackInfo(TrackInfo trackInfo);
}
