package com.google.android.gms.cast.tv;

import android.content.Context;

import com.google.android.gms.cast.tv.media.MediaManager;

/**
 * Stand-in for the Cast receiver library's CastReceiverContext (play-services-cast-tv, which no
 * registry here serves). It holds one MediaManager; getInstance is null until initInstance.
 */
public class CastReceiverContext {

    private static CastReceiverContext instance;

    private final MediaManager mediaManager = new MediaManager();

    private CastReceiverContext() {
    }

    /**
     * Each call starts a new context, with a new media manager.
     */
    public static void initInstance(Context context) {
        instance = new CastReceiverContext();
    }

    public static CastReceiverContext getInstance() {
        return instance;
    }

    public MediaManager getMediaManager() {
        return mediaManager;
    }
}
