/*
 * Runnable that ends a failed track info request with a long toast. It writes no track field, does
 * not stop the info timer and does not reset the request.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

/** 
 * Reports that the track info could not be fetched.
 */
final class Audioplayer_1596797592_677c6ad11e_TrackInfoError
    implements Runnable
{

    final Audioplayer_1596797592_677c6ad11e outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Dialog 3 is removed first so it does not stay over the
        // message.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1596797592_677c6ad11e_TrackInfoError(Audioplayer_1596797592_677c6ad11e activity)
    {
        outer = activity;
    }
}
