/*
 * A player subclass that uses the plain PlaylistManager and creates TrackDownloadListener,
 * TrackInfoDialogListener, ShowTrackInfoRunnable and TrackInfoErrorRunnable, each given this
 * player. It declares only infoLocation and showingTrackInfo itself. Four instance methods expose
 * the AudioplayerActivity statics with this as the argument.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose manager is PlaylistManager and whose listeners are TrackDownloadListener,
 * TrackInfoDialogListener, ShowTrackInfoRunnable and TrackInfoErrorRunnable.
 */
public class Audioplayer_1596795212_370e86d323 extends AudioplayerActivity {
    /**
     * Passed last to infoText in getTrackInfoText.
     */
    String infoLocation;
    boolean showingTrackInfo;

    @Override
    Class<?> getManagerClass() {
        return PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    void setManagerPlaylist(Playlist header) {
        PlaylistManager.setCurrentPlaylist(header);
    }

    @Override
    String getManagerPrefix() {
        return PlaylistManager.getPrefix();
    }

    @Override
    String getManagerExtraPrefix() {
        return "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.";
    }

    @Override
    TrackSource.Callback createTrackDataCallback(AudioItem item) {
        return new TrackDownloadListener(this, item);
    }

    @Override
    TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new TrackInfoDialogListener(this, item);
    }

    @Override
    Runnable createTrackInfoTimeout(AudioItem item) {
        return new ShowTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new TrackInfoErrorRunnable(this);
    }

    @Override
    String getTrackInfoText() {
        return infoText(infoTitle, infoLine(R.string.info_artist, infoArtist), infoLine(R.string.info_album, infoAlbum),
                infoLine(R.string.info_genre, infoGenre), infoComment, infoLocation);
    }

    void handleTrackResult(AudioItem item, TrackData trackData) {
        onTrackResult(this, item, trackData);
    }

    /**
     * These no-argument wrappers share names with the statics. The call with this resolves to the
     * one-argument static, not back to the wrapper, so there is no recursion.
     */
    void stopTrackInfoTimer() {
        stopTrackInfoTimer(this);
    }

    void updateTrackInfoText() {
        updateTrackInfoText(this);
    }

    void resetTrackInfoRequest() {
        resetTrackInfoRequest(this);
    }
}
