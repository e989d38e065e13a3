/*
 * Plugs a playlist manager class and four callback classes into AudioplayerActivity, passing this
 * activity to each callback. The callbacks store their results in the fields below, and
 * getTrackInfoText later turns those fields into the info text.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596797706_b89fbcf6ab_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596797706_b89fbcf6ab extends AudioplayerActivity {
    /**
     * Written by the track data callback for error codes -3 and -1.
     */
    String downloadMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    /**
     * Always set to an empty string by the info listener and the timeout.
     */
    String trackNotes;
    /**
     * Filled from the item's description by the info listener and the timeout, and placed last in
     * the info text.
     */
    String trackDescription;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1596797706_b89fbcf6ab_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1596797706_b89fbcf6ab_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    void setManagerPlaylist(Playlist header) {
        Audioplayer_1596797706_b89fbcf6ab_PlaylistManager.setLoadedPlaylist(header);
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1596797706_b89fbcf6ab_PlaylistManager.getPrefix();
    }

    @Override
    String getManagerExtraPrefix() {
        return "com.example.kicauburunglengkap.PlaylistManager.extra.";
    }

    @Override
    TrackSource.Callback createTrackDataCallback(AudioItem item) {
        return new Audioplayer_1596797706_b89fbcf6ab_TrackDataCallback(this, item);
    }

    @Override
    TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1596797706_b89fbcf6ab_TrackInfoListener(this, item);
    }

    @Override
    Runnable createTrackInfoTimeout(AudioItem item) {
        return new Audioplayer_1596797706_b89fbcf6ab_TrackInfoTimeout(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1596797706_b89fbcf6ab_TrackInfoError(this);
    }

    /**
     * Artist, album and genre each pass through infoLine with their label resource, while the
     * title, notes and description go in as plain strings.
     */
    @Override
    String getTrackInfoText() {
        return infoText(trackTitle, infoLine(R.string.info_artist, trackArtist), infoLine(R.string.info_album, trackAlbum),
                infoLine(R.string.info_genre, trackGenre), trackNotes, trackDescription);
    }
}
