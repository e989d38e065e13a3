/*
 * Runnable that reports a track-info request that could not be completed: it drops dialog 3 and
 * shows a long toast on the owning activity.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596766166_c0c1cbba32_TrackInfoError implements Runnable{
	final Audioplayer_1596766166_c0c1cbba32 owner;
	Audioplayer_1596766166_c0c1cbba32_TrackInfoError(final Audioplayer_1596766166_c0c1cbba32 owner){
		this.owner = owner;
	}
	/**
	 * Removes dialog 3 and shows a toast. The info fields and trackInfoReady are left untouched.
	 */
	@Override public final void run(){
		owner.removeDialog(3);
		// The owner serves as the Context for the toast.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		
	}
}
