/*
 * Relays a finished track fetch to AudioplayerActivity.onTrackResult, together with the activity
 * and the item it was built for. For two error codes it also keeps the error message in the
 * activity's errorMessage field.
 */
package com.dorsavex.kicauburunglengkap;

/** 
 * Listener passing track results to the activity.
 */
final class Audioplayer_1596797592_677c6ad11e_TrackDataCallback
    implements com.dorsavex.kicauburunglengkap.TrackSource.Callback
{

    final Audioplayer_1596797592_677c6ad11e outer;
    /**
     * Set once at construction, so each callback reports for exactly one item even if another
     * track is requested later.
     */
    final AudioItem item;

    @Override
    public final void onTrackData(TrackData trackresult)
    {
        // Forwards the result together with the item captured at construction.
        AudioplayerActivity.onTrackResult(outer, item, trackresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Keep the message for the codes -3 and -1.
        if (-3 == code || -1 == code)
        {
            // Other codes leave errorMessage as it was, so an earlier message stays.
            outer.errorMessage = message;
        }
    }

    Audioplayer_1596797592_677c6ad11e_TrackDataCallback(Audioplayer_1596797592_677c6ad11e activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
