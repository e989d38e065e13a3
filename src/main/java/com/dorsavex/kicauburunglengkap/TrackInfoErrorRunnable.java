/*
 * Dismisses the owner's dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1596795212_370e86d323 owner;

    TrackInfoErrorRunnable(Audioplayer_1596795212_370e86d323 activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // The owner activity serves as the toast's context.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
