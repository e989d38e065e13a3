/*
 * Created by Audioplayer_1596763228_c321b0022a.createTrackInfoError. It touches no info fields and
 * does not set trackInfoShown, so the values from the last shown track stay in place.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when track info cannot
 * be fetched.
 */
final class Audioplayer_1596763228_c321b0022a_TrackInfoError implements Runnable {
    final Audioplayer_1596763228_c321b0022a activity;

    Audioplayer_1596763228_c321b0022a_TrackInfoError(Audioplayer_1596763228_c321b0022a paramActivity) {
        this.activity = paramActivity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
