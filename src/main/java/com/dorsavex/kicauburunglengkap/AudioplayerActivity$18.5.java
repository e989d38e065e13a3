package com.dorsavex.kicauburunglengkap;

final class AudioplayerActivity$18 implements Runnable {
    final AudioItem item;
    final AudioplayerActivity outer;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioItem) {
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
        AudioplayerActivity.access$5300(outer);
        AudioplayerActivity.access$5500(outer);
        outer.detailTitle = item.title;
        outer.detailArtist = "";
        outer.detailAlbum = "";
        outer.detailYear = "";
        outer.detailComment = "";
        outer.detailPath = item.path;
        AudioplayerActivity.access$5100(outer);
        outer.trackDetailsVisible = true;
        outer.showDialog(2);
    }
}
