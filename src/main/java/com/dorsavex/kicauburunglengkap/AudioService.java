/*
 * Keeps the playlist in a static field shared by every instance and every player screen, so the
 * playlist loaded or expanded last is the one played, whichever screen asked. Each play releases
 * the previous MediaPlayer and builds a new one that prepares asynchronously. The prepared flag is
 * tested before every isPlaying call, so a player still preparing or already released is never
 * queried.
 */
package com.dorsavex.kicauburunglengkap;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * The playback service. The playlist managers hand it each playlist they load or expand, and it
 * keeps that as the playlist it plays. A bound player (ServiceBinder) plays a track by its
 * position in that playlist, pauses and resumes, moves to the next or previous track and stops;
 * its PlaybackListener hears of every change. A track in the audio cache plays from its file,
 * any other from the bird-sound server.
 */
public class AudioService extends Service
{
  /**
   * Null until a playlist manager hands one over; getTrack then reports no track.
   */
  private static Playlist playlist;

  interface PlaybackListener
  {
    void onPlaybackChanged();
  }

  private MediaPlayer mediaPlayer;
  /**
   * -1 means stopped. It is set only once a source has been accepted.
   */
  private int position = -1;
  /**
   * True only between the prepared callback and the next stop, which is when mediaPlayer is
   * non-null and started at least once.
   */
  private boolean prepared;
  private PlaybackListener listener;

  static void onPlaylistLoaded(Playlist loaded)
  {
    playlist = loaded;
  }

  static void onPlaylistExpanded(Playlist expanded)
  {
    playlist = expanded;
  }

  static Playlist getPlaylist()
  {
    return playlist;
  }

  void setPlaybackListener(PlaybackListener playbackListener)
  {
    listener = playbackListener;
  }

  /**
   * The track at this position of the playlist, or null when there is none.
   */
  AudioItem getTrack(int trackPosition)
  {
    // The bounds check also covers -1, so getTrack(getPosition()) is null while stopped.
    if (playlist == null || trackPosition < 0 || trackPosition >= playlist.tracks.size()) {
      return null;
    }
    return playlist.tracks.get(trackPosition);
  }

  /**
   * The position of the current track (playing, paused or being prepared), or -1 when stopped.
   */
  int getPosition()
  {
    return position;
  }

  boolean isPlaying()
  {
    return prepared && mediaPlayer.isPlaying();
  }

  /**
   * True when a track is paused, or has played to its end.
   */
  boolean isPaused()
  {
    return prepared && !mediaPlayer.isPlaying();
  }

  /**
   * Stops what plays and plays the track at this position; a position past either end does
   * nothing. A track that can't be opened leaves the service stopped.
   */
  void play(int trackPosition)
  {
    AudioItem item = getTrack(trackPosition);
    if (item == null) {
      return;
    }
    // Stopping first releases the old player and reports the stopped state before the new track
    // begins.
    stop();
    String source = TrackSource.sourceOf(this, item);
    mediaPlayer = new MediaPlayer();
    // prepared turns true only here, just before start, so the state checks wait for this
    // callback.
    mediaPlayer.setOnPreparedListener(mp -> {
      prepared = true;
      mp.start();
      changed();
    });
    mediaPlayer.setOnCompletionListener(mp -> changed());
    mediaPlayer.setOnErrorListener((mp, what, extra) -> {
      // Returning true marks the error as handled, so MediaPlayer does not follow it with a
      // completion callback.
      stop();
      return true;
    });
    try
    {
      mediaPlayer.setDataSource(source);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // The fresh player is released and position is still -1, so the service ends stopped.
      stop();
      return;
    }
    position = trackPosition;
    mediaPlayer.prepareAsync();
    // Reports the preparing state: the new position, with isPlaying and isPaused both false.
    changed();
  }

  void pause()
  {
    if (isPlaying())
    {
      mediaPlayer.pause();
      changed();
    }
  }

  /**
   * Resumes a paused track, or plays a finished one again from its start.
   */
  void resume()
  {
    if (isPaused())
    {
      mediaPlayer.start();
      changed();
    }
  }

  void next()
  {
    // At the last track, position + 1 is past the end, so play returns and playback carries on;
    // while stopped (-1) it plays track 0.
    play(position + 1);
  }

  void previous()
  {
    // From track 0 or from stopped, the position falls below 0 and nothing happens.
    play(position - 1);
  }

  void stop()
  {
    // A second stop finds no player and reports nothing.
    if (mediaPlayer != null)
    {
      mediaPlayer.release();
      mediaPlayer = null;
      prepared = false;
      position = -1;
      changed();
    }
  }

  private void changed()
  {
    if (listener != null) {
      listener.onPlaybackChanged();
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Each bind gets its own binder that hands back this same instance.
    return new ServiceBinder<>(this);
  }

  @Override
  public void onDestroy()
  {
    // Cleared first, so the stop below does not call back into a screen that is gone.
    listener = null;
    stop();
    super.onDestroy();
  }
}
