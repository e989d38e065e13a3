/*
 * Receives fetched track info and copies it, together with the item's title and file name, into
 * the activity's track fields, then opens dialog 2. Dialog 3 is removed and the info timer is
 * stopped before any field is written.
 */
package com.dorsavex.kicauburunglengkap;

/* 
 * Track info result handler.
 */
final class Audioplayer_1596797592_677c6ad11e_TrackInfoListener
    implements com.dorsavex.kicauburunglengkap.TrackInfoListener
{

    final Audioplayer_1596797592_677c6ad11e outer;
    /**
     * The item this request was made for; the title and file name come from it, not from the
     * fetched info.
     */
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimer(outer);
        outer.trackTitle = item.title;
        // A null result still opens the dialog, with album, artist and genre blank rather than
        // null.
        if (trackinfo != null)
        {
            outer.trackAlbum = trackinfo.album;
            outer.trackArtist = trackinfo.artist;
            outer.trackGenre = trackinfo.genre;
        } else
        {
            outer.trackAlbum = "";
            outer.trackArtist = "";
            outer.trackGenre = "";
        }
        outer.trackComment = "";
        outer.trackFileName = item.fileName;
        // Called only once all six track fields hold this result's values.
        AudioplayerActivity.updateTrackInfoText(outer);
        outer.trackInfoAvailable = true;
        AudioplayerActivity.resetTrackInfoRequest(outer);
        // Dialog 2 is shown only after every field and trackInfoAvailable are set. The comment is
        // always cleared.
        outer.showDialog(2);
    }

    Audioplayer_1596797592_677c6ad11e_TrackInfoListener(Audioplayer_1596797592_677c6ad11e activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
