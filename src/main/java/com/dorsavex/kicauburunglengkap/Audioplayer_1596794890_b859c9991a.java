/*
 * A player subclass with its own playlist manager and per-request helpers. Four instance methods
 * forward to AudioplayerActivity's statics with this as the player. The helpers call
 * showTrackData, stopTrackInfoLookup, updateTrackInfo and resetTrackInfoDialog instead of the
 * statics. They fill trackTitle, trackArtist, trackAlbum, trackGenre, trackDetails and
 * trackDescription, which getTrackInfoText reads.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player with its own listeners, Audioplayer_1596794890_b859c9991a_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596794890_b859c9991a extends AudioplayerActivity {
    /**
     * Holds the last message reported with error code -1 or -3 by the data callback.
     */
    String trackError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    /**
     * Both the listener and the timeout set this to an empty string.
     */
    String trackDetails;
    String trackDescription;
    boolean trackInfoReady;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1596794890_b859c9991a_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1596794890_b859c9991a_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    void setManagerPlaylist(Playlist header) {
        Audioplayer_1596794890_b859c9991a_PlaylistManager.setLoadedPlaylist(header);
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1596794890_b859c9991a_PlaylistManager.getActionPrefix();
    }

    @Override
    String getManagerExtraPrefix() {
        return "com.sampledev.kicauburunglengkap.PlaylistManager.extra.";
    }

    @Override
    TrackSource.Callback createTrackDataCallback(AudioItem item) {
        return new Audioplayer_1596794890_b859c9991a_TrackDataCallback(this, item);
    }

    @Override
    TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1596794890_b859c9991a_TrackInfoListener(this, item);
    }

    @Override
    Runnable createTrackInfoTimeout(AudioItem item) {
        return new Audioplayer_1596794890_b859c9991a_TrackInfoTimeout(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1596794890_b859c9991a_TrackInfoError(this);
    }

    @Override
    String getTrackInfoText() {
        // trackDetails and trackDescription fill the two unlabelled slots after the genre line.
        return infoText(trackTitle, infoLine(R.string.info_artist, trackArtist), infoLine(R.string.info_album, trackAlbum),
                infoLine(R.string.info_genre, trackGenre), trackDetails, trackDescription);
    }

    /**
     * Each wrapper passes this to the matching static, so a helper that holds only this instance
     * reaches the statics through it.
     */
    void showTrackData(AudioItem item, TrackData trackData) {
        onTrackResult(this, item, trackData);
    }

    void stopTrackInfoLookup() {
        stopTrackInfoTimer(this);
    }

    void updateTrackInfo() {
        updateTrackInfoText(this);
    }

    void resetTrackInfoDialog() {
        resetTrackInfoRequest(this);
    }
}
