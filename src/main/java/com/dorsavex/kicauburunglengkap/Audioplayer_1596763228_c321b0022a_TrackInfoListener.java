/*
 * Handles fetched track info for Audioplayer_1596763228_c321b0022a, one instance per item from
 * createTrackInfoListener. The steps run in a fixed order: close dialog 3 and stop the timer. Next
 * it writes title, artist, album, year, comment and description onto the activity and rebuilds the
 * text with updateTrackInfoText. Last it marks trackInfoShown, resets the request and opens dialog
 * 2. Genre is never written here, because this player's text shows the year instead.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Once track info arrives, removes dialog 3, fills the info fields from the item and the info, and
 * shows dialog 2.
 */
final class Audioplayer_1596763228_c321b0022a_TrackInfoListener implements TrackInfoListener {
    final AudioItem item;
    final Audioplayer_1596763228_c321b0022a activity;

    Audioplayer_1596763228_c321b0022a_TrackInfoListener(Audioplayer_1596763228_c321b0022a paramActivity, AudioItem paramAudioItem) {
        this.activity = paramActivity;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this.activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimer(this.activity);
        this.activity.infoTitle = this.item.title;
        // Null info blanks artist, album and year, so values from a previous track never remain.
        if (paramTrackInfo != null) {
            this.activity.infoArtist = paramTrackInfo.artist;
            this.activity.infoAlbum = paramTrackInfo.album;
            this.activity.infoYear = paramTrackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        // The comment is cleared on every call, since the fetched info's comment is not used.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        AudioplayerActivity.updateTrackInfoText(this.activity);
        // Set before showDialog(2) so the flag is already true when the dialog is built.
        this.activity.trackInfoShown = true;
        AudioplayerActivity.resetTrackInfoRequest(this.activity);
        this.activity.showDialog(2);
    }
}
