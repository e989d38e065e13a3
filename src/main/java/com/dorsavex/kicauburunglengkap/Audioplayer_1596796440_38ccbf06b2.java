/*
 * Connects the generic player activity to one playlist manager service: each override hands back
 * that service's class, load intent, action prefix or playlist setter, so the base activity can
 * drive this service alone.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player with the default listeners, AudioplayerActivity_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596796440_38ccbf06b2 extends AudioplayerActivity {
	@Override
	Class<?> getManagerClass() {
		return Audioplayer_1596796440_38ccbf06b2_PlaylistManager.class;
	}

	@Override
	Intent createLoadIntent(String fileName) {
		return Audioplayer_1596796440_38ccbf06b2_PlaylistManager.createLoadIntent(this, fileName);
	}

	@Override
	void setManagerPlaylist(Playlist header) {
		Audioplayer_1596796440_38ccbf06b2_PlaylistManager.setCurrentPlaylist(header);
	}

	@Override
	String getManagerPrefix() {
		return Audioplayer_1596796440_38ccbf06b2_PlaylistManager.getActionPrefix();
	}

	@Override
	String getManagerExtraPrefix() {
		// Matches the prefix of every EXTRA_ key that the manager defines.
		return "com.dorsavex.kicauburunglengkap.PlaylistManager.extra.";
	}
}
