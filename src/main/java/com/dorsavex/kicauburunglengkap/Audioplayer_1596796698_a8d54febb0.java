/*
 * Connects the shared player base to its own playlist manager and to four listener classes, and
 * holds the track fields those listeners fill. Each create method returns a new listener that
 * holds this player and, where one is given, a single item. The info listener and the timeout
 * write the title, album, artist, year, comment and description here, set trackInfoReady and open
 * dialog 2. getTrackInfoText builds that dialog's text from the same fields.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Intent;

/**
 * A player whose listeners are Audioplayer_1596796698_a8d54febb0_TrackDataCallback,
 * _TrackInfoListener, _TrackInfoTimeout and _TrackInfoError.
 */
public class Audioplayer_1596796698_a8d54febb0 extends AudioplayerActivity {
   /**
    * Written by the track data callback only when the error code is -3 or -1; any other code
    * leaves the earlier value in place.
    */
   String errorMessage;
   String trackTitle;
   String trackAlbum;
   String trackArtist;
   String trackYear;
   String trackComment;
   String trackDescription;
   /**
    * Made true by the info listener and by the timeout, in both cases after every track field has
    * been written.
    */
   boolean trackInfoReady;

   @Override
   Class<?> getManagerClass() {
      return Audioplayer_1596796698_a8d54febb0_PlaylistManager.class;
   }

   @Override
   Intent createLoadIntent(String fileName) {
      return Audioplayer_1596796698_a8d54febb0_PlaylistManager.createLoadIntent(this, fileName);
   }

   @Override
   void setManagerPlaylist(Playlist header) {
      Audioplayer_1596796698_a8d54febb0_PlaylistManager.setCurrentPlaylist(header);
   }

   @Override
   String getManagerPrefix() {
      return Audioplayer_1596796698_a8d54febb0_PlaylistManager.getPrefix();
   }

   @Override
   String getManagerExtraPrefix() {
      // This is a fixed string; unlike getManagerPrefix, it is not read from the manager.
      return "com.example.kicauburunglengkap.PlaylistManager.extra.";
   }

   @Override
   TrackSource.Callback createTrackDataCallback(AudioItem item) {
      return new Audioplayer_1596796698_a8d54febb0_TrackDataCallback(this, item);
   }

   @Override
   TrackInfoListener createTrackInfoListener(AudioItem item) {
      return new Audioplayer_1596796698_a8d54febb0_TrackInfoListener(this, item);
   }

   @Override
   Runnable createTrackInfoTimeout(AudioItem item) {
      return new Audioplayer_1596796698_a8d54febb0_TrackInfoTimeout(this, item);
   }

   @Override
   Runnable createTrackInfoError() {
      return new Audioplayer_1596796698_a8d54febb0_TrackInfoError(this);
   }

   @Override
   String getTrackInfoText() {
      // Title, comment and description are passed as they are, while artist, album and year are
      // each joined to their label through infoLine. After the timeout, or after a null TrackInfo,
      // those three are empty strings rather than null.
      return infoText(trackTitle, infoLine(R.string.info_artist, trackArtist), infoLine(R.string.info_album, trackAlbum),
            infoLine(R.string.info_year, trackYear), trackComment, trackDescription);
   }
}
