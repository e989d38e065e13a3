/*
 * Takes fetched info for one item and copies it into the player's fields. Title and url always
 * come from the item, never from the result, and trackExtra is always blanked.
 */
package com.dorsavex.kicauburunglengkap;

final class TrackInfoHandler implements TrackInfoListener {
	final Audioplayer_1596796031_0ec5e21b21 audioPlayer;
	final AudioItem item;
	
	TrackInfoHandler(Audioplayer_1596796031_0ec5e21b21 audioPlayer, AudioItem item) {
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		audioPlayer.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(audioPlayer);
		audioPlayer.currentTitle = item.title;
		// A null result still opens dialog 2, with artist, album and genre set to empty strings
		// and only the title and url filled.
		if (trackInfo != null) {
			audioPlayer.trackArtist = trackInfo.artist;
			audioPlayer.trackAlbum = trackInfo.album;
			audioPlayer.trackGenre = trackInfo.genre;
		} else {
			audioPlayer.trackArtist = "";
			audioPlayer.trackAlbum = "";
			audioPlayer.trackGenre = "";
		}
		audioPlayer.trackExtra = "";
		audioPlayer.trackUrl = item.url;
		AudioplayerActivity.updateTrackInfoText(audioPlayer);
		// Every field is set before resetTrackInfoRequest and showDialog, which run last.
		audioPlayer.trackInfoReady = true;
		AudioplayerActivity.resetTrackInfoRequest(audioPlayer);
		audioPlayer.showDialog(2);
	}
}
