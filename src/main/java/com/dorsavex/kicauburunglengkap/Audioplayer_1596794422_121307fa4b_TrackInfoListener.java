package com.dorsavex.kicauburunglengkap;

/**
 * Fills the track fields for one AudioItem, then shows dialog 2.
 */
final class Audioplayer_1596794422_121307fa4b_TrackInfoListener implements TrackInfoListener {
	final Audioplayer_1596794422_121307fa4b this$0;
	final AudioItem item;

	Audioplayer_1596794422_121307fa4b_TrackInfoListener(final Audioplayer_1596794422_121307fa4b activity, final AudioItem audioitem) {
		super();
		this$0 = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is removed before the fields are filled and dialog 2 is shown.
		this$0.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(this$0);
		this$0.trackTitle = item.title;
		// Without info, artist, album and year are set to empty strings so nothing from an earlier
		// track stays.
		if (trackInfo != null) {
			this$0.trackArtist = trackInfo.artist;
			this$0.trackAlbum = trackInfo.album;
			this$0.trackYear = trackInfo.year;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackYear = "";
		}
		this$0.trackComment = "";
		this$0.trackFile = item.url;
		AudioplayerActivity.updateTrackInfoText(this$0);
		// The flag is set before dialog 2 is shown.
		this$0.showingTrackInfo = true;
		AudioplayerActivity.resetTrackInfoRequest(this$0);
		this$0.showDialog(2);
	}
}
