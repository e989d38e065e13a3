/*
 * Builds the owner's track-info display for one item. After removing dialog 3 and stopping the
 * info timer, it stores the item's id and url. It copies artist, album and genre from TrackInfo,
 * or blanks them when that is null. It then refreshes the text, sets infoReady, resets the request
 * and shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596794006_6eb30075ac_TrackInfoListener implements TrackInfoListener {
	final Audioplayer_1596794006_6eb30075ac outer;
	
	final AudioItem item;

	Audioplayer_1596794006_6eb30075ac_TrackInfoListener(Audioplayer_1596794006_6eb30075ac activity, AudioItem audioItem) {
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);

		AudioplayerActivity.stopTrackInfoTimer(outer);

		outer.trackId = item.id;
		if (trackInfo != null) {
			outer.artist = trackInfo.artist;
			outer.album = trackInfo.album;
			outer.genre = trackInfo.genre;
		}
		else {
			outer.artist = "";
			outer.album = "";
			outer.genre = "";
		}
		// Lyrics are cleared on every call.
		outer.lyrics = "";
		outer.url = item.url;

		AudioplayerActivity.updateTrackInfoText(outer);

		outer.infoReady = true;

		AudioplayerActivity.resetTrackInfoRequest(outer);

		outer.showDialog(2);
	}
}
