/*
 * Timeout path for one AudioItem in Audioplayer_1596794581_3f96fe8147. It removes dialog 3 and
 * calls stopTrackInfoTimer and resetTrackInfoRequest first. It then writes the item's url and
 * title with blank album, artist, title and comment, calls updateTrackInfoText and shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596794581_3f96fe8147_TrackInfoTimeout
    implements Runnable
{
    final Audioplayer_1596794581_3f96fe8147 audioplayer;
    final AudioItem item;

    Audioplayer_1596794581_3f96fe8147_TrackInfoTimeout(Audioplayer_1596794581_3f96fe8147 audioplayer, AudioItem audioitem)
    {
        this.audioplayer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Runs when no track info is available. It shows the same dialog 2 with the fields that
        // track info would fill left empty.
        audioplayer.removeDialog(3);

        AudioplayerActivity.stopTrackInfoTimer(audioplayer);
        AudioplayerActivity.resetTrackInfoRequest(audioplayer);

        // No track info available, so leave the fields empty
        audioplayer.trackUrl = item.url;
        // These empties match the null-track branch of the track info listener, so both paths show
        // the dialog the same way.
        audioplayer.trackAlbum = "";
        audioplayer.trackArtist = "";
        audioplayer.trackTitle = "";
        audioplayer.trackComment = "";
        // trackName still takes the item's title, even though trackTitle is left blank.
        audioplayer.trackName = item.title;

        AudioplayerActivity.updateTrackInfoText(audioplayer);
        audioplayer.showingTrackInfoDialog = true;
        audioplayer.showDialog(2);
    }
}
