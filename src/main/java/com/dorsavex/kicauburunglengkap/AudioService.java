package com.dorsavex.kicauburunglengkap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service. The playlist managers hand it each playlist they load or expand, and it
 * keeps that as the playlist it plays.
 */
public class AudioService extends Service
{
  private static Playlist playlist;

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

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }
}
