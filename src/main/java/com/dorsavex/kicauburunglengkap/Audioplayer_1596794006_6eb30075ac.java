/*
 * Concrete player activity that connects AudioplayerActivity to its own playlist manager and its
 * own four track-info handlers. Each create method returns a new handler bound to this activity,
 * and to the item where one is given. Those handlers fill trackId, artist, album, genre, lyrics
 * and url, which getTrackInfoText then passes to the base class's infoText and infoLine helpers.
 * trackId is passed where the other players pass a title.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596794006_6eb30075ac_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596794006_6eb30075ac extends AudioplayerActivity {
	/**
	 * Written by the track-data callback, and only for codes -3 and -1.
	 */
	String errorMessage;
	/**
	 * Set from the item's id by both the info listener and the timeout.
	 */
	String trackId;
	String artist;
	String album;
	String genre;
	/**
	 * Both info handlers always blank it, so the text slot it fills stays empty.
	 */
	String lyrics;
	/**
	 * Copied from the item's url by both info handlers.
	 */
	String url;
	/**
	 * Set true just before dialog 2 is shown.
	 */
	boolean infoReady;

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1596794006_6eb30075ac_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1596794006_6eb30075ac_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	void setManagerPlaylist(Playlist header) {
		Audioplayer_1596794006_6eb30075ac_PlaylistManager.setCurrentPlaylist(header);
	}

	@Override
	String getManagerPrefix() {
		return Audioplayer_1596794006_6eb30075ac_PlaylistManager.getActionPrefix();
	}

	@Override
	String getManagerExtraPrefix() {
		return "com.sampledev.kicauburunglengkap.PlaylistManager.extra.";
	}

	@Override
	TrackSource.Callback createTrackDataCallback(AudioItem item) {
		return new Audioplayer_1596794006_6eb30075ac_TrackDataCallback(this, item);
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new Audioplayer_1596794006_6eb30075ac_TrackInfoListener(this, item);
	}

	@Override
	Runnable createTrackInfoTimeout(AudioItem item) {
		return new Audioplayer_1596794006_6eb30075ac_TrackInfoTimeout(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1596794006_6eb30075ac_TrackInfoError(this);
	}

	@Override
	String getTrackInfoText() {
		return infoText(trackId, infoLine(R.string.info_artist, artist), infoLine(R.string.info_album, album),
				infoLine(R.string.info_genre, genre), lyrics, url);
	}
}
