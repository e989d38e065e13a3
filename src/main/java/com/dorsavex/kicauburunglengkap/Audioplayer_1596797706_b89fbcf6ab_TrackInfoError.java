/*
 * Runnable for a failed track info request that only clears the progress dialog and tells the user
 * with a toast. It leaves the activity's track fields from any earlier track in place. Unlike the
 * listener and the timeout, it does not stop the info timer or reset the request.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

/**
 * Implements the operations to take within the UI thread when there was an error getting the track info.
 */
final class Audioplayer_1596797706_b89fbcf6ab_TrackInfoError implements Runnable {

    //== OBJECT CONSTRUCTOR ========================================================================

    final Audioplayer_1596797706_b89fbcf6ab outer;

    /**
     * Only the activity is captured. This path dismisses the spinner and shows a long toast, but
     * opens no dialog and leaves trackInfoShown as it was.
     */
    Audioplayer_1596797706_b89fbcf6ab_TrackInfoError(Audioplayer_1596797706_b89fbcf6ab activity) {
        outer = activity;
    }

    //== INTERFACE METHODS ===========================================================================

    //== Runnable

    @Override
    public final void run() {
        // Dismiss the spinner dialog
        outer.removeDialog(3);

        // Show error toast
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
