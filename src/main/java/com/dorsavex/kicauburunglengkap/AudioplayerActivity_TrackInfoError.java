/*
 * Runnable that, on the given activity, removes dialog 3 and then shows a long toast with the
 * unable_to_get_track_info string, leaving every info field unchanged.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class AudioplayerActivity_TrackInfoError
    implements Runnable
{

    final AudioplayerActivity activity;

    AudioplayerActivity_TrackInfoError(AudioplayerActivity activity1)
    {
        activity = activity1;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
