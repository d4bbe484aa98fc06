/*
 * Wires seven receivers into one chain, each built around the next inner one, then drives it from
 * the sender's side of SyncService. The app adapter is where a START reaches the app. Its onStart
 * primes the Player with the video's GUID, start position and active track, then registers it with
 * setPlayerAdapter before the PLAY, SEEK and track messages that follow. Between sends,
 * waitForStatus lets the status monitor see the player's changes. At the end the player adapter is
 * reset, the receiver disconnects, and what the senders received is printed.
 */
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.cast.tv.CastReceiverContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import app.metrics.VideoMetricsReceiverClient;
import app.playback.StartVideoReceiverClient;
import app.playback.VideoStatusMonitorClient;
import connection.ConnectionListener;
import proxy.mediasession.ProxyMediaSessionExtension;
import service.sync.SyncService;
import sync.base.BaseSyncReceiver;
import sync.base.SyncReceiverClient;
import sync.ext.AppAdapterReceiver;
import sync.ext.PlayerAdapterReceiver;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoTrackMessage;
import tv.belsario.utils.BelsarioError;

/**
 * A receiver app's use of the SDK, run under Robolectric: it builds the receiver chain, connects
 * it to a sync channel and gives it its app and player adapters; a sender then starts a video,
 * plays it, seeks and picks an audio track through the sync service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverExample {
    /**
     * One channel id ties the two sides together: the receiver connects with it, and every
     * SyncService call on the sender's side names it too.
     */
    static final String CHANNEL = "living-room";
    /**
     * Both tracks are type 2, audio in Cast's numbering; ENGLISH is made active when a video
     * starts, and FRENCH is the one the sender chooses later.
     */
    static final VideoTrackInfo ENGLISH = new VideoTrackInfo.Builder(20, 2).setLanguage("en").setName("English").build();
    static final VideoTrackInfo FRENCH = new VideoTrackInfo.Builder(21, 2).setLanguage("fr").setName("Français").build();

    /** The app's player: it plays one video and reports where it is. */
    static class Player extends BelsarioPlayerAdapter {
        String guid;
        /**
         * Starts out paused, so a status polled before play() reports PAUSED_BY_USER.
         */
        PlaybackStatus state = PlaybackStatus.PAUSED_BY_USER;
        long position;

        public void play() { state = PlaybackStatus.PLAYING; System.out.println("player: play"); }
        public void pause() { state = PlaybackStatus.PAUSED_BY_USER; System.out.println("player: pause"); }
        public void seek(long ms) { position = ms; System.out.println("player: seek to " + ms + " ms"); }
        public void stop(int statusCode) { state = PlaybackStatus.FINISHED; System.out.println("player: stop " + statusCode); }
        public List<VideoTrackInfo> getAvailableTracks() { return Arrays.asList(ENGLISH, FRENCH); }

        /**
         * Built fresh on each call from the current fields, so it reflects the last play, pause,
         * seek or stop; guid stays null until onStart sets it.
         */
        public VideoStatus getVideoStatus() {
            VideoStatus status = new VideoStatus(guid);
            status.mPlaybackStatus = state;
            status.mPosition = position;
            // A fixed duration of 600000 ms, ten minutes; the start at 30000 ms and the seek to
            // 60000 ms both fall inside it.
            status.mDuration = 600000;
            return status;
        }

        @Override
        public void onSelectActiveTrackInfo(VideoTrackInfo track) {
            System.out.println("player: use track " + track);
        }
    }

    /** Lets the status monitor's timer poll the player, then runs what it posted to the main looper. */
    static void waitForStatus() throws InterruptedException {
        // Sleeping lets real time pass for the monitor's timer; idle() then runs the tasks posted
        // to the main looper so far.
        Thread.sleep(800);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The Cast receiver context is set up before any receiver of the chain is built.
        CastReceiverContext.initInstance(context);

        // The chain, inner to outer
        BaseSyncReceiver core = new SyncReceiverClient(context);
        // Each layer takes the previous one as its inner receiver, so core, which holds the
        // channel, is innermost and receiver is the outermost one, the one the app calls.
        BaseSyncReceiver proxy = new ProxyMediaSessionExtension(context, core);
        BaseSyncReceiver metrics = new VideoMetricsReceiverClient(context, proxy);
        BaseSyncReceiver monitor = new VideoStatusMonitorClient(context, metrics);
        BaseSyncReceiver players = new PlayerAdapterReceiver(context, monitor);
        BaseSyncReceiver starts = new StartVideoReceiverClient(context, players);
        // Final so the anonymous app adapter below can call setPlayerAdapter on it.
        final AppAdapterReceiver receiver = new AppAdapterReceiver(context, starts);

        final Player player = new Player();
        // Set before connect, so an adapter is in place by the time the first START can arrive.
        receiver.setAppAdapter(new IAppAdapter() {
            // For the START sent below, startTime is 30000: the player gets the video's GUID,
            // position 30000 and ENGLISH as its active track, and only then is it handed to the
            // receiver for this video.
            public void onStart(VideoInfo videoInfo, long startTime) {
                System.out.println("app: start " + videoInfo.getTitle() + " at " + startTime + " ms");
                player.guid = videoInfo.getGUID();
                player.position = startTime;
                player.setActiveTracks(Arrays.asList(ENGLISH));
                receiver.setPlayerAdapter(videoInfo, player);
            }

            public void onSendersActive() { System.out.println("app: senders active"); }

            public void onSendersInactive() { System.out.println("app: senders inactive"); }
        });

        // Connects through the outer receiver with alias "tv" and reconnect off.
        receiver.connect(new SyncChannelConfig(CHANNEL), "tv", false, new ConnectionListener() {
            public void onConnectionSuccess() { System.out.println("app: connected to " + CHANNEL); }
            public void onConnectionFailure(BelsarioError error) { System.out.println("app: connection failed " + error); }
            public void onDisconnection(BelsarioError reason) { System.out.println("app: disconnected " + reason); }
            // Left empty: events are printed through onEventReceived instead, and other messages
            // are not printed here.
            public void onMessageReceived(JSONObject message) { }
            public void onEventReceived(JSONObject event) { System.out.println("app: event " + event); }
            public void onSendersActive() { }
            public void onSendersInactive() { }
        });

        // The sender's side
        SyncService sync = SyncService.getInstance();
        // The sender joins the channel before it sends anything.
        sync.senderJoined(CHANNEL);
        // Asks for the video to start 30000 ms into it.
        StartMessage start = new StartMessage(30000);
        start.setVideoInfo(new VideoInfo("movie-1", "Big Movie", "Part 1", "http://example.com/poster.jpg",
                "http://example.com/movie.m3u8", false));
        sync.sendFromSender(CHANNEL, start);
        sync.sendFromSender(CHANNEL, new PlayMessage());
        // Lets the monitor see the player playing before the seek is sent.
        waitForStatus();
        sync.sendFromSender(CHANNEL, new SeekMessage(60000));
        // Track type 2, audio, the same type as FRENCH, the one track this message chooses.
        VideoTrackMessage trackChoice = new VideoTrackMessage("choice-1", 2);
        trackChoice.setTracks(Arrays.asList(FRENCH));
        sync.sendFromSender(CHANNEL, trackChoice);
        waitForStatus();

        // The player adapter is reset before the channel is closed.
        receiver.resetPlayerAdapter(true);
        receiver.disconnect();

        System.out.println("The senders got:");
        // Lists every message the senders got on this channel, one per line, through its toString.
        for (SyncMessage message : sync.receivedBySenders(CHANNEL)) {
            System.out.println("  " + message);
        }
    }
}
