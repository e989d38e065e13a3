/*
 * Ends a track-info wait on failure: run() removes dialog 3 and shows a long toast. Unlike the
 * listener and timeout paths, it fills no track fields and opens no dialog.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

/**
 * Runs when track info cannot be obtained. It closes dialog 3 and shows a toast instead of dialog
 * 2.
 */
final class Audioplayer_1596797967_de203e952b_TrackInfoError implements Runnable {
	final Audioplayer_1596797967_de203e952b outer;

	Audioplayer_1596797967_de203e952b_TrackInfoError(Audioplayer_1596797967_de203e952b activity) {
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
