/*
 * Applies loaded track info for one item to Audioplayer_1596794805_5565d71a29. The title and path
 * come from the item. Artist, album and genre come from the info, or are blank when it is null.
 * The comment is cleared, then updateTrackInfoText runs and dialog 2 is shown.
 */
package com.dorsavex.kicauburunglengkap;

	final class Audioplayer_1596794805_5565d71a29_TrackInfoListener implements com.dorsavex.kicauburunglengkap.TrackInfoListener {
		Audioplayer_1596794805_5565d71a29_TrackInfoListener(Audioplayer_1596794805_5565d71a29 that, AudioItem item)
		{
			outer = that;
			this.item = item;
		}

		final Audioplayer_1596794805_5565d71a29 outer;
		final AudioItem item;
		
		@Override
		public final void onTrackInfo(TrackInfo info)
		{
			outer.removeDialog(3);
			// This is called right after dialog 3 is removed, before any field is written.
			AudioplayerActivity.stopTrackInfoTimer(outer);
			outer.infoTitle = item.title;
			if(info != null)
			{
				outer.infoArtist = info.artist;
				outer.infoAlbum = info.album;
				outer.infoGenre = info.genre;
			}
			else
			{
				outer.infoArtist = "";
				outer.infoAlbum = "";
				outer.infoGenre = "";
			}
			outer.infoComment = "";
			outer.infoPath = item.path;
			AudioplayerActivity.updateTrackInfoText(outer);
			// infoReady is set before showDialog(2), so the dialog is built from complete fields.
			// Dialog 3 is removed first.
			outer.infoReady = true;
			AudioplayerActivity.resetTrackInfoRequest(outer);
			outer.showDialog(2);
		}
	}
