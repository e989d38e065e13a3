/*
 * A player subclass that routes playlist work to its own manager class and creates its own
 * callback, listener, timeout and error runnable for each request. Those helpers write trackError,
 * infoPath and infoReady here. They also write infoTitle, infoArtist, infoAlbum, infoGenre and
 * infoComment, which getTrackInfoText reads.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player with its own listeners, Audioplayer_1596794805_5565d71a29_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596794805_5565d71a29 extends AudioplayerActivity {
	String trackError;
	/**
	 * Both the listener and the timeout set this from the item's path. It is passed last to
	 * infoText.
	 */
	String infoPath;
	boolean infoReady;

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1596794805_5565d71a29_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1596794805_5565d71a29_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	void setManagerPlaylist(Playlist header) {
		Audioplayer_1596794805_5565d71a29_PlaylistManager.setPlaylist(header);
	}

	@Override
	String getManagerPrefix() {
		return Audioplayer_1596794805_5565d71a29_PlaylistManager.getActionPrefix();
	}

	@Override
	String getManagerExtraPrefix() {
		return "com.example.kicauburunglengkap.PlaylistManager.extra.";
	}

	@Override
	TrackSource.Callback createTrackDataCallback(AudioItem item) {
		return new Audioplayer_1596794805_5565d71a29_TrackDataCallback(this, item);
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new Audioplayer_1596794805_5565d71a29_TrackInfoListener(this, item);
	}

	@Override
	Runnable createTrackInfoTimeout(AudioItem item) {
		return new Audioplayer_1596794805_5565d71a29_TrackInfoTimeout(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1596794805_5565d71a29_TrackInfoError(this);
	}

	@Override
	String getTrackInfoText() {
		// Here the third labelled line is genre rather than year.
		return infoText(infoTitle, infoLine(R.string.info_artist, infoArtist), infoLine(R.string.info_album, infoAlbum),
				infoLine(R.string.info_genre, infoGenre), infoComment, infoPath);
	}
}
