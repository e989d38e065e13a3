/*
 * The Runnable the player gets from createTrackInfoError. On run it ends the info wait with a long
 * toast instead of dialog 2. It writes none of the track fields, so their previous values remain.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

// Unable to get track info
final class Audioplayer_1596794581_3f96fe8147_TrackInfoError
    implements Runnable
{
    final Audioplayer_1596794581_3f96fe8147 audioplayer;

    Audioplayer_1596794581_3f96fe8147_TrackInfoError(Audioplayer_1596794581_3f96fe8147 audioplayer)
    {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run()
    {
        // Only dialog 3 is removed and a toast is shown. No track info dialog follows on this
        // path.
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
