/*
 * Turns the looked-up details for one item into the player's track dialog. It removes dialog 3 and
 * stops the info timer. It then fills the track fields from the item and the result, refreshes the
 * info text and marks the info ready. Last, it clears the pending request and shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Listener for getting track details from the service. If the service
 * calls back with null, the additional info fields are left empty.
 */
final class Audioplayer_1596765934_c6ad3e2b21_TrackInfoListener implements TrackInfoListener {
        private final Audioplayer_1596765934_c6ad3e2b21 player;
        private final AudioItem item;

        Audioplayer_1596765934_c6ad3e2b21_TrackInfoListener(Audioplayer_1596765934_c6ad3e2b21 player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

		/* (non-Javadoc)
		 * @see com.dorsavex.kicauburunglengkap.TrackInfoListener#onTrackInfo(com.dorsavex.kicauburunglengkap.TrackInfo)
		 */
		@Override
		public final void onTrackInfo(TrackInfo info) {
			// populate the data and show the custom dialog
			player.removeDialog(3);
			AudioplayerActivity.stopTrackInfoTimer(player);
			
			// The title and the description always come from the item, never from the looked-up
			// info.
			player.trackTitle = item.title;
			if (info != null) {
				player.trackArtist = info.artist;
				player.trackAlbum = info.album;
				player.trackGenre = info.genre;
			} else {
				// no track info available
				player.trackArtist = "";
				player.trackAlbum = "";
				player.trackGenre = "";
			}
			// Notes are blanked on every call, because no source for them is used here.
			player.trackNotes = "";
			player.trackDescription = item.description;
			
			// Runs after the base fields are set, before the dialog is shown.
			AudioplayerActivity.updateTrackInfoText(player);
			
			// Set before showing the dialog so that it reads completed fields.
			player.trackInfoReady = true;
			AudioplayerActivity.resetTrackInfoRequest(player);
			player.showDialog(2);
		}
}
