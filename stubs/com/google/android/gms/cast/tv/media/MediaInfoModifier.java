package com.google.android.gms.cast.tv.media;

import com.google.android.gms.cast.MediaInfo;

/**
 * Stand-in for the Cast receiver library's MediaInfoModifier; it keeps the MediaInfo it is given.
 */
public class MediaInfoModifier {

    public MediaInfo mediaInfo;

    public void setDataFromMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
