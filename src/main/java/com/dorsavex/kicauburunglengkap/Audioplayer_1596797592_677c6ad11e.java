/*
 * Supplies AudioplayerActivity with one playlist manager class and four callback classes, each
 * built around this activity. The info listener and the timeout write the track fields below, and
 * getTrackInfoText reads them back to build the info text.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596797592_677c6ad11e_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596797592_677c6ad11e extends AudioplayerActivity
{
    /**
     * Set by the track data callback only for error codes -3 and -1.
     */
    String errorMessage;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackGenre;
    String trackComment;
    String trackFileName;
    /**
     * Set to true by both the info listener and the timeout just before dialog 2 opens.
     */
    boolean trackInfoAvailable;

    @Override
    Class<?> getManagerClass()
    {
        return Audioplayer_1596797592_677c6ad11e_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String fileName)
    {
        return Audioplayer_1596797592_677c6ad11e_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    void setManagerPlaylist(Playlist header)
    {
        Audioplayer_1596797592_677c6ad11e_PlaylistManager.setCurrentPlaylist(header);
    }

    @Override
    String getManagerPrefix()
    {
        return Audioplayer_1596797592_677c6ad11e_PlaylistManager.getActionPrefix();
    }

    @Override
    String getManagerExtraPrefix()
    {
        return "com.sampledev.kicauburunglengkap.PlaylistManager.extra.";
    }

    /**
     * Each new callback captures the item it is given, so a result that arrives late still reports
     * the track it was requested for.
     */
    @Override
    TrackSource.Callback createTrackDataCallback(AudioItem item)
    {
        return new Audioplayer_1596797592_677c6ad11e_TrackDataCallback(this, item);
    }

    @Override
    TrackInfoListener createTrackInfoListener(AudioItem item)
    {
        return new Audioplayer_1596797592_677c6ad11e_TrackInfoListener(this, item);
    }

    @Override
    Runnable createTrackInfoTimeout(AudioItem item)
    {
        return new Audioplayer_1596797592_677c6ad11e_TrackInfoTimeout(this, item);
    }

    @Override
    Runnable createTrackInfoError()
    {
        return new Audioplayer_1596797592_677c6ad11e_TrackInfoError(this);
    }

    /**
     * Artist, album and genre are each wrapped by infoLine with a label resource, while the title,
     * comment and file name go in unchanged.
     */
    @Override
    String getTrackInfoText()
    {
        return infoText(trackTitle, infoLine(R.string.info_artist, trackArtist), infoLine(R.string.info_album, trackAlbum),
                infoLine(R.string.info_genre, trackGenre), trackComment, trackFileName);
    }
}
