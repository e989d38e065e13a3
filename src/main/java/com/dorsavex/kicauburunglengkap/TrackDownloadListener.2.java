package com.dorsavex.kicauburunglengkap;

/**
 * Passes each download result for this item to the player. Error codes other than -3 and -1 are
 * ignored.
 */
final class TrackDownloadListener implements DownloadEvents.DownloadListener {
	final AudioItem item;
	final AudioPlayer audioPlayer;
	
	TrackDownloadListener(AudioPlayer audioPlayer, AudioItem item) {
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void onResult(TrackResult result) {
		audioPlayer.onDownloadResult(item, result);
	}
	
	@Override
	public final void onError(String filename, int errorCode) {
		// remember the file for error codes -3 and -1
		if (errorCode == -3 || errorCode == -1) {
			audioPlayer.pendingFile = filename;
		}
	}
}
