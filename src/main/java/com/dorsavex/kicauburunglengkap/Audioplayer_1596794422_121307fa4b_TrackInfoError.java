/*
 * A Runnable that holds only the player. When run, it ends the info wait without data. Unlike the
 * listener and timeout paths, it calls neither stopTrackInfoTimer nor resetTrackInfoRequest.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports by toast that track info could not be obtained; no dialog 2
 * follows.
 */
final class Audioplayer_1596794422_121307fa4b_TrackInfoError implements Runnable {
	final Audioplayer_1596794422_121307fa4b outer;

	Audioplayer_1596794422_121307fa4b_TrackInfoError(final Audioplayer_1596794422_121307fa4b activity) {
		super();
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
