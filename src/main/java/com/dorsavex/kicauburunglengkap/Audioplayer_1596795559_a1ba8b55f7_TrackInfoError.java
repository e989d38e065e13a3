/*
 * Error runnable for Audioplayer_1596795559_a1ba8b55f7. It removes dialog 3 and shows a long
 * toast, leaving the detail fields and trackDetailsVisible as they were.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596795559_a1ba8b55f7_TrackInfoError implements Runnable {
    final Audioplayer_1596795559_a1ba8b55f7 outer;

    Audioplayer_1596795559_a1ba8b55f7_TrackInfoError(Audioplayer_1596795559_a1ba8b55f7 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Dialog 3 is closed first.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
