package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596795795_961e3ca1a7_TrackInfoError implements Runnable
{
  final Audioplayer_1596795795_961e3ca1a7 this$0;
  
  Audioplayer_1596795795_961e3ca1a7_TrackInfoError(Audioplayer_1596795795_961e3ca1a7 this$0)
  {
    this.this$0 = this$0;
  }
  
  @Override
  public final void run()
  {
    // Closes dialog 3, then shows a long toast.
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
