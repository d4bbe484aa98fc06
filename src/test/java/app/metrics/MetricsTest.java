/*
 * Drives the metrics part of the receiver chain and reads what lands in AnalyticsService. Each
 * test sets a player adapter, which starts a metrics session with a periodic task. It then stops
 * the timers and calls setStatus and run by hand, so reports appear at known points. reports keeps
 * only one event name from the chain's current session.
 */
package app.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static tv.belsario.screen.api.messages.PlaybackStatus.PAUSED_BY_AD;
import static tv.belsario.screen.api.messages.PlaybackStatus.PLAYING;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import service.analytics.AnalyticsService;
import testing.Chain;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.SyncMessageEvent;

/**
 * Video metrics and sign-in events reported to the analytics service.
 */
@RunWith(RobolectricTestRunner.class)
public class MetricsTest {
    private final Chain chain = new Chain().connect();
    /**
     * The GUID embeds the chain's channel id, and the session id ends with the GUID, so each test
     * instance gets its own session id.
     */
    private final VideoInfo video = Chain.video("m-" + chain.channelId);

    @After
    public void stopTimers() {
        chain.stopTimers();
    }

    private List<Map<String, Object>> reports(String event) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> report : AnalyticsService.getInstance().reports()) {
            // AnalyticsService is a shared singleton, so matching the session id drops reports
            // left over from other sessions and tests.
            if (event.equals(report.get("event")) && chain.metrics.sessionId.equals(report.get("sessionId"))) {
                found.add(report);
            }
        }
        return found;
    }

    @Test
    public void eachAdapterStartsASessionAndItsTaskReports() {
        chain.outer.setPlayerAdapter(video, chain.player);
        MetricsTask firstTask = chain.metrics.metricsTask;
        chain.outer.setPlayerAdapter(video, chain.player);
        chain.stopTimers();

        // Setting the adapter a second time replaces the metrics task. The session id has the form
        // digits:deviceId:videoGuid.
        assertNotSame(firstTask, chain.metrics.metricsTask);
        assertTrue(chain.metrics.sessionId.matches("\\d+:" + IDUtils.getMyDeviceID() + ":" + video.getGUID()));

        chain.metrics.setStatus(Chain.status(video.getGUID(), PLAYING, 1000, 60000), null, null);
        chain.metrics.metricsTask.run();
        // The 60000 ms duration is reported as a long, so the expected value is 60000L.
        assertEquals(60000L, reports("videoStatus").get(0).get("videoDuration"));

        chain.metrics.setStatus(Chain.status(video.getGUID(), PAUSED_BY_AD, 30000, 60000), null, null);
        chain.metrics.metricsTask.run();
        Map<String, Object> adProgress = reports("adProgress").get(0);
        // During PAUSED_BY_AD the position, 30000 here, is reported as adMediaTime. The task's
        // quartile is expected to be 2 for 30000 of 60000, the half-way mark.
        assertEquals(30000L, adProgress.get("adMediaTime"));
        assertEquals(2, chain.metrics.metricsTask.getAdQuartile());
    }

    @Test
    public void theFirstStatusWithAnAdReportsTheVideoLoadedOncePerAd() {
        chain.outer.setPlayerAdapter(video, chain.player);
        chain.stopTimers();
        AdStatus ad = new AdStatus();
        ad.mGUID = "ad1";
        ad.mDuration = 15000;

        chain.metrics.setStatus(Chain.status(video.getGUID(), PLAYING, 0, 60000), null, null);
        chain.metrics.setStatus(Chain.status(video.getGUID(), PAUSED_BY_AD, 0, 60000), ad, null);
        chain.metrics.setStatus(Chain.status(video.getGUID(), PAUSED_BY_AD, 0, 60000), ad, null);
        // Only the first status that carries ad1 yields a videoLoaded report, with its 15000 ms
        // duration. The repeated status with the same ad adds none.
        assertEquals(1, reports("videoLoaded").size());
        assertEquals(15000L, reports("videoLoaded").get(0).get("adDuration"));

        chain.outer.onAdStarted("ad2");
        ad.mGUID = "";
        chain.metrics.setStatus(Chain.status(video.getGUID(), PAUSED_BY_AD, 0, 60000), ad, null);
        // After onAdStarted for a new ad, a status whose ad GUID is empty yields a second
        // videoLoaded, with adGuid UNKNOWN in place of the empty string.
        assertEquals("UNKNOWN", reports("videoLoaded").get(1).get("adGuid"));
    }

    @Test
    public void signinEventsOfAnyCaseReachAnalytics() {
        String data = "{\"channel\":\"" + chain.channelId + "\"}";
        // The mixed-case name must reach analytics as a signin carrying the channel. The other
        // name must not. The lowercase one has no channel in its data, so reports naming the
        // channel stay at one.
        chain.send(new SyncMessageEvent("TV.Belsario.HomeSign.Signin", data));
        chain.send(new SyncMessageEvent("other", data));
        chain.send(new SyncMessageEvent("tv.belsario.homesign.signin", "not json"));

        int signins = 0;
        for (Map<String, Object> report : AnalyticsService.getInstance().reports()) {
            if ("signin".equals(report.get("event")) && report.toString().contains(chain.channelId)) {
                signins++;
            }
        }
        assertEquals(1, signins);
    }
}
