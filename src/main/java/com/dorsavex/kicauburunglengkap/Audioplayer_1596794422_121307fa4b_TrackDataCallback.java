/*
 * Relays the outcome of a track-data request for one AudioItem back to the player. Data goes to
 * the static AudioplayerActivity.onTrackResult along with the captured player and item. An error
 * only updates the player's errorMessage field.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Callback for loading one AudioItem's track data; it passes the result back to the activity with
 * that item.
 */
final class Audioplayer_1596794422_121307fa4b_TrackDataCallback implements TrackSource.Callback {
	final Audioplayer_1596794422_121307fa4b outer;
	final AudioItem item;

	Audioplayer_1596794422_121307fa4b_TrackDataCallback(final Audioplayer_1596794422_121307fa4b activity, final AudioItem audioitem) {
		super();
		outer = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackData(final TrackData trackData) {
		// This is a static call, so the player instance is passed in explicitly.
		AudioplayerActivity.onTrackResult(outer, item, trackData);
	}

	@Override
	public final void onError(final String errorMessage, final int errorCode) {
		// Only error codes -3 and -1 keep the message; other codes are ignored.
		if ((errorCode == -3) || (errorCode == -1)) {
			outer.errorMessage = errorMessage;
		}
	}
}
