/*
 * Binds AudioplayerActivity to its own playlist manager and its own handler classes. The overrides
 * name the manager, delegate to its static helpers, or build a handler bound to this activity and
 * the given item. The handlers store track info in the fields below, getTrackInfoText formats
 * those fields, and onDownloadResult passes a finished result on to the shared static handler.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are TrackDownloadHandler, TrackInfoHandler, ShowTrackInfoTask and
 * TrackInfoErrorTask.
 */
public class Audioplayer_1596796031_0ec5e21b21 extends AudioplayerActivity {
	String errorMessage;
	String currentTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackExtra;
	String trackUrl;
	boolean trackInfoReady;
	
	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1596796031_0ec5e21b21_PlaylistManager.class;
	}
	
	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1596796031_0ec5e21b21_PlaylistManager.createLoadIntent(this, fileName);
	}
	
	@Override
	void setManagerPlaylist(Playlist header) {
		Audioplayer_1596796031_0ec5e21b21_PlaylistManager.setCurrentPlaylist(header);
	}
	
	@Override
	String getManagerPrefix() {
		return Audioplayer_1596796031_0ec5e21b21_PlaylistManager.getKeyPrefix();
	}
	
	@Override
	String getManagerExtraPrefix() {
		// Must equal the prefix the manager puts on its extra keys. It differs from the action
		// prefix that getManagerPrefix returns, which ends in "PlaylistManager." without "extra.".
		return "com.example.kicauburunglengkap.PlaylistManager.extra.";
	}
	
	@Override
	TrackSource.Callback createTrackDataCallback(AudioItem item) {
		return new TrackDownloadHandler(this, item);
	}
	
	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new TrackInfoHandler(this, item);
	}
	
	@Override
	Runnable createTrackInfoTimeout(AudioItem item) {
		return new ShowTrackInfoTask(this, item);
	}
	
	@Override
	Runnable createTrackInfoError() {
		return new TrackInfoErrorTask(this);
	}
	
	@Override
	String getTrackInfoText() {
		// trackExtra and trackUrl are passed to infoText without infoLine labels. Artist, album
		// and genre each get one.
		return infoText(currentTitle, infoLine(R.string.info_artist, trackArtist), infoLine(R.string.info_album, trackAlbum),
				infoLine(R.string.info_genre, trackGenre), trackExtra, trackUrl);
	}
	
	/**
	 * Forwards to the static onTrackResult with this activity as the first argument, so a handler
	 * needs only this instance.
	 */
	void onDownloadResult(AudioItem item, TrackData result) {
		onTrackResult(this, item, result);
	}
}
