/*
 * Completes a track-info lookup for one AudioItem. It removes dialog 3, calls stopTrackInfoTimer,
 * and copies the item's title and url plus any received artist, album and year into the player. It
 * then calls updateTrackInfoText and shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Fills the track fields for one AudioItem, then shows dialog 2.
 */
final class Audioplayer_1596794422_121307fa4b_TrackInfoListener implements TrackInfoListener {
	final Audioplayer_1596794422_121307fa4b outer;
	final AudioItem item;

	Audioplayer_1596794422_121307fa4b_TrackInfoListener(final Audioplayer_1596794422_121307fa4b activity, final AudioItem audioitem) {
		super();
		outer = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is removed before the fields are filled and dialog 2 is shown.
		outer.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(outer);
		outer.trackTitle = item.title;
		// Without info, artist, album and year are set to empty strings so nothing from an earlier
		// track stays.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackYear = trackInfo.year;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		// The comment is blanked on both branches, because no source here supplies one.
		outer.trackComment = "";
		outer.trackFile = item.url;
		// This runs after every field is set, so it sees this item's values: for example,
		// item.title as the title and empty artist, album and year when trackInfo is null.
		AudioplayerActivity.updateTrackInfoText(outer);
		// The flag is set before dialog 2 is shown.
		outer.showingTrackInfo = true;
		AudioplayerActivity.resetTrackInfoRequest(outer);
		outer.showDialog(2);
	}
}
