/*
 * Applies the answer to a track-info lookup for one item. It closes dialog 3, stops the timer and
 * fills the player's fields from the item and from the answer. It then rebuilds the info text,
 * resets the request and opens dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796698_a8d54febb0_TrackInfoListener implements TrackInfoListener {
   final Audioplayer_1596796698_a8d54febb0 activity;
   final AudioItem item;

   Audioplayer_1596796698_a8d54febb0_TrackInfoListener(Audioplayer_1596796698_a8d54febb0 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   /**
    * A null TrackInfo blanks album, artist and year, so values from the previous track do not
    * remain.
    */
   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.activity.removeDialog(3);
      AudioplayerActivity.stopTrackInfoTimer(this.activity);
      // The title is taken from the item and not from the TrackInfo, so it is filled even when
      // info is null.
      this.activity.trackTitle = this.item.title;
      if(info != null) {
         this.activity.trackAlbum = info.album;
         this.activity.trackArtist = info.artist;
         this.activity.trackYear = info.year;
      } else {
         this.activity.trackAlbum = "";
         this.activity.trackArtist = "";
         this.activity.trackYear = "";
      }

      // The comment is always cleared, whatever the lookup returned.
      this.activity.trackComment = "";
      this.activity.trackDescription = this.item.description;
      // The text is rebuilt only after all six fields are written, so everything it reads from
      // them belongs to this item.
      AudioplayerActivity.updateTrackInfoText(this.activity);
      // Set only after every field is filled, so a true flag means the fields match this item.
      this.activity.trackInfoReady = true;
      AudioplayerActivity.resetTrackInfoRequest(this.activity);
      this.activity.showDialog(2);
   }
}
