/*
 * Applies arriving track info for one AudioItem to Audioplayer_1596794581_3f96fe8147. The item
 * supplies trackUrl and trackName, and non-null info supplies album, artist and title. After
 * updateTrackInfoText, the flag is set, the request is reset and dialog 2 is shown.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596794581_3f96fe8147_TrackInfoListener
    implements TrackInfoListener
{
    final Audioplayer_1596794581_3f96fe8147 audioplayer;
    final AudioItem item;

    Audioplayer_1596794581_3f96fe8147_TrackInfoListener(Audioplayer_1596794581_3f96fe8147 audioplayer, AudioItem audioitem)
    {
        this.audioplayer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo track)
    {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never on screen together.
        audioplayer.removeDialog(3);

        AudioplayerActivity.stopTrackInfoTimer(audioplayer);

        // The url comes from the item on both branches, so even a null track still carries the
        // item's url.
        audioplayer.trackUrl = item.url;

        // Fill the dialog fields from the track info
        if (track != null)
        {
            // The fields are filled from the track when one is given.
            audioplayer.trackAlbum = track.album;
            audioplayer.trackArtist = track.artist;
            audioplayer.trackTitle = track.title;
        }
        else
        {
            // A null track leaves empty strings rather than null, so the dialog fields always hold
            // text.
            audioplayer.trackAlbum = "";
            audioplayer.trackArtist = "";
            audioplayer.trackTitle = "";
        }
        // Track info never supplies a comment, so it is cleared every time.
        audioplayer.trackComment = "";
        audioplayer.trackName = item.title;

        // This is called only after every field above is assigned, so it never sees this item
        // mixed with values from an earlier one.
        AudioplayerActivity.updateTrackInfoText(audioplayer);
        // Set before showDialog so that the flag is already true when dialog 2 is built.
        audioplayer.showingTrackInfoDialog = true;
        AudioplayerActivity.resetTrackInfoRequest(audioplayer);
        audioplayer.showDialog(2);
    }
}
