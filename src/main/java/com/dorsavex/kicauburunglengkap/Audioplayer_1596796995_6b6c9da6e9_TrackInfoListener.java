package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796995_6b6c9da6e9_TrackInfoListener implements TrackInfoListener {
	
	final Audioplayer_1596796995_6b6c9da6e9 this$0;
	final AudioItem val$item;

	Audioplayer_1596796995_6b6c9da6e9_TrackInfoListener(Audioplayer_1596796995_6b6c9da6e9 audioplayer, AudioItem audioitem)  {
		this.this$0 = audioplayer;
		this.val$item = audioitem;
	}

	/**
	 * A null info leaves title, artist and album blank, and the comment is always cleared.
	 * infoReady is set before showDialog(2) so dialog 2 opens with every field filled.
	 */
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.this$0.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(this.this$0);
		this.this$0.infoFileName = this.val$item.fileName;
		if (info != null) {
			this.this$0.infoTitle = info.title;
			this.this$0.infoArtist = info.artist;
			this.this$0.infoAlbum = info.album;
		}
		else {
			this.this$0.infoTitle = "";
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoPath = this.val$item.path;
		AudioplayerActivity.updateTrackInfoText(this.this$0);
		this.this$0.infoReady = true;
		AudioplayerActivity.resetTrackInfoRequest(this.this$0);
		this.this$0.showDialog(2);
	}
	
}
