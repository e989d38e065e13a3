/*
 * Player activity that plugs its own playlist manager class and its own track callbacks into
 * AudioplayerActivity through the overridden hook and factory methods. Each create method binds a
 * new listener to this activity and the given item. Those listeners write the info fields and
 * trackErrorMessage back onto this object. getTrackInfoText then builds the dialog text from those
 * fields, with a year line where other players show genre.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596763228_c321b0022a_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596763228_c321b0022a extends AudioplayerActivity {
    /**
     * Written by the track-data callback for error codes -1 and -3 only; nothing in this class
     * clears it.
     */
    String trackErrorMessage;
    /**
     * Filled by this player's info listener from the fetched year, or set to empty by it and by
     * the timeout.
     */
    String infoYear;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1596763228_c321b0022a_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1596763228_c321b0022a_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    void setManagerPlaylist(Playlist header) {
        Audioplayer_1596763228_c321b0022a_PlaylistManager.setCurrentPlaylist(header);
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1596763228_c321b0022a_PlaylistManager.getActionPrefix();
    }

    @Override
    String getManagerExtraPrefix() {
        return "com.sampledev.kicauburunglengkap.PlaylistManager.extra.";
    }

    @Override
    TrackSource.Callback createTrackDataCallback(AudioItem item) {
        return new Audioplayer_1596763228_c321b0022a_TrackDataCallback(this, item);
    }

    @Override
    TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1596763228_c321b0022a_TrackInfoListener(this, item);
    }

    @Override
    Runnable createTrackInfoTimeout(AudioItem item) {
        return new Audioplayer_1596763228_c321b0022a_TrackInfoTimeout(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1596763228_c321b0022a_TrackInfoError(this);
    }

    @Override
    String getTrackInfoText() {
        // Artist, album and year each go through infoLine with their label, while title, comment
        // and description are passed to infoText as they are.
        return infoText(infoTitle, infoLine(R.string.info_artist, infoArtist), infoLine(R.string.info_album, infoAlbum),
                infoLine(R.string.info_year, infoYear), infoComment, infoDescription);
    }
}
