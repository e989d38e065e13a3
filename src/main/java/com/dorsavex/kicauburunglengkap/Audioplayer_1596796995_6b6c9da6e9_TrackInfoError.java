/*
 * Closes dialog 3 and shows the unable_to_get_track_info string in a long toast. It leaves
 * infoReady and every info field unchanged and does not open dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596796995_6b6c9da6e9_TrackInfoError implements Runnable {
	
	final Audioplayer_1596796995_6b6c9da6e9 outer;

	Audioplayer_1596796995_6b6c9da6e9_TrackInfoError(Audioplayer_1596796995_6b6c9da6e9 audioplayer) {
		this.outer = audioplayer;
	}

	@Override
	public final void run()  {
		this.outer.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
