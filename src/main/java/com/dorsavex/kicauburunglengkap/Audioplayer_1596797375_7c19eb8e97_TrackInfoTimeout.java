/*
 * Gives the player a result without any looked-up info. It closes dialog 3, stops the timer and
 * resets the request, writes the track fields, rebuilds the text and opens dialog 2. The outcome
 * matches the listener's result for a null trackInfo.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596797375_7c19eb8e97_TrackInfoTimeout implements Runnable {
    final Audioplayer_1596797375_7c19eb8e97 owner;
    final AudioItem item;

    Audioplayer_1596797375_7c19eb8e97_TrackInfoTimeout(Audioplayer_1596797375_7c19eb8e97 player, AudioItem audioItem)
    {
        this.owner = player;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        // Fills the track fields without looked-up info: title and url come from the item, and the
        // rest are blank.
        this.owner.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimer(this.owner);
        // The request is reset before the fields are written, which is earlier than the listener
        // does it.
        AudioplayerActivity.resetTrackInfoRequest(this.owner);
        this.owner.trackTitle = this.item.title;
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackYear = "";
        this.owner.trackComment = "";
        this.owner.trackUrl = this.item.url;
        AudioplayerActivity.updateTrackInfoText(this.owner);
        this.owner.trackInfoLoaded = true;
        this.owner.showDialog(2);
    }
}
