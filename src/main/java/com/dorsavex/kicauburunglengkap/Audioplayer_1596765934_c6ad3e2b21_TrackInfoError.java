/*
 * Runnable that ends a failed track-info request: it removes dialog 3 from the player and shows a
 * long toast with the unable_to_get_track_info string.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

/**
 * Shows an error message in case the track info can't be obtained.
 */
final class Audioplayer_1596765934_c6ad3e2b21_TrackInfoError implements Runnable {
       private final Audioplayer_1596765934_c6ad3e2b21 player;

       Audioplayer_1596765934_c6ad3e2b21_TrackInfoError(Audioplayer_1596765934_c6ad3e2b21 player) {
            this.player = player;
        }
 
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public final void run() {
			// show an error message
			player.removeDialog(3);
			
			// No track field or ready flag changes here, so dialog 2 is not shown.
			Toast.makeText(player, R.string.unable_to_get_track_info,
					Toast.LENGTH_LONG).show();
		}
}
