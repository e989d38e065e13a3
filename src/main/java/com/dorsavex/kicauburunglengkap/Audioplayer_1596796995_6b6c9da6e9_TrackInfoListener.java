/*
 * Turns a track-info answer for one item into the player's info fields. It closes dialog 3 and
 * stops the timer, then fills the fields from the item and the answer. Finally it rebuilds the
 * text, resets the request and opens dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796995_6b6c9da6e9_TrackInfoListener implements TrackInfoListener {
	
	final Audioplayer_1596796995_6b6c9da6e9 outer;
	final AudioItem item;

	Audioplayer_1596796995_6b6c9da6e9_TrackInfoListener(Audioplayer_1596796995_6b6c9da6e9 audioplayer, AudioItem audioitem)  {
		this.outer = audioplayer;
		this.item = audioitem;
	}

	/**
	 * A null info leaves title, artist and album blank, and the comment is always cleared.
	 * infoReady is set before showDialog(2) so dialog 2 opens with every field filled.
	 */
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.outer.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(this.outer);
		// File name and path are read from the item, so they are set even when info is null.
		this.outer.infoFileName = this.item.fileName;
		if (info != null) {
			this.outer.infoTitle = info.title;
			this.outer.infoArtist = info.artist;
			this.outer.infoAlbum = info.album;
		}
		else {
			this.outer.infoTitle = "";
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
		}
		this.outer.infoComment = "";
		this.outer.infoPath = this.item.path;
		AudioplayerActivity.updateTrackInfoText(this.outer);
		this.outer.infoReady = true;
		// The request is reset only after infoReady is true; the timeout does it in the other
		// order, before writing any field.
		AudioplayerActivity.resetTrackInfoRequest(this.outer);
		this.outer.showDialog(2);
	}
	
}
