/*
 * Player activity bound to Audioplayer_1596794422_121307fa4b_PlaylistManager. Its overrides give
 * the base activity that service's class, a load intent from newLoadIntent, the service's action
 * prefix and its static current-playlist setter. The remaining overrides return new track-info
 * handlers tied to this activity. The info text is built from title, artist, album and year lines,
 * followed by the comment and the file.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596794422_121307fa4b_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596794422_121307fa4b extends AudioplayerActivity {
	String errorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackYear;
	String trackComment;
	String trackFile;
	boolean showingTrackInfo;

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1596794422_121307fa4b_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(final String fileName) {
		// newLoadIntent always puts an age limit of 0, so a load started this way skips the
		// staleness check.
		return Audioplayer_1596794422_121307fa4b_PlaylistManager.newLoadIntent(this, fileName);
	}

	@Override
	void setManagerPlaylist(final Playlist header) {
		Audioplayer_1596794422_121307fa4b_PlaylistManager.setCurrentPlaylist(header);
	}

	@Override
	String getManagerPrefix() {
		return Audioplayer_1596794422_121307fa4b_PlaylistManager.getActionPrefix();
	}

	@Override
	String getManagerExtraPrefix() {
		// Equal to the shared start of the extra keys the manager declares, such as its filename
		// and status extras.
		return "com.example.kicauburunglengkap.PlaylistManager.extra.";
	}

	@Override
	TrackSource.Callback createTrackDataCallback(final AudioItem item) {
		return new Audioplayer_1596794422_121307fa4b_TrackDataCallback(this, item);
	}

	@Override
	TrackInfoListener createTrackInfoListener(final AudioItem item) {
		return new Audioplayer_1596794422_121307fa4b_TrackInfoListener(this, item);
	}

	@Override
	Runnable createTrackInfoTimeout(final AudioItem item) {
		return new Audioplayer_1596794422_121307fa4b_TrackInfoTimeout(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1596794422_121307fa4b_TrackInfoError(this);
	}

	@Override
	String getTrackInfoText() {
		return infoText(trackTitle, infoLine(R.string.info_artist, trackArtist), infoLine(R.string.info_album, trackAlbum),
				infoLine(R.string.info_year, trackYear), trackComment, trackFile);
	}
}
