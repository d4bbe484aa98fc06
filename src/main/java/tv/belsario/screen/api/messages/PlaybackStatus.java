package tv.belsario.screen.api.messages;

/**
 * The playback state of a video or an ad. Messages carry it in its enum string form.
 */
public enum PlaybackStatus {
    UNKNOWN,
    LOADING,
    BUFFERING,
    PLAYING,
    PAUSED_BY_USER,
    PAUSED_BY_AD,
    FINISHED,
    FAILED,
    INTERRUPTED,
    ZOMBIED
}
