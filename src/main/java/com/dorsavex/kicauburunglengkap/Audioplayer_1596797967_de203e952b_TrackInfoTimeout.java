/*
 * Timeout path of a track-info request. run() closes dialog 3, stops the timer and resets the
 * request before writing any field. It then takes title and path from the item, blanks the rest,
 * refreshes the text, sets infoRequested and shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Fallback that fills the same track fields from the item alone, with every other field empty,
 * then shows dialog 2.
 */
final class Audioplayer_1596797967_de203e952b_TrackInfoTimeout implements Runnable {
	final Audioplayer_1596797967_de203e952b outer;
	final AudioItem item;

	Audioplayer_1596797967_de203e952b_TrackInfoTimeout(Audioplayer_1596797967_de203e952b activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(outer);
		AudioplayerActivity.resetTrackInfoRequest(outer);
		outer.trackTitle = item.title;
		outer.trackAlbum = "";
		outer.trackArtist = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackPath = item.path;
		AudioplayerActivity.updateTrackInfoText(outer);
		outer.infoRequested = true;
		outer.showDialog(2);
	}
}
