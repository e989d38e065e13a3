/*
 * Binds the shared AudioplayerActivity to its own playlist manager service and its own listener
 * classes. Each override does one of three things: names the manager class, delegates to one of
 * the manager's static helpers, or builds a listener tied to this activity and the given item. The
 * listeners write errorMessage, infoNotes and the inherited info fields, and getTrackInfoText
 * turns those fields into the text of the info dialog.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player with its own listeners, Audioplayer_1596795795_961e3ca1a7_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596795795_961e3ca1a7 extends AudioplayerActivity
{
  String errorMessage;
  String infoNotes;

  @Override
  Class<?> getManagerClass()
  {
    return Audioplayer_1596795795_961e3ca1a7_PlaylistManager.class;
  }

  @Override
  Intent createLoadIntent(String fileName)
  {
    return Audioplayer_1596795795_961e3ca1a7_PlaylistManager.createLoadIntent(this, fileName);
  }

  @Override
  void setManagerPlaylist(Playlist header)
  {
    Audioplayer_1596795795_961e3ca1a7_PlaylistManager.setCurrentPlaylist(header);
  }

  @Override
  String getManagerPrefix()
  {
    return Audioplayer_1596795795_961e3ca1a7_PlaylistManager.getPrefix();
  }

  @Override
  String getManagerExtraPrefix()
  {
    // This must equal the prefix the manager puts in front of its extra keys, such as FILENAME and
    // STATUS, or extras read through it will not match. It differs from the action prefix returned
    // by getManagerPrefix.
    return "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.";
  }

  @Override
  TrackSource.Callback createTrackDataCallback(AudioItem item)
  {
    return new Audioplayer_1596795795_961e3ca1a7_TrackDataCallback(this, item);
  }

  @Override
  TrackInfoListener createTrackInfoListener(AudioItem item)
  {
    return new Audioplayer_1596795795_961e3ca1a7_TrackInfoListener(this, item);
  }

  @Override
  Runnable createTrackInfoTimeout(AudioItem item)
  {
    return new Audioplayer_1596795795_961e3ca1a7_TrackInfoTimeout(this, item);
  }

  @Override
  Runnable createTrackInfoError()
  {
    return new Audioplayer_1596795795_961e3ca1a7_TrackInfoError(this);
  }

  @Override
  String getTrackInfoText()
  {
    // Artist, album and genre go through infoLine with a label, while infoNotes is passed to
    // infoText as it is.
    return infoText(infoTitle, infoLine(R.string.info_artist, infoArtist), infoLine(R.string.info_album, infoAlbum),
        infoLine(R.string.info_genre, infoGenre), infoNotes, infoDescription);
  }
}
