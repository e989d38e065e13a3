/*
 * Per-request track-data callback of Audioplayer_1596795559_a1ba8b55f7. Results reach the static
 * AudioplayerActivity.onTrackResult with the stored player and item. Only error codes -3 and -1
 * write errorMessage.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Forwards download results for the item captured at construction.
 */
final class Audioplayer_1596795559_a1ba8b55f7_TrackDataCallback implements TrackSource.Callback {
    final AudioItem item;
    final Audioplayer_1596795559_a1ba8b55f7 outer;

    Audioplayer_1596795559_a1ba8b55f7_TrackDataCallback(Audioplayer_1596795559_a1ba8b55f7 activity, AudioItem audioItem) {
        // Both fields are final, so a callback always reports for the item it was made for.
        item = audioItem;
        outer = activity;
    }

    @Override
    public final void onTrackData(TrackData trackResult) {
        AudioplayerActivity.onTrackResult(outer, item, trackResult);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only error codes -3 and -1 store the message. Every other code is ignored.
        if (errorCode == -3 || errorCode == -1) {
            outer.errorMessage = message;
        }
    }
}
