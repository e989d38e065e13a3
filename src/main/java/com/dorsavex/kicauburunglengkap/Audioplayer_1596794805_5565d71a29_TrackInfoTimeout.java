/*
 * A runnable created per item through createTrackInfoTimeout. It uses no track info, so the only
 * item data it writes are the title and path, set just before updateTrackInfoText.
 */
package com.dorsavex.kicauburunglengkap;

	/**
	 * This fills the same fields as the null-info path of the info listener, with empty artist, album, genre and
	 * comment. It then shows dialog 2 after removing dialog 3.
	 */
	final class Audioplayer_1596794805_5565d71a29_TrackInfoTimeout implements Runnable {
		Audioplayer_1596794805_5565d71a29_TrackInfoTimeout(Audioplayer_1596794805_5565d71a29 that, AudioItem item)
		{
			outer = that;
			this.item = item;
		}

		final Audioplayer_1596794805_5565d71a29 outer;
		final AudioItem item;

		@Override
		public final void run() {
			outer.removeDialog(3);
			AudioplayerActivity.stopTrackInfoTimer(outer);
			// Here resetTrackInfoRequest runs before the fields are set, while the info listener calls it after infoReady.
			AudioplayerActivity.resetTrackInfoRequest(outer);
			outer.infoTitle = item.title;
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
			outer.infoComment = "";
			outer.infoPath = item.path;
			AudioplayerActivity.updateTrackInfoText(outer);
			// infoReady is raised after updateTrackInfoText and right before showDialog(2), the
			// same order the listener uses.
			outer.infoReady = true;
			outer.showDialog(2);
		}
	}
