/*
 * A Runnable for one AudioItem that closes dialog 3, stops the timer, resets the request and then
 * shows dialog 2 with only the item's title and description. Every other info field is left blank.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596795795_961e3ca1a7_TrackInfoTimeout implements Runnable
{
  final AudioItem item;
  final Audioplayer_1596795795_961e3ca1a7 outer;
  
  Audioplayer_1596795795_961e3ca1a7_TrackInfoTimeout(Audioplayer_1596795795_961e3ca1a7 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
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
    this.outer.infoGenre = "";
    // infoNotes is blanked here as well, so no notes from an earlier track reach the rebuilt text.
    this.outer.infoNotes = "";
    this.outer.infoDescription = this.item.description;
    AudioplayerActivity.updateTrackInfoText(this.outer);
    // The flag is set before dialog 2 is shown, as on the normal path.
    this.outer.trackInfoShown = true;
    this.outer.showDialog(2);
  }
}
