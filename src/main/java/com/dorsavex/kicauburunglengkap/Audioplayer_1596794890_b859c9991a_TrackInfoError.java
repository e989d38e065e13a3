/*
 * Error runnable of Audioplayer_1596794890_b859c9991a. It needs only the activity, as context for
 * removeDialog and the toast, and touches neither trackInfoReady nor any track field.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596794890_b859c9991a_TrackInfoError implements Runnable {
    final Audioplayer_1596794890_b859c9991a activity;

    Audioplayer_1596794890_b859c9991a_TrackInfoError(Audioplayer_1596794890_b859c9991a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Removes dialog 3 and shows the failure as a long toast.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
