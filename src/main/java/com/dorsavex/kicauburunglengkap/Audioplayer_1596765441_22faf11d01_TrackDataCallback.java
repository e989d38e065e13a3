/*
 * Binds TrackSource results for one AudioItem to Audioplayer_1596765441_22faf11d01. onTrackData
 * hands the data and the bound item to AudioplayerActivity.onTrackResult. onError stores the
 * message in errorMessage for codes -1 and -3 and drops every other code, including -2.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Download listener tied to one AudioItem. It passes the result to the player and records some
 * status messages.
 */
final class Audioplayer_1596765441_22faf11d01_TrackDataCallback
  implements TrackSource.Callback
{
  final Audioplayer_1596765441_22faf11d01 outer;
  final AudioItem item;
  
  Audioplayer_1596765441_22faf11d01_TrackDataCallback(Audioplayer_1596765441_22faf11d01 activity, AudioItem item)
  {
    this.outer = activity;this.item = item;
  }
  
  @Override
  public final void onTrackData(TrackData paramTrackResult)
  {
    AudioplayerActivity.onTrackResult(this.outer, this.item, paramTrackResult);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // only the messages for codes -3 and -1 are kept
    if ((code == -3) || (code == -1)) {
      this.outer.errorMessage = message;
    }
  }
}
