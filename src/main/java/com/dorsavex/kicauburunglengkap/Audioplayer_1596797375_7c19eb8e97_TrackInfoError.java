/*
 * Leaves the player's track fields and trackInfoLoaded as they were and does not open dialog 2.
 * Only dialog 3 and a toast are affected.
 */
package com.dorsavex.kicauburunglengkap;

import android.widget.Toast;

final class Audioplayer_1596797375_7c19eb8e97_TrackInfoError implements Runnable {
    final Audioplayer_1596797375_7c19eb8e97 owner;

    Audioplayer_1596797375_7c19eb8e97_TrackInfoError(Audioplayer_1596797375_7c19eb8e97 player)
    {
        this.owner = player;
    }

    @Override
    public final void run()
    {
        // Removes dialog 3 and shows the failure message in a long toast.
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
