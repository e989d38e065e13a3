/*
 * Per-request data callback for Audioplayer_1596794805_5565d71a29. Data is forwarded with the
 * captured player and item to AudioplayerActivity.onTrackResult. An error writes trackError only
 * for codes -1 and -3.
 */
package com.dorsavex.kicauburunglengkap;

	/**
	 * This callback carries the outer player and the item the track was requested for.
	 */
	final class Audioplayer_1596794805_5565d71a29_TrackDataCallback implements com.dorsavex.kicauburunglengkap.TrackSource.Callback {
		Audioplayer_1596794805_5565d71a29_TrackDataCallback(Audioplayer_1596794805_5565d71a29 that,
											 AudioItem item)
		{
			outer = that;
			this.item = item;
		}

		final Audioplayer_1596794805_5565d71a29 outer;
		final AudioItem item;

		@Override
		public final void onTrackData(TrackData track) {
			AudioplayerActivity.onTrackResult(outer, item, track);
		}

		@Override
		public final void onError(String message, int code) {
			// Only codes -1 and -3 store the message in trackError. Any other code is ignored.
			switch(code)
			{
				// Both cases store the same value, so a later error with either code overwrites
				// the earlier message.
				case -1:
					outer.trackError = message;
					break;
				case -3:
					outer.trackError = message;
					break;
			}
		}
	}
