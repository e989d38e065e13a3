/*
 * Shows dialog 2 for one item without any looked-up details. It clears dialog 3 and the info
 * timer, then blanks artist, album, genre and comment. Title and url come from the item, and the
 * info text is refreshed before the ready flag is set.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596766166_c0c1cbba32_TrackInfoTimeout implements Runnable{
	final Audioplayer_1596766166_c0c1cbba32 owner;
	final AudioItem item;
	Audioplayer_1596766166_c0c1cbba32_TrackInfoTimeout(final Audioplayer_1596766166_c0c1cbba32 owner, final AudioItem item){
		this.owner = owner;
		this.item = item;
	}
	/**
	 * Fallback that shows only the item's title and location. Unlike the listener, it runs
	 * resetTrackInfoRequest before the fields are filled.
	 */
	@Override public final void run(){
		owner.removeDialog(3);
		AudioplayerActivity.stopTrackInfoTimer(owner);
		AudioplayerActivity.resetTrackInfoRequest(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoLocation = item.url;
		AudioplayerActivity.updateTrackInfoText(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
		
	}
}
