/*
 * Runnable from createTrackInfoTimeout for Audioplayer_1596765441_22faf11d01, bound to one item.
 * It stops the timer and resets the request before writing any field, whereas the listener resets
 * last. It then rebuilds the text and sets showingTrackInfo before calling showDialog(2).
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Shows the info dialog with only the title and URL, blanking the other fields the same way as a
 * null track info.
 */
final class Audioplayer_1596765441_22faf11d01_TrackInfoTimeout
  implements Runnable
{
  final Audioplayer_1596765441_22faf11d01 outer;
  final AudioItem item;
  
  Audioplayer_1596765441_22faf11d01_TrackInfoTimeout(Audioplayer_1596765441_22faf11d01 activity, AudioItem item)
  {
    this.outer = activity;this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    AudioplayerActivity.stopTrackInfoTimer(this.outer);
    AudioplayerActivity.resetTrackInfoRequest(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoComment = "";
    this.outer.infoUrl = this.item.url;
    AudioplayerActivity.updateTrackInfoText(this.outer);
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
