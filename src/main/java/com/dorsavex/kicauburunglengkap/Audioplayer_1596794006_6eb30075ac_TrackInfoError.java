/*
 * Runnable that reports a failed track-info request with a long toast on the owning activity.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596794006_6eb30075ac_TrackInfoError 
implements Runnable {
	final Audioplayer_1596794006_6eb30075ac outer;
	
	Audioplayer_1596794006_6eb30075ac_TrackInfoError(Audioplayer_1596794006_6eb30075ac activity)
	{
		this.outer = activity;
	}
	
	@Override
	public final void run()
	{
		// Removes the same dialog as the track-info handlers, then reports the failure.
		outer.removeDialog(3);
		// The info fields and infoReady stay unchanged, so dialog 2 is not shown from here.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
