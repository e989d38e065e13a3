/*
 * Adapts TrackSource callbacks for one AudioItem to AudioplayerActivity. onTrackData hands the
 * data and the bound item to the static onTrackResult. onError stores the message in the
 * activity's lastErrorMessage, but only for codes -1 and -3.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Passes download results for one item back to the activity.
 */
final class AudioplayerActivity_TrackDataCallback implements TrackSource.Callback
{
    final AudioplayerActivity activity;
    /**
     * The item this callback was built for; every result is reported against it, not against
     * whatever item the activity holds later.
     */
    final AudioItem item;

    AudioplayerActivity_TrackDataCallback(AudioplayerActivity activity1, AudioItem audioitem)
    {
        activity = activity1;
        item = audioitem;
    }

    @Override
    public final void onTrackData(TrackData trackresult)
    {
        AudioplayerActivity.onTrackResult(activity, item, trackresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -1 and -3 keep their message. -2 and any other code are ignored.
        switch (code)
        {
        case -2:
        default:
            break;

        case -3:
        case -1:
            activity.lastErrorMessage = message;
            break;
        }
    }
}
