/*
 * Handles arriving track info for one AudioItem. It fills the activity's info fields from the item
 * and the TrackInfo, rebuilds the text and opens dialog 2. A null TrackInfo still opens the
 * dialog, with artist, album and genre left blank.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596795795_961e3ca1a7_TrackInfoListener implements TrackInfoListener
{
  final AudioItem item;
  final Audioplayer_1596795795_961e3ca1a7 outer;
  
  Audioplayer_1596795795_961e3ca1a7_TrackInfoListener(Audioplayer_1596795795_961e3ca1a7 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Closes dialog 3 before the info dialog opens.
    this.outer.removeDialog(3);
    AudioplayerActivity.stopTrackInfoTimer(this.outer);
    this.outer.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoGenre = trackInfo.genre;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }
    this.outer.infoNotes = "";
    // Title and description always come from the item, never from the TrackInfo.
    this.outer.infoDescription = this.item.description;
    AudioplayerActivity.updateTrackInfoText(this.outer);
    // The flag is set before dialog 2 is shown.
    this.outer.trackInfoShown = true;
    // Here the request is reset after the text is rebuilt, whereas the timeout Runnable resets it
    // before any field is filled.
    AudioplayerActivity.resetTrackInfoRequest(this.outer);
    this.outer.showDialog(2);
  }
}
