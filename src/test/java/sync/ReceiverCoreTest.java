/*
 * Drives the whole receiver chain through the sync service: connecting, senders joining and
 * leaving, sender events and commands, track selection messages and START. Each test connects a
 * Chain and compares the ordered calls written down by its adapters and listener with an expected
 * list. The track tests also read the active list kept by the test player. stopTimers runs after
 * each test so the chain's timers do not carry into the next one.
 */
package sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import service.analytics.AnalyticsService;
import service.sync.SyncService;
import sync.base.BaseSyncReceiver.ConnectionState;
import testing.Chain;
import tv.belsario.screen.api.BelsarioStatusCodes;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.sync.message.VideoTrackMessage;

/**
 * Connecting, sender commands reaching the player adapter, and START and sender activity reaching
 * the app adapter, through the whole chain.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverCoreTest {
    private final Chain chain = new Chain();

    @After
    public void stopTimers() {
        chain.stopTimers();
    }

    /**
     * Every track here is English; only the id and the type differ, with type 1 used for text and
     * type 2 for audio.
     */
    private static VideoTrackInfo track(long id, int type) {
        return new VideoTrackInfo.Builder(id, type).setLanguage("en").build();
    }

    /**
     * A message for one track type with zero or more tracks. An empty one clears that type's
     * selection.
     */
    private static VideoTrackMessage trackMessage(int type, VideoTrackInfo... tracks) {
        VideoTrackMessage message = new VideoTrackMessage("m", type);
        message.setTracks(Arrays.asList(tracks));
        return message;
    }

    @Test
    public void connectsAndReportsSendersToTheAppAndListenerWithOrWithoutAnApp() {
        chain.connect();
        assertEquals(ConnectionState.CONNECTED, chain.outer.getConnectionState());

        // One join and one leave; for each, the app adapter is told before the listener.
        SyncService.getInstance().senderJoined(chain.channelId);
        SyncService.getInstance().senderLeft(chain.channelId);

        assertEquals(Arrays.asList("connected", "app active", "listener active", "app inactive", "listener inactive"),
                chain.calls);

        // With the app adapter removed, only the listener hears about senders. The sublist skips
        // the five entries recorded earlier.
        chain.outer.setAppAdapter(null);
        SyncService.getInstance().senderJoined(chain.channelId);
        SyncService.getInstance().senderLeft(chain.channelId);
        assertEquals(Arrays.asList("listener active", "listener inactive"), chain.calls.subList(5, 7));
    }

    @Test
    public void nullConfigFailsThroughTheListener() {
        // A null config fails through the listener instead of throwing, and the receiver stays not
        // connected.
        chain.outer.connect(null, "tv", false, chain.listener());

        assertEquals(Collections.singletonList("failure GENERIC_ERROR: Got null channel"), chain.calls);
        assertEquals(ConnectionState.NOT_CONNECTED, chain.outer.getConnectionState());
    }

    @Test
    public void disconnectSendsOllehBeforeLeavingAndEventsReachSenders() throws Exception {
        chain.connect();
        chain.outer.sendEvent("hello", new JSONObject().put("a", 1));
        chain.outer.disconnect();
        // The second disconnect sends nothing more, so only one OLLEH goes out, after the event.
        chain.outer.disconnect();

        List<SyncMessage> sent = chain.sentToSenders();
        assertEquals(2, sent.size());
        assertEquals("hello", ((SyncMessageEvent) sent.get(0)).getEventType());
        // Event data goes to senders as the JSON object's string form.
        assertEquals("{\"a\":1}", ((SyncMessageEvent) sent.get(0)).getEventData());
        assertTrue(sent.get(1) instanceof OllehMessage);
        assertEquals(ConnectionState.NOT_CONNECTED, chain.outer.getConnectionState());
        assertEquals("disconnected USER_INVOKED_DISCONNECT: Left the channel", chain.calls.get(1));
    }

    @Test
    public void senderEventsReachTheListener() {
        chain.connect();
        chain.send(new SyncMessageEvent("score", "{\"goal\":2}"));
        // Data that is not JSON is not passed to the listener, and nothing is recorded for it.
        chain.send(new SyncMessageEvent("score", "not json"));

        assertEquals(Arrays.asList("connected", "event {\"goal\":2}"), chain.calls);
    }

    @Test
    public void senderCommandsReachThePlayerAdapter() {
        chain.connect();
        chain.outer.setPlayerAdapter(Chain.video("v1"), chain.player);
        chain.send(new PlayMessage());
        chain.send(new PauseMessage());
        chain.send(new SeekMessage(5000));
        // The stop reason's debug string is mapped back to its code, 101. An unknown reason
        // becomes code 0.
        chain.send(new StopMessage(BelsarioStatusCodes.debugString(101)));
        chain.send(new StopMessage("no such reason"));

        assertEquals(Arrays.asList("connected", "play", "pause", "seek 5000", "stop 101", "stop 0"), chain.calls);
    }

    @Test
    public void withoutAPlayerAdapterCommandsAreOnlyLogged() {
        chain.connect();
        chain.outer.setPlayerAdapter(Chain.video("v1"), chain.player);
        // After the reset there is no adapter, so neither the play nor the track message is
        // recorded.
        chain.outer.resetPlayerAdapter(true);
        chain.send(new PlayMessage());
        chain.send(trackMessage(1, track(10, 1)));

        assertEquals(Collections.singletonList("connected"), chain.calls);
    }

    @Test
    public void onlyTheExactMessageClassIsDispatched() {
        chain.connect();
        chain.outer.setPlayerAdapter(Chain.video("v1"), chain.player);
        // Anonymous subclasses are different classes, so neither message is dispatched, not even
        // START to the app adapter.
        chain.send(new PlayMessage() { });
        chain.send(new StartMessage(0) { });

        assertEquals(Collections.singletonList("connected"), chain.calls);
    }

    @Test
    public void textTrackReplacesTheTextTrackInTheActiveList() {
        chain.connect();
        chain.outer.setPlayerAdapter(Chain.video("v1"), chain.player);
        VideoTrackInfo oldText = track(10, 1);
        VideoTrackInfo audio = track(11, 2);
        VideoTrackInfo newText = track(12, 1);
        chain.player.setActiveTracks(Arrays.asList(oldText, audio));

        // The old text track is removed and the new one goes to the end, after the audio. It is
        // also selected as the active track info.
        chain.send(trackMessage(1, newText));
        assertEquals(Arrays.asList(audio, newText), chain.player.getActiveTracks());
        assertEquals(newText, chain.player.getActiveTrackInfo());

        // An empty text message removes the text track from the list and selects null.
        chain.send(trackMessage(1));
        assertEquals(Collections.singletonList(audio), chain.player.getActiveTracks());
        assertEquals(Arrays.asList("connected", "select " + newText, "select null"), chain.calls);
    }

    @Test
    public void textTrackWithoutAnActiveListUsesTheSingleTrack() {
        chain.connect();
        chain.outer.setPlayerAdapter(Chain.video("v1"), chain.player);
        VideoTrackInfo text = track(10, 1);

        // With no active list, the single text track becomes the active track info, but no list is
        // created.
        chain.send(trackMessage(1, text));
        assertEquals(text, chain.player.getActiveTrackInfo());
        chain.send(trackMessage(1));

        // Clearing sets the track info back to null, and the list is still absent.
        assertEquals(null, chain.player.getActiveTrackInfo());
        assertEquals(null, chain.player.getActiveTracks());
        assertEquals(Arrays.asList("connected", "select " + text, "select null"), chain.calls);
    }

    @Test
    public void audioTrackReplacesTheAudioTrackOnlyWithAnActiveList() {
        chain.connect();
        chain.outer.setPlayerAdapter(Chain.video("v1"), chain.player);
        VideoTrackInfo english = track(11, 2);
        VideoTrackInfo french = track(12, 2);

        chain.send(trackMessage(2, french));
        // Without an active list, an audio message changes nothing and, as the calls show, selects
        // nothing.
        assertEquals(null, chain.player.getActiveTracks());

        VideoTrackInfo text = track(10, 1);
        chain.player.setActiveTracks(Arrays.asList(text, english));
        chain.send(trackMessage(2, french));

        // French takes the place of English after the text track, and only this second message is
        // recorded as a selection.
        assertEquals(Arrays.asList(text, french), chain.player.getActiveTracks());
        assertEquals(Arrays.asList("connected", "select " + french), chain.calls);
    }

    @Test
    public void startReachesTheAppAdapterAndAnalytics() {
        chain.connect();
        StartMessage start = new StartMessage(42000);
        // The guid includes the channel id, so this test's analytics report can be told apart from
        // other tests' reports in the shared analytics service.
        start.setVideoInfo(Chain.video("start-" + chain.channelId));
        chain.send(start);

        // The start time, 42000, reaches the app adapter with the video's guid.
        assertEquals(Arrays.asList("connected", "start start-" + chain.channelId + " 42000"), chain.calls);
        List<Map<String, Object>> reports = AnalyticsService.getInstance().reports();
        // Only the last report is checked: a videoStart event with the same guid.
        Map<String, Object> last = reports.get(reports.size() - 1);
        assertEquals("videoStart", last.get("event"));
        assertEquals("start-" + chain.channelId, last.get("guid"));
    }
}
