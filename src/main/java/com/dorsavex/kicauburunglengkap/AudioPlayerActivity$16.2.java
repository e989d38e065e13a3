package com.dorsavex.kicauburunglengkap;

final class AudioPlayerActivity$16 implements DownloadEvents.DownloadListener {
   final AudioPlayerActivity activity;
   final AudioItem item;

   AudioPlayerActivity$16(AudioPlayerActivity activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onResult(TrackResult result) {
      // Uses the item captured when this listener was created, not whatever item is current.
      AudioPlayerActivity.access$3300(this.activity, this.item, result);
   }

   @Override
   public final void onMessage(String message, int code) {
      // Only codes -3 and -1 store the message. Other codes are ignored.
      if(code == -3 || code == -1) {
         this.activity.errorMessage = message;
      }

   }
}
