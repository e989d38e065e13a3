/*
 * Shows the track dialog for one item using only its title and description. It removes dialog 3,
 * stops the info timer and resets the pending request. It then blanks artist, album, genre and
 * notes, refreshes the info text, marks the info ready and shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Shows the track overview dialog without additional track info.
 */
final class Audioplayer_1596765934_c6ad3e2b21_TrackInfoTimeout implements Runnable {
       private final Audioplayer_1596765934_c6ad3e2b21 player;
       private final AudioItem item;
        
       Audioplayer_1596765934_c6ad3e2b21_TrackInfoTimeout(Audioplayer_1596765934_c6ad3e2b21 player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public final void run() {
			// show the track overview dialog
			player.removeDialog(3);
			AudioplayerActivity.stopTrackInfoTimer(player);
			
			// The reset comes before the fields are filled, while the listener runs it only after
			// they are filled.
			AudioplayerActivity.resetTrackInfoRequest(player);
			player.trackTitle = item.title;
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackGenre = "";
			player.trackNotes = "";
			player.trackDescription = item.description;
			
			AudioplayerActivity.updateTrackInfoText(player);
			
			player.trackInfoReady = true;
			player.showDialog(2);
		}
}
