package com.google.android.gms.cast.tv.media;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Stand-in for the Cast receiver library's MediaManager. It keeps the session token and the media
 * status it is given, and counts the broadcasts of that status.
 */
public class MediaManager {

    public MediaSessionCompat.Token sessionCompatToken;
    public int broadcasts;

    private final MediaStatusModifier mediaStatusModifier = new MediaStatusModifier();

    public void setSessionCompatToken(MediaSessionCompat.Token token) {
        sessionCompatToken = token;
    }

    public MediaStatusModifier getMediaStatusModifier() {
        return mediaStatusModifier;
    }

    public void broadcastMediaStatus() {
        broadcasts++;
    }
}
