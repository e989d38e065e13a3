/*
 * Fills the owner's info fields from the item and from the looked-up TrackInfo. Before that, it
 * removes dialog 3 and stops the info timer. After filling the fields, it refreshes the info text,
 * marks the info ready, resets the pending request and shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * An instance of this class is called after 
 * track-information about the current AudioItem has been
 * retrieved.
 * @see TrackInfoListener
 */
final class Audioplayer_1596766166_c0c1cbba32_TrackInfoListener implements 
TrackInfoListener{
	final Audioplayer_1596766166_c0c1cbba32 owner;
	final AudioItem item;
	
	Audioplayer_1596766166_c0c1cbba32_TrackInfoListener(final Audioplayer_1596766166_c0c1cbba32 owner, final AudioItem item){
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(owner);
		// All info fields are overwritten, so nothing from the previous track carries over.
		owner.infoTitle = item.title;
		if(trackInfo != null){
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		} else {
			// With no track info, these are blanked rather than left holding the previous track's
			// values.
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		// The location comes from the item's url, not from TrackInfo.
		owner.infoLocation = item.url;
		// Runs after every field is set, so the text is built from this item's values only.
		AudioplayerActivity.updateTrackInfoText(owner);
		// Set before dialog 2 is shown, so the dialog sees ready data.
		owner.trackInfoReady = true;
		AudioplayerActivity.resetTrackInfoRequest(owner);
		owner.showDialog(2);
		
	}
}
