package tv.belsario.screen.api;

/**
 * Status codes passed between senders and the receiver, and their string forms, which is how they
 * travel in messages.
 */
public final class BelsarioStatusCodes {

    public static final int UNKNOWN = 0;
    /** Playback was stopped from the media session. */
    public static final int STOPPED_BY_MEDIA_SESSION = 101;
    /** A START was held back until the video playing now is reset. */
    public static final int START_HELD_BACK = 102;

    private static final int[] CODES = {STOPPED_BY_MEDIA_SESSION, START_HELD_BACK};

    private BelsarioStatusCodes() {
    }

    public static String debugString(int statusCode) {
        switch (statusCode) {
            case STOPPED_BY_MEDIA_SESSION:
                return "STOPPED_BY_MEDIA_SESSION";
            case START_HELD_BACK:
                return "START_HELD_BACK";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * The code whose debugString is the given text; UNKNOWN for any other text, null included.
     */
    public static int fromString(String statusString) {
        for (int code : CODES) {
            if (debugString(code).equals(statusString)) {
                return code;
            }
        }
        return UNKNOWN;
    }
}
