/*
 * Fills the info fields without a lookup result. The file name and path come from the item and the
 * rest are blank. It then rebuilds the text, sets infoReady and opens dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796995_6b6c9da6e9_TrackInfoTimeout implements Runnable {
	
	final Audioplayer_1596796995_6b6c9da6e9 outer;
	final AudioItem item;

	Audioplayer_1596796995_6b6c9da6e9_TrackInfoTimeout(Audioplayer_1596796995_6b6c9da6e9 audioplayer, AudioItem audioitem) {
		this.outer = audioplayer;
		this.item = audioitem;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(this.outer);
		// Here the reset comes before the fields are written, unlike in the listener.
		AudioplayerActivity.resetTrackInfoRequest(this.outer);
		this.outer.infoFileName = this.item.fileName;
		this.outer.infoTitle = "";
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoComment = "";
		this.outer.infoPath = this.item.path;
		AudioplayerActivity.updateTrackInfoText(this.outer);
		this.outer.infoReady = true;
		this.outer.showDialog(2);
	}
	
}
