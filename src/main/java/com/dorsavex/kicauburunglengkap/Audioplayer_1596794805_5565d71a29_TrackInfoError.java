/*
 * Error runnable created by createTrackInfoError. It holds just the player, since it reads no item
 * data and only needs the activity as context for removeDialog and the toast.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

	/**
	 * This is the failure path. It removes dialog 3 and shows a long toast, without touching any
	 * info field or showing dialog 2.
	 */
	final class Audioplayer_1596794805_5565d71a29_TrackInfoError implements Runnable {
		Audioplayer_1596794805_5565d71a29_TrackInfoError(Audioplayer_1596794805_5565d71a29 outer)
		{
			this.outer = outer;
		}

		final Audioplayer_1596794805_5565d71a29 outer;
		@Override
		public final void run() {
			outer.removeDialog(3);
			Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
