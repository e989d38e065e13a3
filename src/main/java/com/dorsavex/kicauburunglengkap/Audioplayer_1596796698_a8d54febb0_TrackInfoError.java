/*
 * Closes dialog 3 and shows the unable_to_get_track_info string in a long toast. It changes no
 * track field and no ready flag, and it does not open dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596796698_a8d54febb0_TrackInfoError implements Runnable {
   final Audioplayer_1596796698_a8d54febb0 activity;

   Audioplayer_1596796698_a8d54febb0_TrackInfoError(Audioplayer_1596796698_a8d54febb0 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
