/*
 * Supplies AudioplayerActivity with this player's manager class, load intent, prefixes and four
 * callback objects. Each callback holds this activity so it can write the trackInfo fields, and
 * getTrackInfoText then assembles the dialog text from those fields.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596797834_f413d9e981_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596797834_f413d9e981 extends AudioplayerActivity
{
  String trackInfoTitle;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoGenre;
  /**
   * Set to an empty string each time the listener or the timeout fills the fields.
   */
  String trackInfoComment;
  /**
   * Comes from the item's description, never from fetched info.
   */
  String trackInfoDescription;
  /**
   * Set to true by both the listener and the timeout right before dialog 2 opens.
   */
  boolean trackInfoDialogShown;

  @Override
  Class<?> getManagerClass()
  {
    return Audioplayer_1596797834_f413d9e981_PlaylistManager.class;
  }

  @Override
  Intent createLoadIntent(String fileName)
  {
    return Audioplayer_1596797834_f413d9e981_PlaylistManager.createLoadIntent(this, fileName);
  }

  @Override
  void setManagerPlaylist(Playlist header)
  {
    Audioplayer_1596797834_f413d9e981_PlaylistManager.setLastPlaylist(header);
  }

  @Override
  String getManagerPrefix()
  {
    return Audioplayer_1596797834_f413d9e981_PlaylistManager.getPrefix();
  }

  @Override
  String getManagerExtraPrefix()
  {
    return "com.sampledev.kicauburunglengkap.PlaylistManager.extra.";
  }

  @Override
  TrackSource.Callback createTrackDataCallback(AudioItem item)
  {
    return new Audioplayer_1596797834_f413d9e981_TrackDataCallback(this, item);
  }

  @Override
  TrackInfoListener createTrackInfoListener(AudioItem item)
  {
    return new Audioplayer_1596797834_f413d9e981_TrackInfoListener(this, item);
  }

  @Override
  Runnable createTrackInfoTimeout(AudioItem item)
  {
    return new Audioplayer_1596797834_f413d9e981_TrackInfoTimeout(this, item);
  }

  @Override
  Runnable createTrackInfoError()
  {
    return new Audioplayer_1596797834_f413d9e981_TrackInfoError(this);
  }

  /**
   * Only artist, album and genre get a labelled line through infoLine; the title, comment and
   * description are passed in as they are.
   */
  @Override
  String getTrackInfoText()
  {
    return infoText(trackInfoTitle, infoLine(R.string.info_artist, trackInfoArtist), infoLine(R.string.info_album, trackInfoAlbum),
        infoLine(R.string.info_genre, trackInfoGenre), trackInfoComment, trackInfoDescription);
  }
}
