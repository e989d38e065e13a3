package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596795795_961e3ca1a7_TrackInfoListener implements TrackInfoListener
{
  final AudioItem item;
  final Audioplayer_1596795795_961e3ca1a7 this$0;
  
  Audioplayer_1596795795_961e3ca1a7_TrackInfoListener(Audioplayer_1596795795_961e3ca1a7 this$0, AudioItem item)
  {
    this.this$0 = this$0;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Closes dialog 3 before the info dialog opens.
    this.this$0.removeDialog(3);
    AudioplayerActivity.stopTrackInfoTimer(this.this$0);
    this.this$0.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoGenre = trackInfo.genre;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
    }
    this.this$0.infoNotes = "";
    this.this$0.infoDescription = this.item.description;
    AudioplayerActivity.updateTrackInfoText(this.this$0);
    // The flag is set before dialog 2 is shown.
    this.this$0.trackInfoShown = true;
    AudioplayerActivity.resetTrackInfoRequest(this.this$0);
    this.this$0.showDialog(2);
  }
}
