/*
 * Runnable for a failed track info request that reports the failure with a long toast. It changes
 * no trackInfo field and neither stops the timer nor resets the request.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596797834_f413d9e981_TrackInfoError
  implements Runnable
{
  final Audioplayer_1596797834_f413d9e981 outer;

  Audioplayer_1596797834_f413d9e981_TrackInfoError(Audioplayer_1596797834_f413d9e981 activity)
  {
    this.outer = activity;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Dialog 3 is removed and dialog 2 is not shown.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
