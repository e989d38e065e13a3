/*
 * Hands a finished track download to AudioplayerActivity.onTrackResult, along with the activity
 * and the item this callback was created for. For two failure codes it stores the error message in
 * the activity. The activity's createTrackDataCallback builds one instance per request.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Listener to be passed when downloading a track file.
 * <p>
 * Handles the download result and status reports.
 */
final class Audioplayer_1596797706_b89fbcf6ab_TrackDataCallback implements TrackSource.Callback {

    //== MEMBERS =====================================================================================

    final Audioplayer_1596797706_b89fbcf6ab outer;

    /**
     * Captured so the result is tied to the item the download was started for.
     */
    final AudioItem item;

    //== OBJECT CONSTRUCTOR ========================================================================

    Audioplayer_1596797706_b89fbcf6ab_TrackDataCallback(Audioplayer_1596797706_b89fbcf6ab activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    //== INTERFACE METHODS ===========================================================================

    //== DownloadListener

    @Override
    public final void onTrackData(final TrackData trackResult) {
        // Forwards the result together with the captured item.
        AudioplayerActivity.onTrackResult(outer, item, trackResult);
    }

    @Override
    public final void onError(final String message, final int reason) {
        // Only these two reason codes store the message; all other codes are ignored.
        if ((reason == -3) || (reason == -1)) {
            // A later error with one of these codes replaces the earlier message; nothing here
            // clears it.
            outer.downloadMessage = message;
        }
    }
}
