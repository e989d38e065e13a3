/*
 * Completes a track-info request. It closes dialog 3, stops the activity's timer, and copies the
 * item's title and path plus any received album, artist and genre into the activity. It then
 * refreshes the info text, marks info as requested, resets the request and shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Track-info callback. It closes dialog 3, fills the activity's track fields and then shows dialog
 * 2.
 */
final class Audioplayer_1596797967_de203e952b_TrackInfoListener implements TrackInfoListener {
	final Audioplayer_1596797967_de203e952b outer;
	final AudioItem item;

	Audioplayer_1596797967_de203e952b_TrackInfoListener(Audioplayer_1596797967_de203e952b activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(outer);
		outer.trackTitle = item.title;

		// Title and path always come from the item. Without info, album, artist and genre become
		// empty strings, not null.
		if (info != null) {
			outer.trackAlbum = info.album;
			outer.trackArtist = info.artist;
			outer.trackGenre = info.genre;

		} else {
			outer.trackAlbum = "";
			outer.trackArtist = "";
			outer.trackGenre = "";
		}

		// The comment field is cleared on both branches, whatever info holds.
		outer.trackComment = "";
		outer.trackPath = item.path;
		AudioplayerActivity.updateTrackInfoText(outer);
		outer.infoRequested = true;
		AudioplayerActivity.resetTrackInfoRequest(outer);
		// Showing the dialog last means it opens only after every track field and the text have
		// been set.
		outer.showDialog(2);
	}
}
