/*
 * A player subclass that binds AudioplayerActivity to its own playlist manager class and to four
 * helper classes, each given this instance. The track-data callback writes errorMessage. The info
 * listener and the timeout fill trackName, trackTitle, trackArtist, trackAlbum, trackComment and
 * trackUrl, set showingTrackInfoDialog, then show dialog 2. getTrackInfoText turns those fields
 * into the info text.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596794581_3f96fe8147_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596794581_3f96fe8147 extends AudioplayerActivity
{
    /**
     * Holds the message from the last -1 or -3 error reported to the track-data callback. Other
     * codes leave it unchanged.
     */
    String errorMessage;
    String trackUrl;
    String trackAlbum;
    String trackArtist;
    String trackTitle;
    String trackComment;
    String trackName;
    boolean showingTrackInfoDialog;

    @Override
    Class<?> getManagerClass()
    {
        return Audioplayer_1596794581_3f96fe8147_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String fileName)
    {
        return Audioplayer_1596794581_3f96fe8147_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    void setManagerPlaylist(Playlist header)
    {
        Audioplayer_1596794581_3f96fe8147_PlaylistManager.setCurrentPlaylist(header);
    }

    @Override
    String getManagerPrefix()
    {
        return Audioplayer_1596794581_3f96fe8147_PlaylistManager.getActionPrefix();
    }

    @Override
    String getManagerExtraPrefix()
    {
        return "com.example.kicauburunglengkap.PlaylistManager.extra.";
    }

    @Override
    TrackSource.Callback createTrackDataCallback(AudioItem item)
    {
        return new Audioplayer_1596794581_3f96fe8147_TrackDataCallback(this, item);
    }

    @Override
    TrackInfoListener createTrackInfoListener(AudioItem item)
    {
        return new Audioplayer_1596794581_3f96fe8147_TrackInfoListener(this, item);
    }

    @Override
    Runnable createTrackInfoTimeout(AudioItem item)
    {
        return new Audioplayer_1596794581_3f96fe8147_TrackInfoTimeout(this, item);
    }

    @Override
    Runnable createTrackInfoError()
    {
        return new Audioplayer_1596794581_3f96fe8147_TrackInfoError(this);
    }

    @Override
    String getTrackInfoText()
    {
        // trackName, which holds the item's title, goes first. trackTitle from the track info is
        // the first labelled line. trackComment and trackUrl follow unlabelled.
        return infoText(trackName, infoLine(R.string.info_title, trackTitle), infoLine(R.string.info_artist, trackArtist),
                infoLine(R.string.info_album, trackAlbum), trackComment, trackUrl);
    }
}
