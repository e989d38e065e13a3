/*
 * Ties a track-load request to one player and one item. It forwards results to the shared player
 * and keeps only some error messages.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796995_6b6c9da6e9_TrackDataCallback implements TrackSource.Callback {
	
	/**
	 * The player whose errorMessage is written and which is passed to onTrackResult.
	 */
	final Audioplayer_1596796995_6b6c9da6e9 outer;
	final AudioItem item;

	Audioplayer_1596796995_6b6c9da6e9_TrackDataCallback(Audioplayer_1596796995_6b6c9da6e9 audioplayer, AudioItem audioitem) {
		this.outer = audioplayer;
		this.item = audioitem;
	}

	/**
	 * Hands the result to the player together with the item this listener was made for.
	 */
	@Override
	public final void onTrackData(TrackData result) {
		AudioplayerActivity.onTrackResult(this.outer, this.item, result);
	}

	/**
	 * Only codes -3 and -1 keep the message on the player. Other codes are dropped.
	 */
	@Override
	public final void onError(String message, int code) {
		// The switch has no default, so for any other code errorMessage keeps its earlier value.
		switch(code) {
			case -3:
			case -1:
				this.outer.errorMessage = message;
				break;
		}
	}
	
}
