package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) when track info cannot
 * be fetched.
 */
final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity activity;

    AudioplayerActivity$19(AudioplayerActivity paramActivity) {
        this.activity = paramActivity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
