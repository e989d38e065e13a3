/*
 * Connects the shared player base to its own playlist manager and to four listener classes. Those
 * listeners write a file name, path, title, artist, album and comment onto this player, mark
 * infoReady and open dialog 2. getTrackInfoText turns those fields into the dialog's text.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player with its own listeners, Audioplayer_1596796995_6b6c9da6e9_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596796995_6b6c9da6e9 extends AudioplayerActivity {
	/**
	 * Written by the track data callback only for codes -3 and -1.
	 */
	String errorMessage;
	/**
	 * Filled from the item by both the listener and the timeout, whether or not a tag was found.
	 */
	String infoFileName;
	String infoPath;
	/**
	 * Set true by the listener and the timeout after all info fields have been written.
	 */
	boolean infoReady;

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1596796995_6b6c9da6e9_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1596796995_6b6c9da6e9_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	void setManagerPlaylist(Playlist header) {
		Audioplayer_1596796995_6b6c9da6e9_PlaylistManager.setCurrentPlaylist(header);
	}

	@Override
	String getManagerPrefix() {
		return Audioplayer_1596796995_6b6c9da6e9_PlaylistManager.getActionPrefix();
	}

	@Override
	String getManagerExtraPrefix() {
		// A fixed string; unlike the action prefix, it is not read from the manager.
		return "com.exampledev.kicauburunglengkap.PlaylistManager.extra.";
	}

	@Override
	TrackSource.Callback createTrackDataCallback(AudioItem item) {
		return new Audioplayer_1596796995_6b6c9da6e9_TrackDataCallback(this, item);
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new Audioplayer_1596796995_6b6c9da6e9_TrackInfoListener(this, item);
	}

	@Override
	Runnable createTrackInfoTimeout(AudioItem item) {
		return new Audioplayer_1596796995_6b6c9da6e9_TrackInfoTimeout(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1596796995_6b6c9da6e9_TrackInfoError(this);
	}

	@Override
	String getTrackInfoText() {
		// The file name and title come first, then the labelled artist and album lines from
		// infoLine, then the comment and path. No year line is included.
		return infoText(infoFileName, infoTitle, infoLine(R.string.info_artist, infoArtist),
				infoLine(R.string.info_album, infoAlbum), infoComment, infoPath);
	}
}
