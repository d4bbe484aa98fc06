/*
 * Keeps one shared instance that turns each report's arguments into named fields and hands them,
 * with an event name, to AnalyticsService. Every public method funnels into report, which builds
 * the field map from alternating names and values; the map keeps the fields in the order they were
 * given.
 */
package analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import service.analytics.AnalyticsService;
import tv.belsario.screen.api.messages.SigninEvent;

/**
 * Sends the receiver's video, ad and sign-in reports to the analytics service. Times are in
 * milliseconds.
 */
public final class AnalyticsClient {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AnalyticsClient INSTANCE = new AnalyticsClient();

    private AnalyticsClient() {
    }

    public static AnalyticsClient getInstance() {
        return INSTANCE;
    }

    public void onVideoStart(String guid) {
        report("videoStart", "guid", guid);
    }

    public void onSignin(SigninEvent signinEvent) {
        // The sign-in data goes out as the JSONObject that SigninEvent holds, the same object
        // toJSON returns.
        report("signin", "data", signinEvent.toJSON());
    }

    public void reportVideoLoaded(String sessionId, String guid, String title, long videoPosition,
                                  long adTime, long adBreakPosition, int adQuartile, long videoDuration,
                                  boolean live, String adGuid, long adDuration) {
        // Eleven fields, each named as its parameter is.
        report("videoLoaded", "sessionId", sessionId, "guid", guid, "title", title,
                "videoPosition", videoPosition, "adTime", adTime, "adBreakPosition", adBreakPosition,
                "adQuartile", adQuartile, "videoDuration", videoDuration, "live", live,
                "adGuid", adGuid, "adDuration", adDuration);
    }

    public void reportVideoStatus(String sessionId, String guid, String title, long videoDuration, boolean live) {
        report("videoStatus", "sessionId", sessionId, "guid", guid, "title", title,
                "videoDuration", videoDuration, "live", live);
    }

    public void reportAdProgress(String sessionId, String guid, String title, boolean live, long adDuration,
                                 long adPosition, long videoDuration, long adMediaTime, long videoTime) {
        report("adProgress", "sessionId", sessionId, "guid", guid, "title", title, "live", live,
                "adDuration", adDuration, "adPosition", adPosition, "videoDuration", videoDuration,
                "adMediaTime", adMediaTime, "videoTime", videoTime);
    }

    /**
     * keysAndValues alternate: a field's name, then its value.
     */
    private void report(String event, Object... keysAndValues) {
        // A LinkedHashMap, so fields reach the service in the order listed; a repeated name keeps
        // its first place but takes the last value.
        Map<String, Object> fields = new LinkedHashMap<>();
        // Steps two at a time; an odd count makes keysAndValues[i + 1] run past the end and throw
        // ArrayIndexOutOfBoundsException, and a name that is not a String fails the cast.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        AnalyticsService.getInstance().send(event, fields);
    }
}
