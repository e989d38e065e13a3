package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796845_5902803322$18 implements Runnable {
	final Audioplayer_1596796845_5902803322 activity;
	final AudioItem val$item;

	Audioplayer_1596796845_5902803322$18(Audioplayer_1596796845_5902803322 audioActivity, AudioItem item) {
		activity = audioActivity;
		val$item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1596796845_5902803322.access$5300(activity);
		Audioplayer_1596796845_5902803322.access$5500(activity);
		activity.infoFileName = val$item.fileName;
		activity.infoTitle = "";
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoPath = val$item.path;
		Audioplayer_1596796845_5902803322.access$5100(activity);
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}
}
