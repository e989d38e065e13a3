/*
 * Receives the outcome of one track-data request for the player. The result goes to the player's
 * setTrackData together with the item captured when the callback was made, so a late result cannot
 * be matched to the wrong item. An error with code -3 or -1 stores its message in the player's
 * trackWarning field, and any other code is dropped.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Callback receiving the track data of an audio item. The message of
 * the warning codes -3 and -1 is kept by the player.
 */
final class Audioplayer_1596765934_c6ad3e2b21_TrackDataCallback implements TrackSource.Callback {
        /**
         * Callback bound to one item. Track data is always delivered together with the item that
         * was requested.
         */
        private final Audioplayer_1596765934_c6ad3e2b21 player;
        private final AudioItem item;

        Audioplayer_1596765934_c6ad3e2b21_TrackDataCallback(Audioplayer_1596765934_c6ad3e2b21 player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

		/* (non-Javadoc)
		 * @see com.dorsavex.kicauburunglengkap.TrackSource.Callback#onError(java.lang.String, int)
		 */
		@Override
		public final void onError(String message, int errorcode) {
			// keep the warning message
			if (errorcode == -3
					|| errorcode == -1) {
				// Overwrites any earlier warning, so the field holds only the latest matching
				// message.
				player.trackWarning = message;
			}
		}

		/* (non-Javadoc)
		 * @see com.dorsavex.kicauburunglengkap.TrackSource.Callback#onTrackData(com.dorsavex.kicauburunglengkap.TrackData)
		 */
		@Override
		public final void onTrackData(TrackData data) {
			player.setTrackData(item, data);
		}
}
