/*
 * Tests status monitoring from two sides. Through the whole chain, the player adapter is polled,
 * and each status that is taken goes to the senders as a VideoStatusMessage and also to metrics.
 * Directly, a VideoStatusMonitorTask's updateStatus filters statuses by the video's ids and by the
 * sanitizer. Most chain tests call chain.poll to get a status at a known point, while one waits on
 * the real timer. The After hook stops the chain's timers.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tv.belsario.screen.api.messages.PlaybackStatus.INTERRUPTED;
import static tv.belsario.screen.api.messages.PlaybackStatus.PAUSED_BY_AD;
import static tv.belsario.screen.api.messages.PlaybackStatus.PLAYING;
import static tv.belsario.screen.api.messages.PlaybackStatus.UNKNOWN;
import static tv.belsario.screen.api.messages.PlaybackStatus.ZOMBIED;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.Chain;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

/**
 * Status monitoring: polling the player adapter and sending what it reports to the senders.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusMonitorTest {
    private final Chain chain = new Chain().connect();
    private final VideoTrackInfo text = new VideoTrackInfo.Builder(10, 1).setLanguage("en").build();
    private final VideoTrackInfo audio = new VideoTrackInfo.Builder(11, 2).setLanguage("fr").setName("French").build();

    @After
    public void stopTimers() {
        chain.stopTimers();
    }

    /**
     * Each message sent outward is cast to VideoStatusMessage, so any other type sent to senders
     * fails the test with a ClassCastException.
     */
    private List<VideoStatusMessage> statuses() {
        List<VideoStatusMessage> statuses = new ArrayList<>();
        for (SyncMessage message : chain.sentToSenders()) {
            statuses.add((VideoStatusMessage) message);
        }
        return statuses;
    }

    private VideoStatusMessage lastStatus() {
        List<VideoStatusMessage> statuses = statuses();
        return statuses.get(statuses.size() - 1);
    }

    @Test
    public void polledStatusGoesToSendersAndInward() throws InterruptedException {
        chain.player.status = Chain.status("v1", PLAYING, 1000, 60000);
        chain.player.available = Arrays.asList(text, audio);
        chain.player.setActiveTracks(Arrays.asList(text, audio));
        chain.outer.setPlayerAdapter(Chain.video("v1"), chain.player);
        // The timer's first poll is at once, and posts its work to the main looper
        for (int i = 0; i < 100 && statuses().isEmpty(); i++) {
            // The loop gives up after 100 rounds of 20 ms, about two seconds; lastStatus would
            // then fail on the empty list.
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        VideoStatusMessage message = lastStatus();
        assertEquals("upd", message.getType());
        assertEquals("status", message.getName());
        assertEquals("PLAYING", message.getVideoStatus());
        assertEquals(1000, message.getVideoPosition());
        assertEquals(60000, message.getVideoDuration());
        assertEquals("Title v1", message.getTitle());
        assertEquals("http://img/v1", message.getImageURL());
        // Text track 10 and audio track 11 are both active, so each becomes the current track of
        // its own status. The audio list holds only the French track, printed in its colon form.
        assertEquals(10, message.getClosedCaptions().getCurrentTextTrack().getTrackId());
        assertEquals(11, message.getAudioTracks().getCurrentAudioTrack().getTrackId());
        assertTrue(message.toString().contains("available=[11:fr:French]"));
        // The same poll also feeds the metrics side, which now holds position 1000.
        assertEquals(1000, chain.metrics.getVideoPosition());
    }

    @Test
    public void statusesOfAnotherVideoAreNotTaken() {
        VideoInfo video = Chain.video("v1");
        video.setLUID("live-1");
        VideoStatusMonitorTask task = new VideoStatusMonitorTask(chain.player, video, null);

        VideoStatus other = Chain.status("v2", PLAYING, 5, 10);
        // A status for v2 is handed back unchanged, and the task stays UNKNOWN.
        assertSame(other, task.updateStatus(other));
        assertEquals(UNKNOWN, task.getVideoStatus().mPlaybackStatus);

        VideoStatus sameLuid = Chain.status("v2", PLAYING, 6, 10);
        sameLuid.mLUID = "live-1";
        // A matching LUID is enough even with another GUID, and the status that is taken carries
        // the task's GUID v1.
        assertEquals("v1", task.updateStatus(sameLuid).mGUID);

        VideoStatus noIds = Chain.status(null, PLAYING, 7, 10);
        // A status with no ids is taken as is. Below, two empty ids don't count as a match.
        assertEquals(7, task.updateStatus(noIds).getPosition());
        assertFalse(task.idsMatch("", ""));
    }

    @Test
    public void sanitizerDropsImpossibleStatuses() {
        VideoStatusMonitorTask task = new VideoStatusMonitorTask(chain.player, Chain.video("v1"), null);

        task.updateStatus(Chain.status("v1", PAUSED_BY_AD, 5, 10));
        task.updateStatus(Chain.status("v1", PLAYING, 11, 10));
        task.updateStatus(Chain.status("v1", PLAYING, -1, 10));
        // The sanitizer rejects all three: PAUSED_BY_AD with no ad playing, position 11 past
        // duration 10, and position -1 before the start. So the status is still UNKNOWN.
        assertEquals(UNKNOWN, task.getVideoStatus().mPlaybackStatus);

        task.setLenient(true);
        // Lenient mode accepts PAUSED_BY_AD without an ad and skips the position bounds, so 11 of
        // 10 passes.
        assertEquals(PAUSED_BY_AD, task.updateStatus(Chain.status("v1", PAUSED_BY_AD, 11, 10)).mPlaybackStatus);

        VideoInfo live = new VideoInfo("l1", true);
        VideoStatusMonitorTask liveTask = new VideoStatusMonitorTask(chain.player, live, null);
        // The live video l1 keeps position 11 of 10, because the sanitizer skips the bounds for
        // live videos.
        assertEquals(11, liveTask.updateStatus(Chain.status("l1", PLAYING, 11, 10)).getPosition());
    }

    @Test
    public void unknownIsNotSentAndZombiedResetsTheAdapter() {
        chain.player.status = Chain.status("v1", UNKNOWN, 0, 0);
        chain.play(Chain.video("v1"));
        // An UNKNOWN status is never sent, so nothing has reached the senders after play.
        assertTrue(statuses().isEmpty());

        chain.player.status = Chain.status("v1", ZOMBIED, 0, 0);
        chain.poll();

        assertTrue(statuses().isEmpty());
        assertNull(chain.monitor.statusTask);
        // A ZOMBIED poll sends nothing and tears things down: both the status task and the metrics
        // timer are cleared.
        assertNull(chain.metrics.metricsTimer);
    }

    @Test
    public void adCallbacksReportPausedByAdWithTheAdStatus() {
        chain.player.status = Chain.status("v1", PLAYING, 1000, 60000);
        chain.play(Chain.video("v1"));
        chain.player.adStatus = new AdStatus();
        chain.player.adStatus.mPlaybackStatus = PLAYING;
        chain.player.adStatus.mPosition = 3000;

        chain.player.getAdStatusListener().onAdPodStart();
        chain.player.getAdStatusListener().onAdStart("ad1");
        chain.poll();
        // After the pod start and ad start, the poll reports PAUSED_BY_AD. The main position 1000
        // is kept, and the ad's own state and its 3000 ms position go in the ad fields.
        assertEquals("PAUSED_BY_AD", lastStatus().getVideoStatus());
        assertEquals(1000, lastStatus().getVideoPosition());
        assertTrue(lastStatus().toString().contains("ad=PLAYING adPosition=3000"));

        chain.player.getAdStatusListener().onAdCompleted();
        chain.player.getAdStatusListener().onAdPodEnd();
        chain.poll();
        // Once the ad and its pod end, the next poll reports PLAYING again.
        assertEquals("PLAYING", lastStatus().getVideoStatus());
    }

    @Test
    public void resetSendsInterruptedOnce() {
        chain.player.status = Chain.status("v1", PLAYING, 1000, 60000);
        chain.play(Chain.video("v1"));
        chain.outer.resetPlayerAdapter(true);
        chain.outer.resetPlayerAdapter(true);

        List<VideoStatusMessage> interrupted = new ArrayList<>();
        for (VideoStatusMessage status : statuses()) {
            if (INTERRUPTED.toString().equals(status.getVideoStatus())) {
                interrupted.add(status);
            }
        }
        // The second reset finds nothing left to interrupt, so exactly one INTERRUPTED status goes
        // out. It carries the last polled position, 1000, and the ad listener is removed from the
        // player.
        assertEquals(1, interrupted.size());
        assertEquals(1000, interrupted.get(0).getVideoPosition());
        assertNull(chain.player.getAdStatusListener());
    }

    @Test
    public void trackStatusesFollowTheActiveTrackList() {
        VideoInfo video = Chain.video("v1");
        video.setTracks(Arrays.asList(text, audio));
        VideoStatusMonitorTask task = new VideoStatusMonitorTask(chain.player, video, null);

        chain.player.setActiveTrackInfo(text);
        List<VideoTrackStatus> withoutList = task.getTrackStatuses();
        // With a single active track set and no list, one track status comes back, and its current
        // track is that same object.
        assertEquals(1, withoutList.size());
        assertSame(text, withoutList.get(0).getCurrentTrack());

        chain.player.setActiveTracks(Arrays.asList(audio));
        List<VideoTrackStatus> withList = task.getTrackStatuses();
        // Once an active list is set there are two statuses, text first and audio second. The text
        // one has no current track, since only audio is active.
        assertEquals(2, withList.size());
        assertNull(withList.get(0).getCurrentTrack());
        assertSame(audio, withList.get(1).getCurrentTrack());
    }
}
