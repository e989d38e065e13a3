/*
 * Ties one TrackSource fetch to one player and item: the cached file goes to the player's
 * onDownloadResult with that item, and a failure only leaves its message on the player.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Passes each download result for this item to the player. Error codes other than -3 and -1 are
 * ignored.
 */
final class TrackDownloadHandler implements TrackSource.Callback {
	final AudioItem item;
	final Audioplayer_1596796031_0ec5e21b21 audioPlayer;
	
	TrackDownloadHandler(Audioplayer_1596796031_0ec5e21b21 audioPlayer, AudioItem item) {
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void onTrackData(TrackData result) {
		audioPlayer.onDownloadResult(item, result);
	}
	
	@Override
	public final void onError(String message, int errorCode) {
		// remember the message for error codes -3 and -1
		if (errorCode == -3 || errorCode == -1) {
			// A cancel (-2) leaves whatever message the player already held.
			audioPlayer.errorMessage = message;
		}
	}
}
