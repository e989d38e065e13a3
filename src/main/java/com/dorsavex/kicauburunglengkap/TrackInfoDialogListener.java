/*
 * On receiving track info, fills the owner's fields from the item's title and url plus artist,
 * album and genre from the result, then shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1596795212_370e86d323 owner;
    final AudioItem item;

    TrackInfoDialogListener(Audioplayer_1596795212_370e86d323 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.stopTrackInfoTimer();
        this.owner.infoTitle = this.item.title;
        // A null result gives blank strings, so updateTrackInfoText gets the same empty values as
        // in ShowTrackInfoRunnable.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoLocation = this.item.url;
        this.owner.updateTrackInfoText();
        this.owner.showingTrackInfo = true;
        // Here the request is reset after the fields and flag are set, whereas
        // ShowTrackInfoRunnable resets it before filling them.
        this.owner.resetTrackInfoRequest();
        this.owner.showDialog(2);
    }
}
