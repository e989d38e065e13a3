/*
 * Fallback that fills the track-info fields for one AudioItem from the item alone and opens dialog
 * 2. Unlike the info listener, it stops the timer and resets the request before writing any field.
 * It also rebuilds the text with updateTrackInfoText before showDialog(2), so the dialog gets this
 * item's title and description.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Shows dialog 2 with only the item's own title and description, without fetched track info.
 */
final class AudioplayerActivity_TrackInfoTimeout
    implements Runnable
{

    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity_TrackInfoTimeout(AudioplayerActivity activity1, AudioItem audioitem)
    {
        activity = activity1;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimer(activity);
        AudioplayerActivity.resetTrackInfoRequest(activity);
        activity.infoTitle = item.title;
        // Blanked so no details from an earlier track remain.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        AudioplayerActivity.updateTrackInfoText(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }
}
