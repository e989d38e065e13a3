/*
 * Relays a track source's callbacks for one audio item to the owner activity: data goes to
 * handleTrackResult, and errors only update lastErrorMessage.
 */
package com.dorsavex.kicauburunglengkap;

final class TrackDownloadListener implements TrackSource.Callback {
    final Audioplayer_1596795212_370e86d323 owner;
    final AudioItem item;

    TrackDownloadListener(Audioplayer_1596795212_370e86d323 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackData(TrackData result) {
        // The item is the one given at construction, so each listener reports results for its own
        // request.
        this.owner.handleTrackResult(this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // only the codes -3 and -1 keep their message
        if ((code == -3) || (code == -1))
            this.owner.lastErrorMessage = message;
    }
}
