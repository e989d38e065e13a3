package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596795795_961e3ca1a7_TrackInfoTimeout implements Runnable
{
  final AudioItem item;
  final Audioplayer_1596795795_961e3ca1a7 this$0;
  
  Audioplayer_1596795795_961e3ca1a7_TrackInfoTimeout(Audioplayer_1596795795_961e3ca1a7 this$0, AudioItem item)
  {
    this.this$0 = this$0;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    AudioplayerActivity.stopTrackInfoTimer(this.this$0);
    AudioplayerActivity.resetTrackInfoRequest(this.this$0);
    this.this$0.infoTitle = this.item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoGenre = "";
    this.this$0.infoNotes = "";
    this.this$0.infoDescription = this.item.description;
    AudioplayerActivity.updateTrackInfoText(this.this$0);
    // The flag is set before dialog 2 is shown, as on the normal path.
    this.this$0.trackInfoShown = true;
    this.this$0.showDialog(2);
  }
}
