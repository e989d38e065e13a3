package com.dorsavex.kicauburunglengkap;

/**
 * Shows dialog 2 for the item with only its title and file, leaving artist, album, year and
 * comment blank.
 */
final class Audioplayer_1596794422_121307fa4b_TrackInfoTimeout implements Runnable {
	final Audioplayer_1596794422_121307fa4b this$0;
	final AudioItem item;

	Audioplayer_1596794422_121307fa4b_TrackInfoTimeout(final Audioplayer_1596794422_121307fa4b activity, final AudioItem audioitem) {
		super();
		this$0 = activity;
		item = audioitem;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first, as in the case where info was loaded.
		this$0.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(this$0);
		AudioplayerActivity.resetTrackInfoRequest(this$0);
		this$0.trackTitle = item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackYear = "";
		this$0.trackComment = "";
		this$0.trackFile = item.url;
		AudioplayerActivity.updateTrackInfoText(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
