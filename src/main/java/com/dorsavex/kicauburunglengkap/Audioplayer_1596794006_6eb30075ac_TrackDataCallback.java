/*
 * Passes the track-data result for the item captured at construction to
 * AudioplayerActivity.onTrackResult together with the owning activity. Errors only ever touch the
 * owner's errorMessage.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596794006_6eb30075ac_TrackDataCallback implements TrackSource.Callback {
	final Audioplayer_1596794006_6eb30075ac outer;

	final AudioItem item;

	Audioplayer_1596794006_6eb30075ac_TrackDataCallback(Audioplayer_1596794006_6eb30075ac activity, AudioItem audioItem) {
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackData(final TrackData track) {
		// The item is the one captured when the callback was made; it is not looked up again.
		AudioplayerActivity.onTrackResult(outer, item, track);
	}

	@Override
	public final void onError(final String message, final int code) {
		// Only codes -3 and -1 keep the message in errorMessage; other codes are ignored.
		if (code == -3 || code == -1)
			outer.errorMessage = message;
	}
}
