/*
 * Player activity that hooks its own playlist manager class and track callbacks into
 * AudioplayerActivity. Unlike the other players, it keeps its dialog data in its own fields,
 * trackTitle through trackDescription, and getTrackInfoText reads only those, with a genre line.
 * setTrackData is a thin entry point to the shared static onTrackResult.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596765934_c6ad3e2b21_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596765934_c6ad3e2b21 extends AudioplayerActivity {
	String trackWarning;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackNotes;
	String trackDescription;
	boolean trackInfoReady;

	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1596765934_c6ad3e2b21_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1596765934_c6ad3e2b21_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	void setManagerPlaylist(Playlist header) {
		Audioplayer_1596765934_c6ad3e2b21_PlaylistManager.setCurrentPlaylist(header);
	}

	@Override
	String getManagerPrefix() {
		return Audioplayer_1596765934_c6ad3e2b21_PlaylistManager.getActionPrefix();
	}

	@Override
	String getManagerExtraPrefix() {
		return "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.";
	}

	@Override
	TrackSource.Callback createTrackDataCallback(AudioItem item) {
		return new Audioplayer_1596765934_c6ad3e2b21_TrackDataCallback(this, item);
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new Audioplayer_1596765934_c6ad3e2b21_TrackInfoListener(this, item);
	}

	@Override
	Runnable createTrackInfoTimeout(AudioItem item) {
		return new Audioplayer_1596765934_c6ad3e2b21_TrackInfoTimeout(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1596765934_c6ad3e2b21_TrackInfoError(this);
	}

	@Override
	String getTrackInfoText() {
		// Reads the track fields declared in this class, not the inherited info fields, so
		// whatever fills dialog 2 for this player has to write these.
		return infoText(trackTitle, infoLine(R.string.info_artist, trackArtist), infoLine(R.string.info_album, trackAlbum),
				infoLine(R.string.info_genre, trackGenre), trackNotes, trackDescription);
	}

	void setTrackData(AudioItem item, TrackData data) {
		// Passes this activity as the first argument, the same way the callbacks pass their bound
		// activity.
		onTrackResult(this, item, data);
	}
}
