package com.dorsavex.kicauburunglengkap;

/**
 * Forwards download results for the item captured at construction.
 */
final class AudioplayerActivity$16 implements DownloadEvents.DownloadListener {
    final AudioItem item;
    final AudioplayerActivity outer;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioItem) {
        item = audioItem;
        outer = activity;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        AudioplayerActivity.access$3300(outer, item, trackResult);
    }

    @Override
    public final void onError(String token, int errorCode) {
        // Only error codes -3 and -1 store the token. Every other code is ignored.
        if (errorCode == -3 || errorCode == -1) {
            outer.errorToken = token;
        }
    }
}
