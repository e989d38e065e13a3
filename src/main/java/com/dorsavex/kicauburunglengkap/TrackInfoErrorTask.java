/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, leaving every
 * track field and trackInfoReady unchanged.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audioplayer_1596796031_0ec5e21b21 audioPlayer;
	
	TrackInfoErrorTask(Audioplayer_1596796031_0ec5e21b21 audioPlayer) {
		this.audioPlayer = audioPlayer;
	}
	
	@Override
	public final void run() {
		audioPlayer.removeDialog(3);
		Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
