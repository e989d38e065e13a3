/*
 * Runnable for a track info request that timed out. It closes dialog 3, stops the timer and resets
 * the request first, then sets the trackInfo fields from the item with a blank artist, album,
 * genre and comment, and opens dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596797834_f413d9e981_TrackInfoTimeout
  implements Runnable
{
  final Audioplayer_1596797834_f413d9e981 outer;
  final AudioItem item;

  Audioplayer_1596797834_f413d9e981_TrackInfoTimeout(Audioplayer_1596797834_f413d9e981 activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    AudioplayerActivity.stopTrackInfoTimer(this.outer);
    AudioplayerActivity.resetTrackInfoRequest(this.outer);
    this.outer.trackInfoTitle = this.item.title;
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoGenre = "";
    this.outer.trackInfoComment = "";
    this.outer.trackInfoDescription = this.item.description;
    AudioplayerActivity.updateTrackInfoText(this.outer);
    this.outer.trackInfoDialogShown = true;
    this.outer.showDialog(2);
  }
}
