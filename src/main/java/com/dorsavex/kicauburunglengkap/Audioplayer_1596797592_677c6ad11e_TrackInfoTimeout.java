package com.dorsavex.kicauburunglengkap;

/** 
 * Shows the track info dialog without fetched details.
 */
final class Audioplayer_1596797592_677c6ad11e_TrackInfoTimeout
    implements Runnable
{

    final Audioplayer_1596797592_677c6ad11e this$0;
    final AudioItem item;

    @Override
    public final void run()
    {
        // Same fields as the null-result path of the info listener: title and file name from the
        // item, the rest blank.
        this$0.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimer(this$0);
        // Unlike that listener, this calls resetTrackInfoRequest before the fields are filled.
        AudioplayerActivity.resetTrackInfoRequest(this$0);
        this$0.trackTitle = item.title;
        this$0.trackAlbum = "";
        this$0.trackArtist = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackFileName = item.fileName;
        AudioplayerActivity.updateTrackInfoText(this$0);
        this$0.trackInfoAvailable = true;
        this$0.showDialog(2);
    }

    Audioplayer_1596797592_677c6ad11e_TrackInfoTimeout(Audioplayer_1596797592_677c6ad11e activity, AudioItem audioitem)
    {
        this$0 = activity;
        item = audioitem;
    }
}
