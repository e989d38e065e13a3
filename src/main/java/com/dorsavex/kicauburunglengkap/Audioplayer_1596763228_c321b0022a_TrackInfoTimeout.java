/*
 * Runnable from createTrackInfoTimeout that fills the info fields of
 * Audioplayer_1596763228_c321b0022a from the bound item alone and opens dialog 2. Unlike the
 * listener, it stops the timer and resets the request before writing any field. Title and
 * description come from the item, and updateTrackInfoText runs before showDialog(2) so the dialog
 * carries this item's text.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Used without track info. It opens the same dialog 2 as Audioplayer_1596763228_c321b0022a_TrackInfoListener, but with artist,
 * album, year and comment left blank.
 */
final class Audioplayer_1596763228_c321b0022a_TrackInfoTimeout implements Runnable {
    final AudioItem item;
    final Audioplayer_1596763228_c321b0022a activity;

    Audioplayer_1596763228_c321b0022a_TrackInfoTimeout(Audioplayer_1596763228_c321b0022a paramActivity, AudioItem paramAudioItem) {
        this.activity = paramActivity;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimer(this.activity);
        AudioplayerActivity.resetTrackInfoRequest(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        AudioplayerActivity.updateTrackInfoText(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
