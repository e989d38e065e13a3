/*
 * Timeout runnable for one item of Audioplayer_1596794890_b859c9991a. It calls the activity's
 * wrappers in this order: remove dialog 3, stop the lookup, reset, fill the fields, update the
 * text, mark ready, then show dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Fills the track fields as if no info had been found. Title and description come from the item,
 * and everything else is blank.
 */
final class Audioplayer_1596794890_b859c9991a_TrackInfoTimeout implements Runnable {
    final Audioplayer_1596794890_b859c9991a activity;
    private final AudioItem item;

    Audioplayer_1596794890_b859c9991a_TrackInfoTimeout(Audioplayer_1596794890_b859c9991a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.stopTrackInfoLookup();
        // Unlike the info listener, this resets the dialog before the fields are set.
        this.activity.resetTrackInfoDialog();
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackDetails = "";
        this.activity.trackDescription = this.item.description;
        // This runs after all six fields are written: the item's title, empty artist, album, genre
        // and details, and the item's description.
        this.activity.updateTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
