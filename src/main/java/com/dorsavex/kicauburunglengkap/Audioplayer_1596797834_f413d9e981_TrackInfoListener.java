/*
 * Turns a track info result into the activity's trackInfo fields and opens dialog 2 with them. The
 * title and description always come from the item, while artist, album and genre come from the
 * result when there is one. The timer is stopped at the start, and the request is reset only after
 * the fields and the shown flag are set.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596797834_f413d9e981_TrackInfoListener
  implements TrackInfoListener
{
  final Audioplayer_1596797834_f413d9e981 outer;
  final AudioItem item;

  Audioplayer_1596797834_f413d9e981_TrackInfoListener(Audioplayer_1596797834_f413d9e981 activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 opens.
    this.outer.removeDialog(3);

    AudioplayerActivity.stopTrackInfoTimer(this.outer);
    this.outer.trackInfoTitle = this.item.title;

    // With no info, artist, album and genre are cleared so values from an earlier track do not
    // show. The comment field is always cleared.
    if (trackInfo != null)
    {
      this.outer.trackInfoArtist = trackInfo.artist;
      this.outer.trackInfoAlbum = trackInfo.album;
      this.outer.trackInfoGenre = trackInfo.genre;
    }
    else
    {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoGenre = "";
    }

    this.outer.trackInfoComment = "";
    this.outer.trackInfoDescription = this.item.description;

    // Runs only after all six fields are assigned.
    AudioplayerActivity.updateTrackInfoText(this.outer);
    this.outer.trackInfoDialogShown = true;
    AudioplayerActivity.resetTrackInfoRequest(this.outer);

    this.outer.showDialog(2);
  }
}
