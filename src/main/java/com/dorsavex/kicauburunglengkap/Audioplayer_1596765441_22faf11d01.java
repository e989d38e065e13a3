/*
 * Player activity that supplies its own playlist manager class and track callbacks to
 * AudioplayerActivity through the overridden hooks. Its listeners write errorMessage, infoYear,
 * infoUrl and showingTrackInfo back onto this object. getTrackInfoText builds the dialog text with
 * a year line. It puts the item's URL in the last slot, where the other players pass a
 * description.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596765441_22faf11d01_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596765441_22faf11d01 extends AudioplayerActivity
{
  String errorMessage;
  String infoYear;
  /**
   * Always copied from AudioItem.url, never from fetched info, by both the info listener and the
   * timeout.
   */
  String infoUrl;
  /**
   * Set true by the info listener and the timeout just before dialog 2 opens; nothing in this
   * class sets it back to false.
   */
  boolean showingTrackInfo;
  
  @Override
  Class<?> getManagerClass()
  {
    return Audioplayer_1596765441_22faf11d01_PlaylistManager.class;
  }
  
  @Override
  Intent createLoadIntent(String fileName)
  {
    return Audioplayer_1596765441_22faf11d01_PlaylistManager.createLoadIntent(this, fileName);
  }
  
  @Override
  void setManagerPlaylist(Playlist header)
  {
    Audioplayer_1596765441_22faf11d01_PlaylistManager.setCurrentPlaylist(header);
  }
  
  @Override
  String getManagerPrefix()
  {
    return Audioplayer_1596765441_22faf11d01_PlaylistManager.getPrefix();
  }
  
  @Override
  String getManagerExtraPrefix()
  {
    return "com.example.kicauburunglengkap.PlaylistManager.extra.";
  }
  
  @Override
  TrackSource.Callback createTrackDataCallback(AudioItem item)
  {
    return new Audioplayer_1596765441_22faf11d01_TrackDataCallback(this, item);
  }
  
  @Override
  TrackInfoListener createTrackInfoListener(AudioItem item)
  {
    return new Audioplayer_1596765441_22faf11d01_TrackInfoListener(this, item);
  }
  
  @Override
  Runnable createTrackInfoTimeout(AudioItem item)
  {
    return new Audioplayer_1596765441_22faf11d01_TrackInfoTimeout(this, item);
  }
  
  @Override
  Runnable createTrackInfoError()
  {
    return new Audioplayer_1596765441_22faf11d01_TrackInfoError(this);
  }
  
  @Override
  String getTrackInfoText()
  {
    return infoText(infoTitle, infoLine(R.string.info_artist, infoArtist), infoLine(R.string.info_album, infoAlbum),
        infoLine(R.string.info_year, infoYear), infoComment, infoUrl);
  }
}
