/*
 * Fills the owner activity's track-info fields from the audio item alone, using its title and url
 * and leaving the other fields blank, then shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1596795212_370e86d323 owner;
    final AudioItem item;

    ShowTrackInfoRunnable(Audioplayer_1596795212_370e86d323 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and the timer stopped before the fields change, the same order
        // TrackInfoDialogListener uses.
        this.owner.removeDialog(3);
        this.owner.stopTrackInfoTimer();
        this.owner.resetTrackInfoRequest();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoLocation = this.item.url;
        this.owner.updateTrackInfoText();
        // The flag is set before showDialog(2) so the owner knows the info dialog is up.
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
