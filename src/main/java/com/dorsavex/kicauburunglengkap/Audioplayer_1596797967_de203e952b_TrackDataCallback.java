/*
 * Forwards results for one AudioItem to the activity. onTrackData passes the activity, the bound
 * item and the result to AudioplayerActivity.onTrackResult. onError only writes the message into
 * the activity's errorMessage.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Download listener bound to one AudioItem. Results are passed on to the activity together with
 * that item.
 */
final class Audioplayer_1596797967_de203e952b_TrackDataCallback implements TrackSource.Callback {
	final Audioplayer_1596797967_de203e952b outer;
	final AudioItem item;

	Audioplayer_1596797967_de203e952b_TrackDataCallback(Audioplayer_1596797967_de203e952b activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackData(TrackData result) {
		// The callback keeps no state of its own beyond the two references it was built with.
		AudioplayerActivity.onTrackResult(outer, item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message; all other codes are ignored.
		if ((code == -3) || (code == -1))
			outer.errorMessage = message;
	}
}
