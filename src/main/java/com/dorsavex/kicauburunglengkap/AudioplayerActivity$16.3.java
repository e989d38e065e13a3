package com.dorsavex.kicauburunglengkap;

/**
 * Track-loading callback bound to one item.
 */
final class AudioplayerActivity$16 implements TrackSource.Callback {
    final AudioItem item;
    final AudioplayerActivity activity;

    AudioplayerActivity$16(AudioplayerActivity paramActivity, AudioItem paramAudioItem) {
        this.activity = paramActivity;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackLoaded(TrackData paramTrackData) {
        AudioplayerActivity.access$3300(this.activity, this.item, paramTrackData);
    }

    @Override
    public final void onStatus(String paramString, int paramInt) {
        // Only status codes -3 and -1 keep the message in trackErrorMessage. All other codes are
        // ignored.
        if ((paramInt == -3) || (paramInt == -1))
            this.activity.trackErrorMessage = paramString;
    }
}
