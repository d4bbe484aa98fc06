package com.google.android.gms.cast.tv.media;

/**
 * Stand-in for the Cast receiver library's MediaTracksModifier; it keeps the active track ids it
 * is given.
 */
public class MediaTracksModifier {

    public long[] activeTrackIds;

    public void setActiveTrackIds(long[] activeTrackIds) {
        this.activeTrackIds = activeTrackIds;
    }
}
