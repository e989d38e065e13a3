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
      this.this$0.infoAuthor = trackInfo.artist;
      this.this$0.infoCopyright = trackInfo.album;
      this.this$0.infoLicense = trackInfo.genre;
    }
    else
    {
      this.this$0.infoAuthor = "";
      this.this$0.infoCopyright = "";
      this.this$0.infoLicense = "";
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
