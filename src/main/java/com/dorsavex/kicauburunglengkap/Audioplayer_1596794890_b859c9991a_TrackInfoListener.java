/*
 * Fills Audioplayer_1596794890_b859c9991a's track fields for one item once info arrives, using the
 * activity's wrapper methods rather than the statics. The title and description come from the
 * item. Artist, album and genre come from trackInfo, or become empty when it is null. trackDetails
 * is cleared. The activity then calls updateTrackInfo, marks the info ready, resets the request
 * and shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596794890_b859c9991a_TrackInfoListener implements com.dorsavex.kicauburunglengkap.TrackInfoListener {
    final Audioplayer_1596794890_b859c9991a activity;
    private final AudioItem item;

    Audioplayer_1596794890_b859c9991a_TrackInfoListener(Audioplayer_1596794890_b859c9991a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The lookup dialog is removed and the lookup is stopped before any field changes.
        this.activity.removeDialog(3);
        this.activity.stopTrackInfoLookup();
        this.activity.trackTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackDetails = "";
        // The description is taken from the item on both branches.
        this.activity.trackDescription = this.item.description;
        this.activity.updateTrackInfo();
        // The info is marked ready only after updateTrackInfo, just before dialog 2 is shown.
        this.activity.trackInfoReady = true;
        this.activity.resetTrackInfoDialog();
        this.activity.showDialog(2);
    }
}
