/*
 * Connects the shared player base to its own playlist manager and to four listener classes. It
 * holds the track fields those listeners write: title, artist, album, year, comment and url. The
 * info listener and the timeout fill these fields, set trackInfoLoaded and open dialog 2, and
 * getTrackInfoText lays them out for that dialog.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596797375_7c19eb8e97_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596797375_7c19eb8e97 extends AudioplayerActivity {
    /**
     * Stored by the track data callback only when the error code is -3 or -1.
     */
    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    /**
     * Copied from item.url by both the listener and the timeout, so it is filled even when no info
     * was found.
     */
    String trackUrl;
    /**
     * Made true by the listener and the timeout only after every track field has been written.
     */
    boolean trackInfoLoaded;

    @Override
    Class<?> getManagerClass()
    {
        return Audioplayer_1596797375_7c19eb8e97_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String fileName)
    {
        return Audioplayer_1596797375_7c19eb8e97_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    void setManagerPlaylist(Playlist header)
    {
        Audioplayer_1596797375_7c19eb8e97_PlaylistManager.setCurrentPlaylist(header);
    }

    @Override
    String getManagerPrefix()
    {
        return Audioplayer_1596797375_7c19eb8e97_PlaylistManager.getActionPrefix();
    }

    @Override
    String getManagerExtraPrefix()
    {
        // A fixed string, not read from the manager as the action prefix is.
        return "com.example.kicauburunglengkap.PlaylistManager.extra.";
    }

    @Override
    TrackSource.Callback createTrackDataCallback(AudioItem item)
    {
        return new Audioplayer_1596797375_7c19eb8e97_TrackDataCallback(this, item);
    }

    @Override
    TrackInfoListener createTrackInfoListener(AudioItem item)
    {
        return new Audioplayer_1596797375_7c19eb8e97_TrackInfoListener(this, item);
    }

    @Override
    Runnable createTrackInfoTimeout(AudioItem item)
    {
        return new Audioplayer_1596797375_7c19eb8e97_TrackInfoTimeout(this, item);
    }

    @Override
    Runnable createTrackInfoError()
    {
        return new Audioplayer_1596797375_7c19eb8e97_TrackInfoError(this);
    }

    @Override
    String getTrackInfoText()
    {
        // The title leads and is followed by the artist, album and year lines, each joined to its
        // label through infoLine. The comment and url close the text. The listener and the timeout
        // both set the comment to an empty string.
        return infoText(trackTitle, infoLine(R.string.info_artist, trackArtist), infoLine(R.string.info_album, trackAlbum),
                infoLine(R.string.info_year, trackYear), trackComment, trackUrl);
    }
}
