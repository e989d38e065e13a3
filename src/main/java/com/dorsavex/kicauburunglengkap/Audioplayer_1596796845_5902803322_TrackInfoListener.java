/*
 * Applies a track-info answer for one item. It closes dialog 3 and stops the timer. It then
 * records the item's file name and path, and the tag's title, artist and album, on the player.
 * Finally it rebuilds the info text, sets trackInfoReady, resets the request and opens dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796845_5902803322_TrackInfoListener implements TrackInfoListener {
	final Audioplayer_1596796845_5902803322 activity;
	final AudioItem item;

	Audioplayer_1596796845_5902803322_TrackInfoListener(Audioplayer_1596796845_5902803322 audioActivity, AudioItem item) {
		activity = audioActivity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo tag) {
		activity.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(activity);
		// File name and path come from the item, so they are filled whether or not a tag arrived.
		activity.infoFileName = item.fileName;
		// A null tag leaves title, artist and album empty. The comment is always empty.
		if (tag != null) {
			activity.infoTitle = tag.title;
			activity.infoArtist = tag.artist;
			activity.infoAlbum = tag.album;
		} else {
			activity.infoTitle = "";
			activity.infoArtist = "";
			activity.infoAlbum = "";
		}
		activity.infoComment = "";
		activity.infoPath = item.path;
		AudioplayerActivity.updateTrackInfoText(activity);
		// Dialog 3 is removed first, and trackInfoReady is set before showDialog(2).
		activity.trackInfoReady = true;
		AudioplayerActivity.resetTrackInfoRequest(activity);
		activity.showDialog(2);
	}
}
