package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable {
   final AudioPlayerActivity activity;

   AudioPlayerActivity$19(AudioPlayerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
   }
}
