/*
 * Callback for a track fetch. It forwards the result, with the activity and the captured item, to
 * AudioplayerActivity.onTrackResult, and on error keeps the message in the activity for two codes.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596797834_f413d9e981_TrackDataCallback
  implements TrackSource.Callback
{
  final Audioplayer_1596797834_f413d9e981 outer;
  /**
   * Set once, so a result always reports the item this callback was created for.
   */
  final AudioItem item;

  Audioplayer_1596797834_f413d9e981_TrackDataCallback(Audioplayer_1596797834_f413d9e981 activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void onTrackData(TrackData result)
  {
    AudioplayerActivity.onTrackResult(this.outer, this.item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 keep the message in lastErrorMessage. Every other code is dropped
    // without effect.
    switch (code)
    {
    default:
      break;
    case -3:
    case -1:
      this.outer.lastErrorMessage = message;
    }
  }
}
