package com.dorsavex.kicauburunglengkap;

/* 
 * Track info result handler.
 */
final class Audioplayer_1596797592_677c6ad11e_TrackInfoListener
    implements com.dorsavex.kicauburunglengkap.TrackInfoListener
{

    final Audioplayer_1596797592_677c6ad11e this$0;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimer(this$0);
        this$0.trackTitle = item.title;
        // A null result still opens the dialog, with album, artist and genre blank rather than
        // null.
        if (trackinfo != null)
        {
            this$0.trackAlbum = trackinfo.album;
            this$0.trackArtist = trackinfo.artist;
            this$0.trackGenre = trackinfo.genre;
        } else
        {
            this$0.trackAlbum = "";
            this$0.trackArtist = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackFileName = item.fileName;
        AudioplayerActivity.updateTrackInfoText(this$0);
        this$0.trackInfoAvailable = true;
        AudioplayerActivity.resetTrackInfoRequest(this$0);
        // Dialog 2 is shown only after every field and trackInfoAvailable are set. The comment is
        // always cleared.
        this$0.showDialog(2);
    }

    Audioplayer_1596797592_677c6ad11e_TrackInfoListener(Audioplayer_1596797592_677c6ad11e activity, AudioItem audioitem)
    {
        this$0 = activity;
        item = audioitem;
    }
}
