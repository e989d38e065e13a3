/*
 * Fallback that uses no track info. It removes dialog 3, then calls stopTrackInfoTimer and
 * resetTrackInfoRequest. It fills only the title and url from the captured item, calls
 * updateTrackInfoText and shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Shows dialog 2 for the item with only its title and file, leaving artist, album, year and
 * comment blank.
 */
final class Audioplayer_1596794422_121307fa4b_TrackInfoTimeout implements Runnable {
	final Audioplayer_1596794422_121307fa4b outer;
	final AudioItem item;

	Audioplayer_1596794422_121307fa4b_TrackInfoTimeout(final Audioplayer_1596794422_121307fa4b activity, final AudioItem audioitem) {
		super();
		outer = activity;
		item = audioitem;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first, as in the case where info was loaded.
		outer.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(outer);
		// The request is reset here before the fields are written, whereas the listener resets it
		// after setting showingTrackInfo.
		AudioplayerActivity.resetTrackInfoRequest(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackComment = "";
		outer.trackFile = item.url;
		AudioplayerActivity.updateTrackInfoText(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
