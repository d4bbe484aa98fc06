package z;

import tv.belsario.screen.api.messages.VideoInfo;

public final class SanitizerFactory {

    private SanitizerFactory() {
    }

    /**
     * A sanitizer for the statuses of this video; a live video has no fixed start or end.
     */
    public static StatusSanitizer create(VideoInfo videoInfo) {
        return new StatusSanitizer(videoInfo != null && videoInfo.isLive());
    }
}
