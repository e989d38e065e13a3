/*
 * Carries one item through a track load, forwarding results to the shared player with that item
 * and keeping some error messages on the player.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796845_5902803322_TrackDataCallback implements TrackSource.Callback {
	final Audioplayer_1596796845_5902803322 activity;
	final AudioItem item;

	Audioplayer_1596796845_5902803322_TrackDataCallback(Audioplayer_1596796845_5902803322 audioActivity, AudioItem item) {
		activity = audioActivity;
		this.item = item;
	}

	@Override
	public final void onTrackData(TrackData data) {
		// The stored item is passed rather than whatever item the player holds now.
		AudioplayerActivity.onTrackResult(activity, item, data);
	}

	@Override
	public final void onError(String message, int status) {
		// Only status -3 or -1 records the message in errorMessage. Any other status is ignored.
		if (status == -3 || status == -1) {
			activity.errorMessage = message;
		}
	}
}
