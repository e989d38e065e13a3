package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796995_6b6c9da6e9_TrackInfoTimeout implements Runnable {
	
	final Audioplayer_1596796995_6b6c9da6e9 this$0;
	final AudioItem val$item;

	Audioplayer_1596796995_6b6c9da6e9_TrackInfoTimeout(Audioplayer_1596796995_6b6c9da6e9 audioplayer, AudioItem audioitem) {
		this.this$0 = audioplayer;
		this.val$item = audioitem;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(this.this$0);
		AudioplayerActivity.resetTrackInfoRequest(this.this$0);
		this.this$0.infoFileName = this.val$item.fileName;
		this.this$0.infoTitle = "";
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoComment = "";
		this.this$0.infoPath = this.val$item.path;
		AudioplayerActivity.updateTrackInfoText(this.this$0);
		this.this$0.infoReady = true;
		this.this$0.showDialog(2);
	}
	
}
