/*
 * A Runnable tied to one activity and one AudioItem. It closes dialog 3, stops the track-info
 * timer and resets the pending request. It then shows dialog 2 built from the item alone. All six
 * detail fields are assigned before updateTrackInfoText runs, and trackDetailsVisible is set
 * before showDialog(2) is called.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596795559_a1ba8b55f7_TrackInfoTimeout implements Runnable {
    final AudioItem item;
    final Audioplayer_1596795559_a1ba8b55f7 outer;

    Audioplayer_1596795559_a1ba8b55f7_TrackInfoTimeout(Audioplayer_1596795559_a1ba8b55f7 activity, AudioItem audioItem) {
        item = audioItem;
        outer = activity;
    }

    /**
     * Fills the same detail fields as the track-info callback, but with only the item's title and
     * path. Every other field is blanked before dialog 2 is shown.
     */
    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimer(outer);
        AudioplayerActivity.resetTrackInfoRequest(outer);
        outer.detailTitle = item.title;
        outer.detailArtist = "";
        outer.detailAlbum = "";
        outer.detailYear = "";
        outer.detailComment = "";
        outer.detailPath = item.path;
        AudioplayerActivity.updateTrackInfoText(outer);
        outer.trackDetailsVisible = true;
        outer.showDialog(2);
    }
}
