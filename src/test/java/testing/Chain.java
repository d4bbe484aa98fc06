/*
 * Builds the receiver chain innermost layer first, with each layer wrapping the one before, and
 * gives tests one object to connect it, send sender messages, poll status and read what was
 * recorded. A random channel id for each instance keeps each Chain's traffic separate in the
 * shared sync service singleton. The adapters and the listener all append to the calls list, so a
 * test can check both which callbacks ran and in what order. Tests call stopTimers when done, so
 * the monitor and metrics timers stop.
 */
package testing;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.metrics.VideoMetricsReceiverClient;
import app.playback.StartVideoReceiverClient;
import app.playback.VideoStatusMonitorClient;
import connection.ConnectionListener;
import proxy.mediasession.ProxyMediaSessionExtension;
import service.sync.SyncService;
import sync.base.SyncReceiverClient;
import sync.decorator.SyncReceiverDecorator;
import sync.ext.AppAdapterReceiver;
import sync.ext.PlayerAdapterReceiver;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;

/**
 * The receiver chain as an app builds it, outer to inner, on its own channel of the sync service
 * stand-in, with adapters and a listener that write down each call they get.
 */
public class Chain {
    public final Context context = RuntimeEnvironment.getApplication();
    /**
     * Random for each instance, because the sync service singleton is shared by all tests.
     */
    public final String channelId = "channel-" + UUID.randomUUID();
    /**
     * Filled by the app adapter, the listener and the test player in the order their callbacks
     * run.
     */
    public final List<String> calls = new ArrayList<>();
    /** What the outermost layer emits, as an app's own receiver would see it. */
    public final List<SyncMessage> emitted = new ArrayList<>();

    /**
     * Each layer takes the layer before it as its inner receiver, so core is innermost and outer
     * is the one tests drive.
     */
    public final SyncReceiverClient core = new SyncReceiverClient(context);
    public final ProxyMediaSessionExtension proxy = new ProxyMediaSessionExtension(context, core);
    public final VideoMetricsReceiverClient metrics = new VideoMetricsReceiverClient(context, proxy);
    public final VideoStatusMonitorClient monitor = new VideoStatusMonitorClient(context, metrics);
    public final PlayerAdapterReceiver players = new PlayerAdapterReceiver(context, monitor);
    public final StartVideoReceiverClient starts = new StartVideoReceiverClient(context, players);
    public final AppAdapterReceiver outer = new AppAdapterReceiver(context, starts);
    /**
     * An inner-class instance, so its commands append to this chain's calls.
     */
    public final Player player = new Player();

    public Chain() {
        // Created around outer and not stored in a field; its onReceive adds each message that
        // reaches it to emitted.
        new SyncReceiverDecorator(context, outer) {
            @Override
            public void onReceive(SyncMessage syncMessage) {
                emitted.add(syncMessage);
            }
        };
        // The default app adapter records starts with their guid and start time, and records
        // sender activity. A test can remove it with setAppAdapter(null).
        outer.setAppAdapter(new IAppAdapter() {
            @Override
            public void onStart(VideoInfo videoInfo, long startTime) {
                calls.add("start " + videoInfo.getGUID() + " " + startTime);
            }

            @Override
            public void onSendersActive() {
                calls.add("app active");
            }

            @Override
            public void onSendersInactive() {
                calls.add("app inactive");
            }
        });
    }

    public Chain connect() {
        // Returns this so a test can connect and keep calling on the same chain.
        outer.connect(new SyncChannelConfig(channelId), "tv", false, listener());
        return this;
    }

    public ConnectionListener listener() {
        // Each call makes a new listener, but all of them append to the same calls list. Errors
        // are written by their string form.
        return new ConnectionListener() {
            public void onConnectionSuccess() { calls.add("connected"); }
            public void onConnectionFailure(BelsarioError error) { calls.add("failure " + error); }
            public void onDisconnection(BelsarioError reason) { calls.add("disconnected " + reason); }
            public void onMessageReceived(JSONObject message) { calls.add("message " + message); }
            public void onEventReceived(JSONObject event) { calls.add("event " + event); }
            public void onSendersActive() { calls.add("listener active"); }
            public void onSendersInactive() { calls.add("listener inactive"); }
        };
    }

    /** A sender's message, delivered through the sync service. */
    public void send(SyncMessage message) {
        // Delivered on this chain's channel, as if a sender had sent it.
        SyncService.getInstance().sendFromSender(channelId, message);
    }

    public List<SyncMessage> sentToSenders() {
        // The messages the receiver sent to senders on this channel. The tests read them in the
        // order they were sent.
        return SyncService.getInstance().receivedBySenders(channelId);
    }

    /** Sets the player with the video, then runs one status poll on the main looper. */
    public void play(VideoInfo video) {
        outer.setPlayerAdapter(video, player);
        poll();
    }

    /** Stops the status and metrics timers, which would go on into later tests. */
    public void stopTimers() {
        monitor.stopMonitoring();
        metrics.stopMonitoring();
    }

    public void poll() {
        // Runs the monitor's status task directly instead of waiting for its timer. It then idles
        // the main looper, so work the task posted there runs before the test asserts.
        monitor.statusTask.run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static VideoInfo video(String guid) {
        // The title is "Title " plus the guid, which the media session test's metadata check
        // expects.
        return new VideoInfo(guid, "Title " + guid, "Sub", "http://img/" + guid, "http://video/" + guid, false);
    }

    public static VideoStatus status(String guid, tv.belsario.screen.api.messages.PlaybackStatus state, long position, long duration) {
        VideoStatus status = new VideoStatus(guid);
        // The fields are set directly, so a test can give any state, position and duration without
        // playing anything.
        status.mPlaybackStatus = state;
        status.mPosition = position;
        status.mDuration = duration;
        return status;
    }

    /** A player adapter that writes down each command; its status, ad status and tracks are set by the test. */
    public class Player extends BelsarioPlayerAdapter {
        /**
         * Stays null until a test sets it, and getVideoStatus returns it as it is.
         */
        public VideoStatus status;
        public AdStatus adStatus;
        public List<VideoTrackInfo> available;

        public void play() { calls.add("play"); }
        public void pause() { calls.add("pause"); }
        public void seek(long position) { calls.add("seek " + position); }
        /**
         * Records the numeric code that the stop reason was mapped to.
         */
        public void stop(int statusCode) { calls.add("stop " + statusCode); }
        public VideoStatus getVideoStatus() { return status; }
        public AdStatus getAdStatus() { return adStatus; }
        public List<VideoTrackInfo> getAvailableTracks() { return available; }

        @Override
        public void onSelectActiveTrackInfo(VideoTrackInfo track) {
            // Records the track's string form, or "select null" when the selection is cleared.
            calls.add("select " + track);
        }
    }
}
