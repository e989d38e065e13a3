/*
 * Ties one track load to one item. A result goes to the shared player together with that item, and
 * some error messages are kept on the player.
 */
package com.dorsavex.kicauburunglengkap;

final class Audioplayer_1596797375_7c19eb8e97_TrackDataCallback implements TrackSource.Callback {
    final Audioplayer_1596797375_7c19eb8e97 owner;
    final AudioItem item;

    Audioplayer_1596797375_7c19eb8e97_TrackDataCallback(Audioplayer_1596797375_7c19eb8e97 player, AudioItem audioItem)
    {
        this.owner = player;
        this.item = audioItem;
    }

    @Override
    public final void onTrackData(TrackData trackData)
    {
        // The item captured at construction is passed, not whatever item the player holds now.
        AudioplayerActivity.onTrackResult(this.owner, this.item, trackData);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 record the message; any other error code is ignored.
        if ((code == -3) || (code == -1))
            this.owner.errorMessage = message;
    }
}
