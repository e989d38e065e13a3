package com.dorsavex.kicauburunglengkap;

/**
 * Used without track info. It opens the same dialog 2 as AudioplayerActivity$17, but with artist,
 * album, year and comment left blank.
 */
final class AudioplayerActivity$18 implements Runnable {
    final AudioItem item;
    final AudioplayerActivity activity;

    AudioplayerActivity$18(AudioplayerActivity paramActivity, AudioItem paramAudioItem) {
        this.activity = paramActivity;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioplayerActivity.access$5300(this.activity);
        AudioplayerActivity.access$5500(this.activity);
        AudioplayerActivity localActivity = this.activity;
        AudioItem localAudioItem = this.item;
        localActivity.infoTitle = localAudioItem.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = localAudioItem.description;
        AudioplayerActivity.access$5100(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
