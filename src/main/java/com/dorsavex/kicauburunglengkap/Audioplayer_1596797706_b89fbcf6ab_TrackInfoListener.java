/*
 * Handles a track info result. It removes dialog 3, stops the info timer, writes the title,
 * artist, album, genre, notes and description into the activity, rebuilds the info text, marks the
 * info as shown, resets the request and opens dialog 2. The order matters, because the info text
 * is built from fields that must already hold this result.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Listener to be passed when getting a track's info.
 * <p>
 * Defines result handling.
 */
final class Audioplayer_1596797706_b89fbcf6ab_TrackInfoListener implements TrackInfoListener {

    //== MEMBERS ===================================================================================

    final Audioplayer_1596797706_b89fbcf6ab outer;

    /**
     * Ties the result to the item that was requested; the title and description are always taken
     * from it.
     */
    final AudioItem item;

    //== OBJECT CONSTRUCTOR ========================================================================

    Audioplayer_1596797706_b89fbcf6ab_TrackInfoListener(Audioplayer_1596797706_b89fbcf6ab activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    //== INTERFACE METHODS ===========================================================================

    //== TrackInfoListener

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dismiss the spinner dialog
        outer.removeDialog(3);

        // Dialog 3 has been removed before the fields below are filled and dialog 2 is shown.
        AudioplayerActivity.stopTrackInfoTimer(outer);

            // Taken from the item rather than the fetched info, so a null result still has a
            // title.
            outer.trackTitle = item.title;
            
            // With no track info, the detail fields become empty strings rather than null, so the
            // dialog shows blanks.
            if (trackInfo != null) {
                outer.trackArtist = trackInfo.artist;
                outer.trackAlbum = trackInfo.album;
                outer.trackGenre = trackInfo.genre;
            } else {
                outer.trackArtist = "";
                outer.trackAlbum = "";
                outer.trackGenre = "";
            }
            
            // Notes are always cleared here; the description always comes from the item, not the
            // track info.
            outer.trackNotes = "";
            outer.trackDescription = item.description;
            
            // Launch the dialog with the information
            AudioplayerActivity.updateTrackInfoText(outer);
            // The flag is set before showDialog(2), after the fields the dialog reads.
            outer.trackInfoShown = true;
            // The request is reset only after the flag is set, which is the reverse of the
            // timeout, where the reset comes first.
            AudioplayerActivity.resetTrackInfoRequest(outer);
            outer.showDialog(2);
    }
}
