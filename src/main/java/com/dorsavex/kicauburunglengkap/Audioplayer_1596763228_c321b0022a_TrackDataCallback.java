/*
 * Routes TrackSource results for a single AudioItem to Audioplayer_1596763228_c321b0022a. Data
 * goes through AudioplayerActivity.onTrackResult together with the bound item. For codes -1 and -3
 * the message lands in the activity's trackErrorMessage.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Track-loading callback bound to one item.
 */
final class Audioplayer_1596763228_c321b0022a_TrackDataCallback implements TrackSource.Callback {
    final AudioItem item;
    final Audioplayer_1596763228_c321b0022a activity;

    Audioplayer_1596763228_c321b0022a_TrackDataCallback(Audioplayer_1596763228_c321b0022a paramActivity, AudioItem paramAudioItem) {
        this.activity = paramActivity;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackData(TrackData paramTrackData) {
        // The item given at construction is passed along with the data, so the result stays tied
        // to the item that asked for it.
        AudioplayerActivity.onTrackResult(this.activity, this.item, paramTrackData);
    }

    @Override
    public final void onError(String message, int code) {
        // Only status codes -3 and -1 keep the message in trackErrorMessage. All other codes are
        // ignored.
        if ((code == -3) || (code == -1))
            this.activity.trackErrorMessage = message;
    }
}
