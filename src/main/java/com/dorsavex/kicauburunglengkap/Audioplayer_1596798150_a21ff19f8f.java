/*
 * Ties the shared AudioplayerActivity to Audioplayer_1596798150_a21ff19f8f_PlaylistManager. Each
 * hook answers with that manager's class, its load intent for a file name, its current-playlist
 * setter or its package prefix.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player with the default listeners, AudioplayerActivity_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596798150_a21ff19f8f extends AudioplayerActivity {
    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1596798150_a21ff19f8f_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1596798150_a21ff19f8f_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    void setManagerPlaylist(Playlist header) {
        Audioplayer_1596798150_a21ff19f8f_PlaylistManager.setCurrentPlaylist(header);
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1596798150_a21ff19f8f_PlaylistManager.getPackagePrefix();
    }

    /**
     * Unlike getManagerPrefix(), this prefix is a fixed string in this class rather than a value
     * taken from the manager.
     */
    @Override
    String getManagerExtraPrefix() {
        return "com.example.kicauburunglengkap.PlaylistManager.extra.";
    }
}
