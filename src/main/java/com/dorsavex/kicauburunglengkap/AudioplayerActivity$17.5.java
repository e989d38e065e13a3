package com.dorsavex.kicauburunglengkap;

final class AudioplayerActivity$17 implements TrackInfoListener {
    final AudioItem item;
    final AudioplayerActivity outer;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioItem) {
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
        AudioplayerActivity.access$5300(outer);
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
        AudioplayerActivity.access$5100(outer);
        outer.trackDetailsVisible = true;
        AudioplayerActivity.access$5500(outer);
        outer.showDialog(2);
    }
}
