package z;

import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoStatus;

/**
 * Drops player statuses that cannot be true for the video.
 */
public class StatusSanitizer {

    private final boolean live;

    public StatusSanitizer(boolean live) {
        this.live = live;
    }

    /**
     * A status needs a playback state. PAUSED_BY_AD is taken only while an ad plays, or anywhere
     * in an ad pod when lenient. Outside an ad pod, a video that is not live cannot be before its
     * start or, once its duration is known, past its end.
     */
    public boolean shouldAccept(VideoStatus videoStatus, boolean isAdPlaying, boolean isLenient) {
        if (videoStatus == null || videoStatus.mPlaybackStatus == null) {
            return false;
        }
        if (videoStatus.mPlaybackStatus == PlaybackStatus.PAUSED_BY_AD && !isAdPlaying && !isLenient) {
            return false;
        }
        if (live || isLenient) {
            return true;
        }
        long position = videoStatus.getPosition();
        long duration = videoStatus.getDuration();
        return position >= 0 && (duration <= 0 || position <= duration);
    }
}
