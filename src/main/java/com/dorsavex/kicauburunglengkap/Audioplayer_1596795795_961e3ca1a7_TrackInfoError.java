/*
 * A Runnable that reports a failed track-info request on the given activity by removing dialog 3
 * and showing a long toast.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596795795_961e3ca1a7_TrackInfoError implements Runnable
{
  final Audioplayer_1596795795_961e3ca1a7 outer;
  
  Audioplayer_1596795795_961e3ca1a7_TrackInfoError(Audioplayer_1596795795_961e3ca1a7 outer)
  {
    this.outer = outer;
  }
  
  @Override
  public final void run()
  {
    // Closes dialog 3, then shows a long toast.
    this.outer.removeDialog(3);
    // The activity itself is the toast's context.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
