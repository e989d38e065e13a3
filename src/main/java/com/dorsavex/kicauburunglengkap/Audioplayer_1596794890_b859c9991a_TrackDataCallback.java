/*
 * Data callback bound to one item of Audioplayer_1596794890_b859c9991a. Data goes through the
 * instance method showTrackData, which calls onTrackResult. On error codes -1 or -3 the callback
 * stores the message.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Passes track data to the activity together with the item this callback was created for.
 */
final class Audioplayer_1596794890_b859c9991a_TrackDataCallback implements com.dorsavex.kicauburunglengkap.TrackSource.Callback {
    final Audioplayer_1596794890_b859c9991a activity;
    /**
     * This is private, so only this callback reads the item.
     */
    private final AudioItem item;

    Audioplayer_1596794890_b859c9991a_TrackDataCallback(Audioplayer_1596794890_b859c9991a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackData(TrackData data) {
        this.activity.showTrackData(this.item, data);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message as trackError. Any other code is ignored.
        if (code == -3 || code == -1) {
            this.activity.trackError = message;
        }
    }
}
