/*
 * Closes dialog 3 and shows the unable_to_get_track_info string in a long toast. The info fields
 * and trackInfoReady stay as they were, and dialog 2 is not opened.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596796845_5902803322_TrackInfoError implements Runnable {
	final Audioplayer_1596796845_5902803322 activity;

	Audioplayer_1596796845_5902803322_TrackInfoError(Audioplayer_1596796845_5902803322 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
