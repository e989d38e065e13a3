/*
 * Info listener for one item of Audioplayer_1596795559_a1ba8b55f7 that writes into the detail
 * fields. The title and path come from the item, and artist, album and year come from trackinfo
 * when it is present. It then calls updateTrackInfoText, sets trackDetailsVisible, resets the
 * request and shows dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596795559_a1ba8b55f7_TrackInfoListener implements TrackInfoListener {
    final AudioItem item;
    final Audioplayer_1596795559_a1ba8b55f7 outer;

    Audioplayer_1596795559_a1ba8b55f7_TrackInfoListener(Audioplayer_1596795559_a1ba8b55f7 activity, AudioItem audioItem) {
        item = audioItem;
        outer = activity;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. A null trackinfo blanks artist, album and
     * year, so values from a previously shown track never remain.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        // This is called before any detail field is written.
        AudioplayerActivity.stopTrackInfoTimer(outer);
        outer.detailTitle = item.title;
        if (trackinfo != null) {
            outer.detailArtist = trackinfo.artist;
            outer.detailAlbum = trackinfo.album;
            outer.detailYear = trackinfo.year;
        } else {
            outer.detailArtist = "";
            outer.detailAlbum = "";
            outer.detailYear = "";
        }
        // The comment is always cleared, whether or not track info arrived.
        outer.detailComment = "";
        outer.detailPath = item.path;
        // This runs only after detailPath is set, so it sees this item's path rather than an
        // earlier one.
        AudioplayerActivity.updateTrackInfoText(outer);
        outer.trackDetailsVisible = true;
        AudioplayerActivity.resetTrackInfoRequest(outer);
        outer.showDialog(2);
    }
}
