/*
 * A player subclass wired to its own playlist manager. The manager receives the loaded playlist
 * through setSharedPlaylist and supplies the prefix through getPrefsPrefix. Its helpers fill the
 * detail fields, errorMessage and trackDetailsVisible. getTrackInfoText builds the info text from
 * the title, artist, album, year, comment and path.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596795559_a1ba8b55f7_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596795559_a1ba8b55f7 extends AudioplayerActivity {
    /**
     * Holds the message of the most recent -1 or -3 error. Other codes leave the previous value in
     * place.
     */
    String errorMessage;
    String detailTitle;
    String detailArtist;
    String detailAlbum;
    String detailYear;
    String detailComment;
    String detailPath;
    /**
     * The info listener sets this to true right before dialog 2 is shown.
     */
    boolean trackDetailsVisible;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1596795559_a1ba8b55f7_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1596795559_a1ba8b55f7_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    void setManagerPlaylist(Playlist header) {
        Audioplayer_1596795559_a1ba8b55f7_PlaylistManager.setSharedPlaylist(header);
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1596795559_a1ba8b55f7_PlaylistManager.getPrefsPrefix();
    }

    @Override
    String getManagerExtraPrefix() {
        return "com.example.kicauburunglengkap.PlaylistManager.extra.";
    }

    @Override
    TrackSource.Callback createTrackDataCallback(AudioItem item) {
        return new Audioplayer_1596795559_a1ba8b55f7_TrackDataCallback(this, item);
    }

    @Override
    TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1596795559_a1ba8b55f7_TrackInfoListener(this, item);
    }

    @Override
    Runnable createTrackInfoTimeout(AudioItem item) {
        return new Audioplayer_1596795559_a1ba8b55f7_TrackInfoTimeout(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1596795559_a1ba8b55f7_TrackInfoError(this);
    }

    @Override
    String getTrackInfoText() {
        // Here year rather than genre is the third labelled line, read from detailYear.
        return infoText(detailTitle, infoLine(R.string.info_artist, detailArtist), infoLine(R.string.info_album, detailAlbum),
                infoLine(R.string.info_year, detailYear), detailComment, detailPath);
    }
}
