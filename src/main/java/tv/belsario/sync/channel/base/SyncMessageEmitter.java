/*
 * Keeps a list of receivers and hands each emitted message to them one after another, in the order
 * they were added, on the caller's thread. The receiver interface also holds the calls a receiver
 * app drives, such as connecting, setting adapters, reporting status and ads, and sending.
 */
package tv.belsario.sync.channel.base;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import connection.ConnectionListener;
import sync.base.BaseSyncReceiver;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;

/**
 * Hands each emitted message to every receiver added, in the order they were added.
 */
public class SyncMessageEmitter {

    /**
     * A copy-on-write list means emit walks a snapshot, so a receiver added while a message is
     * being emitted misses that message, and adding never disturbs a loop in progress. Duplicates
     * are kept, so a receiver added twice gets each message twice.
     */
    private final List<SyncMessageReceiver> receivers = new CopyOnWriteArrayList<>();

    public void addReceiver(SyncMessageReceiver receiver) {
        receivers.add(receiver);
    }

    public void emit(SyncMessage syncMessage) {
        // An exception thrown by one receiver's onReceive ends the loop, and the receivers after
        // it don't get that message.
        for (SyncMessageReceiver receiver : receivers) {
            receiver.onReceive(syncMessage);
        }
    }

    /**
     * A receiver of sync messages, and the control surface that a receiver app uses.
     */
    public interface SyncMessageReceiver {

        void connect(SyncChannelConfig channelConfig, String alias, boolean reconnect, ConnectionListener listener);

        void disconnect();

        BaseSyncReceiver.ConnectionState getConnectionState();

        void setAppAdapter(IAppAdapter appAdapter);

        void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter playerAdapter);

        void resetPlayerAdapter(boolean shouldClearVideo);

        VideoInfo getVideoInfo();

        void send(SyncMessage syncMessage, ICommandCallback callback);

        void onReceive(SyncMessage syncMessage);

        void setStatus(VideoStatus videoStatus, AdStatus adStatus, List<VideoTrackStatus> videoTrackStatuses);

        boolean isAdPlaying();

        void onAdStarted(String adInfo);

        void onAdFinished();

        void sendEvent(@NonNull String name, @NonNull JSONObject data);
    }
}
