/*
 * Fills the player's track fields from the item alone, with title and url set and artist, album,
 * genre and extra blanked, then marks them ready and opens dialog 2. Dialog 3, the track info
 * timer and the pending request are cleared first.
 */
package com.dorsavex.kicauburunglengkap;

// Shows the track info dialog with only the item's own title and url.
final class ShowTrackInfoTask implements Runnable {
	final Audioplayer_1596796031_0ec5e21b21 audioPlayer;
	final AudioItem item;
	
	ShowTrackInfoTask(Audioplayer_1596796031_0ec5e21b21 audioPlayer, AudioItem item) {
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audioPlayer.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(audioPlayer);
		AudioplayerActivity.resetTrackInfoRequest(audioPlayer);
		
		audioPlayer.currentTitle = item.title;
		audioPlayer.trackArtist = "";
		audioPlayer.trackAlbum = "";
		audioPlayer.trackGenre = "";
		audioPlayer.trackExtra = "";
		audioPlayer.trackUrl = item.url;
		// Runs only after all six fields are set, so the text matches this item.
		AudioplayerActivity.updateTrackInfoText(audioPlayer);
		audioPlayer.trackInfoReady = true;
		audioPlayer.showDialog(2);
	}
}
