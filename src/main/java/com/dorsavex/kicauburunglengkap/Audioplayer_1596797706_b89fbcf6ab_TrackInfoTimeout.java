/*
 * Runnable that ends a track info request that ran out of time. After removing dialog 3 it stops
 * the timer and resets the request, then fills the activity's fields from the item with blank
 * details and opens dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Implements the operations to take within the UI thread to show the track info dialog without details.
 */
final class Audioplayer_1596797706_b89fbcf6ab_TrackInfoTimeout implements Runnable {

    //== MEMBERS ===================================================================================

    final Audioplayer_1596797706_b89fbcf6ab outer;

    /**
     * The item this timeout was scheduled for; only its title and description reach the dialog.
     */
    final AudioItem item;

    //== OBJECT CONSTRUCTOR ========================================================================

    Audioplayer_1596797706_b89fbcf6ab_TrackInfoTimeout(Audioplayer_1596797706_b89fbcf6ab activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    //== INTERFACE METHODS ===========================================================================

    //== Runnable

    @Override
    public final void run() {
        // Dismiss the spinner dialog
        outer.removeDialog(3);

        // Same sequence as the track info listener, minus the details.
        AudioplayerActivity.stopTrackInfoTimer(outer);
            // Here the reset comes before the fields are filled, whereas the listener resets only
            // after setting trackInfoShown.
            AudioplayerActivity.resetTrackInfoRequest(outer);

            outer.trackTitle = item.title;
            
            // No details are available on this path, so these are always empty strings.
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
            
            outer.trackNotes = "";
            // Only title and description come from the item.
            outer.trackDescription = item.description;
            
            // Launch the dialog
            AudioplayerActivity.updateTrackInfoText(outer);
            // Set before showDialog(2), as in the listener with details.
            outer.trackInfoShown = true;
            // By this point every field that getTrackInfoText reads has been set, so none of them
            // holds a value from an earlier track.
            outer.showDialog(2);
    }
}
