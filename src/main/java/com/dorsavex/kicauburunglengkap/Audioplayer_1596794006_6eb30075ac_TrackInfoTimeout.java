/*
 * Shows dialog 2 for one item without any looked-up details. It keeps only the item's id and url
 * and blanks artist, album, genre and lyrics. Before that, it removes dialog 3 and stops the info
 * timer.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596794006_6eb30075ac_TrackInfoTimeout 
implements Runnable {
	final Audioplayer_1596794006_6eb30075ac outer;
	
	final AudioItem item;

	Audioplayer_1596794006_6eb30075ac_TrackInfoTimeout(Audioplayer_1596794006_6eb30075ac activity, AudioItem audioItem)
	{
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);

		AudioplayerActivity.stopTrackInfoTimer(outer);

		// Unlike the track-info listener, resetTrackInfoRequest runs here before the track fields are set
		// and before infoReady becomes true.
		AudioplayerActivity.resetTrackInfoRequest(outer);

		outer.trackId = item.id;
		outer.artist = "";
		outer.album = "";
		outer.genre = "";
		outer.lyrics = "";
		outer.url = item.url;

		AudioplayerActivity.updateTrackInfoText(outer);

		// Set after the text is refreshed, so dialog 2 sees finished fields.
		outer.infoReady = true;
		outer.showDialog(2);
	}
}
