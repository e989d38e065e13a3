/*
 * Runnable used when track info does not arrive in time. It closes dialog 3, stops the timer and
 * resets the request, then fills the activity's track fields from the item alone and opens dialog
 * 2 with them.
 */
package com.dorsavex.kicauburunglengkap;

/** 
 * Shows the track info dialog without fetched details.
 */
final class Audioplayer_1596797592_677c6ad11e_TrackInfoTimeout
    implements Runnable
{

    final Audioplayer_1596797592_677c6ad11e outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        // Same fields as the null-result path of the info listener: title and file name from the
        // item, the rest blank.
        outer.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimer(outer);
        // Unlike that listener, this calls resetTrackInfoRequest before the fields are filled.
        AudioplayerActivity.resetTrackInfoRequest(outer);
        outer.trackTitle = item.title;
        outer.trackAlbum = "";
        outer.trackArtist = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        // Taking the file name from the item lets the dialog still identify the track when no
        // details were fetched.
        outer.trackFileName = item.fileName;
        AudioplayerActivity.updateTrackInfoText(outer);
        outer.trackInfoAvailable = true;
        outer.showDialog(2);
    }

    Audioplayer_1596797592_677c6ad11e_TrackInfoTimeout(Audioplayer_1596797592_677c6ad11e activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
