package com.dorsavex.kicauburunglengkap;

final class AudioPlayerActivity$18 implements Runnable {
   final AudioPlayerActivity activity;
   final AudioItem item;

   AudioPlayerActivity$18(AudioPlayerActivity activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      AudioPlayerActivity.access$5300(this.activity);
      AudioPlayerActivity.access$5500(this.activity);
      this.activity.trackTitle = this.item.title;
      this.activity.trackAlbum = "";
      this.activity.trackArtist = "";
      this.activity.trackYear = "";
      this.activity.trackComment = "";
      this.activity.trackDescription = this.item.description;
      AudioPlayerActivity.access$5100(this.activity);
      this.activity.trackInfoReady = true;
      this.activity.showDialog(2);
   }
}
