package com.google.android.gms.cast.tv.media;

/**
 * Stand-in for the Cast receiver library's MediaStatusModifier: the parts of the media status that
 * the app sets.
 */
public class MediaStatusModifier {

    private final MediaInfoModifier mediaInfoModifier = new MediaInfoModifier();
    private final MediaTracksModifier mediaTracksModifier = new MediaTracksModifier();

    public MediaInfoModifier getMediaInfoModifier() {
        return mediaInfoModifier;
    }

    public MediaTracksModifier getMediaTracksModifier() {
        return mediaTracksModifier;
    }
}
