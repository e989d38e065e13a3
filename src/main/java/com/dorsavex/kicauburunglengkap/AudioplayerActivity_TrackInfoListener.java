/*
 * Turns fetched track info for one AudioItem into dialog 2. It closes dialog 3 and stops the
 * track-info timer. It copies title and description from the item and artist, album and genre from
 * the info. It then rebuilds the text through updateTrackInfoText, sets trackInfoShown, resets the
 * request and only then calls showDialog(2).
 */
package com.dorsavex.kicauburunglengkap;

/**
 * Fills the track info fields for one item and shows dialog 2.
 */
final class AudioplayerActivity_TrackInfoListener
    implements TrackInfoListener
{
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity_TrackInfoListener(AudioplayerActivity activity1, AudioItem audioitem)
    {
        activity = activity1;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoTimer(activity);
        activity.infoTitle = item.title;
        // A null result blanks artist, album and genre, so values from an earlier track are not
        // shown.
        if(trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // The comment is cleared on every call; nothing from the info is used for it.
        activity.infoComment = "";
        activity.infoDescription = item.description;
        // The fields are set before dialog 2's text is built and dialog 2 opens, so both show this item's
        // data.
        AudioplayerActivity.updateTrackInfoText(activity);
        activity.trackInfoShown = true;
        AudioplayerActivity.resetTrackInfoRequest(activity);
        activity.showDialog(2);
    }
}
