/*
 * Checks the extension that mirrors the receiver's playback into a media session and into the Cast
 * MediaManager. Each test sets up the Cast receiver context, connects a fresh Chain, drives it
 * through sender joins and leaves, adapter changes and status polls, and reads results from the
 * session controller and the manager. The session appears once a sender is active and a video is
 * set, and goes away when senders leave. The exception is a session owned by the app, which is
 * adopted and kept. Robolectric does not relay metadata, so the metadata helper copies the
 * session's stored metadata into the shadow controller by reflection.
 */
package proxy.mediasession;

import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tv.belsario.screen.api.messages.PlaybackStatus.PLAYING;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.media.MediaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Arrays;

import service.sync.SyncService;
import testing.Chain;
import tv.belsario.screen.api.adapter.MediaSessionCompatPlayerAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.sync.message.VideoStatusMessage;

/**
 * The media session that mirrors the receiver's playback for Cast and media controllers.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyMediaSessionTest {
    private final Chain chain = new Chain();
    private final VideoInfo video = Chain.video("v1");
    private MediaManager manager;

    @Before
    public void connect() {
        // initInstance has to run before getInstance. The manager fetched here is the one the
        // extension updates and the assertions read.
        CastReceiverContext.initInstance(chain.context);
        manager = CastReceiverContext.getInstance().getMediaManager();
        chain.connect();
    }

    @After
    public void stopTimers() {
        // Without this, the monitor and metrics timers would keep running into later tests.
        chain.stopTimers();
    }

    /**
     * Sets a video and then has a sender join, which are the two conditions for the session. It
     * returns whatever session the extension holds afterwards, or null if none started.
     */
    private MediaSessionCompat activate() {
        chain.outer.setPlayerAdapter(video, chain.player);
        SyncService.getInstance().senderJoined(chain.channelId);
        return chain.proxy.mediaSession;
    }

    /**
     * The session's metadata as its controllers see it. Robolectric does not pass it on from the
     * session as the system does, so this does.
     */
    private MediaMetadataCompat metadata() throws ReflectiveOperationException {
        MediaSessionCompat session = chain.proxy.mediaSession;
        // mImpl holds the session's API 21 implementation, whose mMetadata field keeps the last
        // metadata set on the session.
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        // The nested class is looked up by its binary name with the $ sign, because the field is
        // declared there and not on MediaSessionCompat.
        Field kept = Class.forName(MediaSessionCompat.class.getName() + "$MediaSessionImplApi21").getDeclaredField("mMetadata");
        kept.setAccessible(true);
        MediaMetadataCompat metadata = (MediaMetadataCompat) kept.get(impl.get(session));
        // Hands that metadata to the shadow of the framework controller, so the compat
        // controller's getMetadata below returns it.
        Shadows.shadowOf((MediaController) session.getController().getMediaController())
                .setMetadata((MediaMetadata) metadata.getMediaMetadata());
        return session.getController().getMetadata();
    }

    private PlaybackStateCompat state() {
        // Read through the controller on every call, so each assertion sees the latest state and
        // not a copy kept by the test.
        return chain.proxy.mediaSession.getController().getPlaybackState();
    }

    @Test
    public void sessionStartsOnceSendersAreActiveWithAVideo() throws Exception {
        chain.outer.setPlayerAdapter(video, chain.player);
        // A video alone, with no sender yet, does not start a session.
        assertNull(chain.proxy.mediaSession);

        MediaSessionCompat session = activate();

        assertTrue(session.isActive());
        // The manager holds this session's token, and its media info carries the video's guid as
        // its content id.
        assertEquals(session.getSessionToken(), manager.sessionCompatToken);
        assertEquals("v1", manager.getMediaStatusModifier().getMediaInfoModifier().mediaInfo.getContentId());
        assertEquals("Title v1", metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // Before any status poll the state is buffering, and only one broadcast has gone out; the
        // status test later expects more.
        assertEquals(STATE_BUFFERING, state().getState());
        assertEquals(1, manager.broadcasts);
    }

    @Test
    public void statusMessagesUpdateTheSession() throws Exception {
        activate();
        // PLAYING at 1000 ms of 60000 ms, with tracks 10 of type 1 and 11 of type 2 active.
        chain.player.status = Chain.status("v1", PLAYING, 1000, 60000);
        chain.player.setActiveTracks(Arrays.asList(
                new VideoTrackInfo.Builder(10, 1).build(), new VideoTrackInfo.Builder(11, 2).build()));
        // Runs one status task and idles the main looper, so the session updates it posts land
        // before the assertions.
        chain.poll();

        assertEquals(STATE_PLAYING, state().getState());
        assertEquals(1000, state().getPosition());
        // This session belongs to the extension, so its actions are the extension's own supported
        // set.
        assertEquals(chain.proxy.getSupportedActions(), state().getActions());
        assertEquals(60000, metadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // The active track ids reach the Cast media status in list order.
        assertArrayEquals(new long[]{10, 11}, manager.getMediaStatusModifier().getMediaTracksModifier().activeTrackIds);
        assertTrue(manager.broadcasts > 1);
    }

    @Test
    public void statusesMapToPlaybackStates() {
        // Paired by index with the array below. Loading and buffering both give buffering, both
        // kinds of pause give paused, and ZOMBIED, FINISHED and INTERRUPTED give stopped. An
        // unknown status gives playing.
        String[] statuses = {"LOADING", "BUFFERING", "FAILED", "PAUSED_BY_USER", "PAUSED_BY_AD", "ZOMBIED",
                "FINISHED", "INTERRUPTED", "PLAYING", "UNKNOWN"};
        int[] states = {STATE_BUFFERING, STATE_BUFFERING, STATE_ERROR, STATE_PAUSED, STATE_PAUSED, STATE_STOPPED,
                STATE_STOPPED, STATE_STOPPED, STATE_PLAYING, STATE_PLAYING};
        VideoStatusMessage message = new VideoStatusMessage();
        for (int i = 0; i < statuses.length; i++) {
            message.setVideoStatus(statuses[i]);
            // The status string is the assertion message, so a mismatch names the status that
            // failed.
            assertEquals(statuses[i], states[i], chain.proxy.toPlaybackStateCode(message));
        }
    }

    @Test
    public void sessionCommandsReachThePlayerAdapter() {
        activate();
        chain.proxy.sessionCallback.onPlay();
        chain.proxy.sessionCallback.onPause();
        chain.proxy.sessionCallback.onSeekTo(5000);
        chain.proxy.sessionCallback.onStop();

        // The first three entries come from connecting and activating. onStop reaches the adapter
        // as a stop with code 101.
        assertEquals(Arrays.asList("connected", "app active", "listener active", "play", "pause", "seek 5000", "stop 101"), chain.calls);
    }

    @Test
    public void rewindAndFastForwardStayInsideTheVideo() throws Exception {
        MediaSessionCompat session = activate();
        chain.player.status = Chain.status("v1", PLAYING, 4000, 100000);
        chain.poll();
        chain.proxy.sessionCallback.onRewind();
        // Rewind from 4000 ms lands on 1000, a 3000 ms step back.
        assertEquals(1000, state().getPosition());

        chain.player.status = Chain.status("v1", PLAYING, 95000, 100000);
        chain.poll();
        // Called only for its side effect of copying the session's metadata, duration included,
        // into the controller before the fast forward.
        metadata();
        chain.proxy.sessionCallback.onFastForward();
        // From 95000 of 100000 ms, fast forward lands on 98000, a 3000 ms step that stays under
        // the duration. The state stays playing.
        assertEquals(98000, state().getPosition());
        assertEquals(STATE_PLAYING, session.getController().getPlaybackState().getState());
    }

    @Test
    public void ownSessionIsReleasedWhenSendersLeave() {
        MediaSessionCompat session = activate();
        SyncService.getInstance().senderLeft(chain.channelId);

        // A sender leaving tears down the extension's own session: the field goes null and the
        // session is no longer active.
        assertNull(chain.proxy.mediaSession);
        assertFalse(session.isActive());
    }

    @Test
    public void resetWithNoSessionStillClearsTheVideo() {
        chain.outer.setPlayerAdapter(Chain.video("old"), chain.player);
        // The old video is set while no sender is present and then reset with true. The later join
        // finds no video, so no session starts and the manager keeps no token.
        chain.outer.resetPlayerAdapter(true);
        SyncService.getInstance().senderJoined(chain.channelId);

        assertNull(chain.outer.getVideoInfo());
        assertNull(chain.proxy.mediaSession);
        assertNull(manager.sessionCompatToken);
    }

    @Test
    public void appSessionIsAdoptedKeepsItsActionsAndIsNeverReleased() {
        MediaSessionCompat appSession = new MediaSessionCompat(chain.context, "app");
        // The app creates and activates its own session before any video arrives.
        appSession.setActive(true);
        // What the system reports for the app's session, which Robolectric does not relay
        Shadows.shadowOf(((MediaSession) appSession.getMediaSession()).getController()).setPlaybackState(
                new PlaybackState.Builder().setActions(ACTION_PLAY).setState(PlaybackState.STATE_PAUSED, 0, 2f).build());
        // Here the sender joins before the adapter is set, which is the reverse of the order in
        // activate.
        SyncService.getInstance().senderJoined(chain.channelId);
        // An adapter wrapping the app's session makes the extension adopt that session instead of
        // creating one.
        chain.outer.setPlayerAdapter(video, new MediaSessionCompatPlayerAdapter(appSession) { });

        assertSame(appSession, chain.proxy.mediaSession);
        assertEquals(appSession.getSessionToken(), manager.sessionCompatToken);
        PlaybackStateCompat state = appSession.getController().getPlaybackState();
        // The adopted session is moved to buffering, but it keeps the app's actions and speed,
        // ACTION_PLAY and 2, and not the extension's action set.
        assertEquals(STATE_BUFFERING, state.getState());
        assertEquals(ACTION_PLAY, state.getActions());
        assertEquals(2f, state.getPlaybackSpeed(), 0);

        SyncService.getInstance().senderLeft(chain.channelId);
        // Senders leaving does not drop an adopted session. Resetting the adapter clears the
        // manager's token, and the app's session stays active even then.
        assertSame(appSession, chain.proxy.mediaSession);
        chain.outer.resetPlayerAdapter(true);

        assertNull(manager.sessionCompatToken);
        assertTrue(appSession.isActive());
    }
}
