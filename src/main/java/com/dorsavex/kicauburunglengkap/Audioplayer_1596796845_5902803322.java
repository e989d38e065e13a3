/*
 * Connects the shared player base to its own playlist manager and to four listener classes. The
 * listeners write a file name, path, title, artist, album and comment onto this player, set
 * trackInfoReady and open dialog 2. getTrackInfoText lays those fields out for that dialog.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player with its own listeners, Audioplayer_1596796845_5902803322_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596796845_5902803322 extends AudioplayerActivity {
	/**
	 * Set by the track data callback only for status -3 or -1.
	 */
	String errorMessage;
	/**
	 * Copied from item.fileName by both the listener and the timeout, so it is filled even when no
	 * tag is found.
	 */
	String infoFileName;
	String infoPath;
	/**
	 * Made true by the listener and the timeout once every info field has been written.
	 */
	boolean trackInfoReady;

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1596796845_5902803322_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1596796845_5902803322_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	void setManagerPlaylist(Playlist header) {
		Audioplayer_1596796845_5902803322_PlaylistManager.setCurrent(header);
	}

	@Override
	String getManagerPrefix() {
		return Audioplayer_1596796845_5902803322_PlaylistManager.getPrefix();
	}

	@Override
	String getManagerExtraPrefix() {
		// A fixed string, not read from the manager as getManagerPrefix is.
		return "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.";
	}

	@Override
	TrackSource.Callback createTrackDataCallback(AudioItem item) {
		return new Audioplayer_1596796845_5902803322_TrackDataCallback(this, item);
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new Audioplayer_1596796845_5902803322_TrackInfoListener(this, item);
	}

	@Override
	Runnable createTrackInfoTimeout(AudioItem item) {
		return new Audioplayer_1596796845_5902803322_TrackInfoTimeout(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1596796845_5902803322_TrackInfoError(this);
	}

	@Override
	String getTrackInfoText() {
		// The text opens with the file name and title and closes with the comment and path. Artist
		// and album pass through infoLine with their labels, and there is no year line.
		return infoText(infoFileName, infoTitle, infoLine(R.string.info_artist, infoArtist),
				infoLine(R.string.info_album, infoAlbum), infoComment, infoPath);
	}
}
