/*
 * Links one track load to one item: a result is handed to the shared player together with that
 * item, and a failure may leave its message on the player.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596796698_a8d54febb0_TrackDataCallback implements TrackSource.Callback {
   /**
    * Both references are final, so each callback serves one player and one item for its whole
    * life.
    */
   final Audioplayer_1596796698_a8d54febb0 activity;
   final AudioItem item;

   Audioplayer_1596796698_a8d54febb0_TrackDataCallback(Audioplayer_1596796698_a8d54febb0 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackData(TrackData result) {
      // Uses the item captured when this listener was created, not whatever item is current.
      AudioplayerActivity.onTrackResult(this.activity, this.item, result);
   }

   @Override
   public final void onError(String message, int code) {
      // Only codes -3 and -1 store the message. Other codes are ignored.
      if(code == -3 || code == -1) {
         this.activity.errorMessage = message;
      }

   }
}
