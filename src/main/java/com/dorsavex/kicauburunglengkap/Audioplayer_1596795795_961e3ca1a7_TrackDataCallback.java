/*
 * Receives the outcome of a TrackSource request for one AudioItem. Track data is handed to
 * AudioplayerActivity.onTrackResult together with the item, and errors with certain status codes
 * leave their message in the activity's errorMessage.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596795795_961e3ca1a7_TrackDataCallback implements TrackSource.Callback
{
  final AudioItem item;
  final Audioplayer_1596795795_961e3ca1a7 outer;
  
  Audioplayer_1596795795_961e3ca1a7_TrackDataCallback(Audioplayer_1596795795_961e3ca1a7 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onError(String message, int status)
  {
    // Only statuses -3 and -1 record the message; all other statuses are ignored.
    if (status == -3 || status == -1) {
      // Overwrites any earlier message. Every other status leaves errorMessage as it was.
      this.outer.errorMessage = message;
    }
  }
  
  @Override
  public final void onTrackData(TrackData trackData)
  {
    // Passes the data on with the item this callback was created for.
    AudioplayerActivity.onTrackResult(this.outer, this.item, trackData);
  }
}
