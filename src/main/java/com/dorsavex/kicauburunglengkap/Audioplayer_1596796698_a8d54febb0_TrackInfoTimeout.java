/*
 * Does the same work as the info listener receives a null TrackInfo, and then opens dialog 2.
 * Title and description come from the item, and every other field is blanked.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796698_a8d54febb0_TrackInfoTimeout implements Runnable {
   final Audioplayer_1596796698_a8d54febb0 activity;
   final AudioItem item;

   Audioplayer_1596796698_a8d54febb0_TrackInfoTimeout(Audioplayer_1596796698_a8d54febb0 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      AudioplayerActivity.stopTrackInfoTimer(this.activity);
      // The request is reset here before any field is written, whereas the listener resets it only
      // after trackInfoReady is set.
      AudioplayerActivity.resetTrackInfoRequest(this.activity);
      this.activity.trackTitle = this.item.title;
      this.activity.trackAlbum = "";
      this.activity.trackArtist = "";
      this.activity.trackYear = "";
      this.activity.trackComment = "";
      this.activity.trackDescription = this.item.description;
      AudioplayerActivity.updateTrackInfoText(this.activity);
      this.activity.trackInfoReady = true;
      this.activity.showDialog(2);
   }
}
