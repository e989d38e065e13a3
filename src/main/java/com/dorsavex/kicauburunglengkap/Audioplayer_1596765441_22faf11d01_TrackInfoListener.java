/*
 * Receives fetched track info for Audioplayer_1596765441_22faf11d01, one instance per item from
 * createTrackInfoListener. It closes dialog 3 and stops the timer. It writes title, artist, album,
 * year, comment and URL onto the activity and rebuilds the text with updateTrackInfoText. It then
 * sets showingTrackInfo, resets the request and only then opens dialog 2.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596765441_22faf11d01_TrackInfoListener
  implements TrackInfoListener
{
  final Audioplayer_1596765441_22faf11d01 outer;
  final AudioItem item;
  
  Audioplayer_1596765441_22faf11d01_TrackInfoListener(Audioplayer_1596765441_22faf11d01 activity, AudioItem item)
  {
    this.outer = activity;this.item = item;
  }
  
  /**
   * Called with the fetched info. A null info blanks artist, album and year, so values from an
   * earlier track are overwritten.
   */
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.outer.removeDialog(3);
    AudioplayerActivity.stopTrackInfoTimer(this.outer);
    this.outer.infoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.outer.infoArtist = paramTrackInfo.artist;
      this.outer.infoAlbum = paramTrackInfo.album;
      this.outer.infoYear = paramTrackInfo.year;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    // Comment and URL are reset on every call, and the URL comes from the item, not from the
    // fetched info.
    this.outer.infoComment = "";
    this.outer.infoUrl = this.item.url;
    // Runs after every field is written, so the rebuilt text includes all of them, URL included.
    AudioplayerActivity.updateTrackInfoText(this.outer);
    this.outer.showingTrackInfo = true;
    AudioplayerActivity.resetTrackInfoRequest(this.outer);
    this.outer.showDialog(2);
  }
}
