/*
 * Fills the player's info fields with the item's file name and path and leaves everything else
 * blank. It then rebuilds the text, sets trackInfoReady and opens dialog 2, just as the listener
 * does for a null tag.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796845_5902803322_TrackInfoTimeout implements Runnable {
	final Audioplayer_1596796845_5902803322 activity;
	final AudioItem item;

	Audioplayer_1596796845_5902803322_TrackInfoTimeout(Audioplayer_1596796845_5902803322 audioActivity, AudioItem item) {
		activity = audioActivity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(activity);
		// The request is reset before any field is written, which is earlier than in the listener.
		AudioplayerActivity.resetTrackInfoRequest(activity);
		activity.infoFileName = item.fileName;
		activity.infoTitle = "";
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoPath = item.path;
		AudioplayerActivity.updateTrackInfoText(activity);
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}
}
