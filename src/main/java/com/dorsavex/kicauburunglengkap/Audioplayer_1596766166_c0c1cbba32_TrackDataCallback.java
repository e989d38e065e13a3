/*
 * Passes the track-data result for one item on to AudioplayerActivity.onTrackResult together with
 * the owning activity. Errors only ever touch the owner's errorMessage field.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * @see TrackSource.Callback
 */
final class Audioplayer_1596766166_c0c1cbba32_TrackDataCallback implements 
TrackSource.Callback{
	final Audioplayer_1596766166_c0c1cbba32 owner;
	final AudioItem item;
	/**
	 * Both references are fixed when the callback is made, so each request needs its own callback.
	 */
	Audioplayer_1596766166_c0c1cbba32_TrackDataCallback(final Audioplayer_1596766166_c0c1cbba32 owner, final AudioItem item){
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackData(TrackData trackData){
		// Passes the data on together with the item it was requested for.
		AudioplayerActivity.onTrackResult(owner, item, trackData);
    }

	@Override
	public final void onError(String message, int resultCode) {
		// Only result codes -3 and -1 record the message. Any other code leaves errorMessage
		// unchanged.
		if (resultCode == -3 ||
				resultCode == -1)
			owner.errorMessage = message;
		
	}
}
