/*
 * Callback for one track-data request made by Audioplayer_1596794581_3f96fe8147. Results go
 * straight to the static AudioplayerActivity.onTrackResult together with the player and item fixed
 * at construction. Error reports only touch the player's errorMessage.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Passes track data for one item back to the activity and records certain error messages.
 */
final class Audioplayer_1596794581_3f96fe8147_TrackDataCallback
    implements TrackSource.Callback
{
    final Audioplayer_1596794581_3f96fe8147 audioplayer;
    final AudioItem item;

    Audioplayer_1596794581_3f96fe8147_TrackDataCallback(Audioplayer_1596794581_3f96fe8147 audioplayer, AudioItem audioitem)
    {
        // Both references are final, so each callback stays bound to the player and item it was
        // created with.
        this.audioplayer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackData(TrackData trackdata)
    {
        // The item captured at construction goes along with the data, so the activity knows which
        // item the data belongs to.
        AudioplayerActivity.onTrackResult(audioplayer, item, trackdata);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Keep the message for these error codes
        if (code == -3 || code == -1)
        {
            // Only codes -3 and -1 keep their message. Every other code is dropped without any
            // change.
            audioplayer.errorMessage = message;
        }
    }
}
