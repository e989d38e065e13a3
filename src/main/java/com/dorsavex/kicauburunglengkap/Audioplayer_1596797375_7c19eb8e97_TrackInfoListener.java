/*
 * Applies a track-info answer for one item. It closes dialog 3 and stops the timer. It then takes
 * the title and url from the item and the artist, album and year from the answer, and blanks the
 * comment. Finally it rebuilds the text, sets trackInfoLoaded, resets the request and opens dialog
 * 2.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596797375_7c19eb8e97_TrackInfoListener implements TrackInfoListener {
    final Audioplayer_1596797375_7c19eb8e97 owner;
    final AudioItem item;

    Audioplayer_1596797375_7c19eb8e97_TrackInfoListener(Audioplayer_1596797375_7c19eb8e97 player, AudioItem audioItem)
    {
        this.owner = player;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before the fields are filled, and dialog 2 is shown only after
        // trackInfoLoaded is set.
        this.owner.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimer(this.owner);
        // The title comes from the item, so it is set even when trackInfo is null.
        this.owner.trackTitle = this.item.title;
        // Without info, artist, album and year become empty strings rather than null.
        if (trackInfo != null)
        {
            this.owner.trackArtist = trackInfo.artist;
            this.owner.trackAlbum = trackInfo.album;
            this.owner.trackYear = trackInfo.year;
        }
        else
        {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackYear = "";
        }
        this.owner.trackComment = "";
        // The url also comes from the item and not from the answer.
        this.owner.trackUrl = this.item.url;
        AudioplayerActivity.updateTrackInfoText(this.owner);
        this.owner.trackInfoLoaded = true;
        // The request is reset only after the flag is set, whereas the timeout resets it before
        // writing any field.
        AudioplayerActivity.resetTrackInfoRequest(this.owner);
        this.owner.showDialog(2);
    }
}
