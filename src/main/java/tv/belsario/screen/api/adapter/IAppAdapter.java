package tv.belsario.screen.api.adapter;

import tv.belsario.screen.api.messages.VideoInfo;

/**
 * This is the interface that receiver app is required to implement to hear from senders.
 */
public interface IAppAdapter {

    /**
     * A sender asked for this video, to start at startTime milliseconds.
     */
    void onStart(VideoInfo videoInfo, long startTime);

    void onSendersActive();

    void onSendersInactive();
}
