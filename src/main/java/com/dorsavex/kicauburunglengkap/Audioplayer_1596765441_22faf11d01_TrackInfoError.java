/*
 * Runnable from createTrackInfoError. On the bound activity it removes dialog 3, then shows a long
 * toast with unable_to_get_track_info, changing no info fields and leaving showingTrackInfo as it
 * was.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

/**
 * Shown when track info can't be fetched.
 */
final class Audioplayer_1596765441_22faf11d01_TrackInfoError
  implements Runnable
{
  final Audioplayer_1596765441_22faf11d01 outer;
  
  Audioplayer_1596765441_22faf11d01_TrackInfoError(Audioplayer_1596765441_22faf11d01 activity)
  {
    this.outer = activity;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
