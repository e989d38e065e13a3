package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596796995_6b6c9da6e9_TrackInfoError implements Runnable {
	
	final Audioplayer_1596796995_6b6c9da6e9 this$0;

	Audioplayer_1596796995_6b6c9da6e9_TrackInfoError(Audioplayer_1596796995_6b6c9da6e9 audioplayer) {
		this.this$0 = audioplayer;
	}

	@Override
	public final void run()  {
		this.this$0.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
