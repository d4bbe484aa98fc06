/*
 * Forms the bottom layer of a receiver chain. connect stores the channel config and alias, send
 * forwards outgoing messages to a BaseChannel when one is set, and each incoming message is
 * logged, stamped in lastMessageTime and handed to emit. disconnect sends an OllehMessage before
 * dropping the channel and resetting connectionState to NOT_CONNECTED, so the send has to happen
 * while channel is still set. The adapter, status and ad methods here only log or keep videoInfo,
 * and subclasses override them to do real work. lastMessageTime feeds getTimeSinceLastMessage,
 * which reports elapsed milliseconds or -1.
 */
package sync.base;

import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

import connection.ConnectionListener;

public abstract class BaseSyncReceiver
        extends SyncMessageEmitter
        implements SyncMessageEmitter.SyncMessageReceiver {

    /**
     * These reason strings are public constants for callers; none of them is read inside this
     * class.
     */
    public static final String REASON_CONNECTION_FAILURE = "SCREEN_APP_CONNECTION_FAILURE";

    public static final String REASON_APP_UNLAUNCHED = "SCREEN_APP_UNLAUNCHED";

    public static final String REASON_APP_DISCONNECTED = "SCREEN_APP_DISCONNECTED";

    public static final String REASON_USER_DISCONNECT = "USER_INVOKED_DISCONNECT";

    public static final String REASON_WIFI_CHANGED = "WIFI_CHANGED";

    public static final String REASON_UNKNOWN = "UNKNOWN_REASON";

    public final String logTag = "VZBSDK_BaseSyncReceiverClient";
    public Context context;
    public String alias;
    public SyncChannelConfig channelConfig;
    public BaseChannel channel;
    public Boolean connected;
    /**
     * In this class only the constructor and disconnect assign this field, and both set it to
     * NOT_CONNECTED.
     */
    public ConnectionState connectionState;
    public VideoInfo videoInfo;
    public IChannelProvider.IChannelStatusCallback statusCallback;

    /**
     * Stays null until the first message arrives; getTimeSinceLastMessage reads it.
     */
    public Date lastMessageTime;

    public BaseSyncReceiver(Context context) {
        this.context = context;
        alias = "";
        channelConfig = null;
        connectionState = ConnectionState.NOT_CONNECTED;
        statusCallback = null;
        lastMessageTime = null;
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String alias, boolean reconnect, ConnectionListener listener) {
        Logger.d(logTag, String.format("Connect to channel = %s alias = %s", channelConfig, alias));
        // A null config reports GENERIC_ERROR to the listener, if there is one, and leaves alias
        // and channelConfig unchanged. On the valid path no listener callback is made and no
        // channel is opened here.
        if (channelConfig == null) {
            if (listener != null) {
                listener.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "Got null channel"));
            }
            return;
        }
        this.alias = alias;
        this.channelConfig = channelConfig;
    }

    @Override
    public void disconnect() {
        Logger.d(logTag, "DISCONNECT called, sending Olleh message");
        final OllehMessage ollehMessage = new OllehMessage();
        // The OllehMessage is sent before channel is cleared below, because send does nothing once
        // channel is null. Whether it succeeds or fails is only logged.
        send(ollehMessage, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.d(logTag, String.format("[%s] Successfully sent OLLEH message %s", getClass().getSimpleName(), ollehMessage));
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(logTag, String.format("[%s] Failed to send OLLEH message %s", getClass().getSimpleName(), ollehMessage));
            }
        });
        // After channel is cleared, later send calls are dropped until a channel is set again.
        if (channel != null) {
            channel.disconnect();
            channel = null;
        }

        connectionState = ConnectionState.NOT_CONNECTED;
        logState();
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public void setAppAdapter(IAppAdapter appAdapter) {
        Logger.d(logTag, String.format("SET_APP_ADAPTER called %s", appAdapter));
    }

    @Override
    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter playerAdapter) {
        Logger.d(logTag, String.format("SET_PLAYER_ADAPTER called %s", playerAdapter));
        this.videoInfo = videoInfo;
    }

    @Override
    public void resetPlayerAdapter(boolean shouldClearVideo) {
        Logger.d(logTag, String.format("RESET_PLAYER_ADAPTER called %s", shouldClearVideo));
        this.videoInfo = null;
    }

    @Override
    public VideoInfo getVideoInfo() {
        return this.videoInfo;
    }

    @Override
    public void send(SyncMessage syncMessage, ICommandCallback callback) {
        Logger.d(logTag, String.format("SEND called %s", syncMessage));
        // With no channel the message is dropped and callback is never invoked, so a caller
        // waiting on it gets no answer.
        if (channel != null) {
            channel.send(syncMessage, callback);
        }
    }


    /*
     * Handle receiving a sync message
     */
    @Override
    public void onReceive(SyncMessage syncMessage) {
        // Logging, then timestamping, then emitting means that a receiver reacting to the emitted
        // message already sees the updated lastMessageTime through getTimeSinceLastMessage.
        logMessage(syncMessage);
        setLastMessageTime(new Date());
        this.emit(syncMessage);
    }

    public void logMessage(SyncMessage syncMessage) {
        // A null message is only logged and skipped here, but onReceive still stamps the time and
        // emits it.
        if (syncMessage == null) {
            Logger.d(logTag, "Received a null SyncMessage");
            return;
        }
        // The class name goes through StringUtils.subString with 32 and is left-justified in a
        // 32-wide column, so logged messages line up.
        String sender = StringUtils.subString(getClass().getSimpleName(), 32);
        String formattedMessage = String.format("%-32s %s", sender, syncMessage);
        Logger.v(logTag, String.format("[EMIT] %s", formattedMessage));
    }


    @Override
    public void setStatus(VideoStatus videoStatus, AdStatus adStatus, List<VideoTrackStatus> videoTrackStatuses) {
        Logger.d(logTag, "SET STATUS called");
    }

    @Override
    public boolean isAdPlaying() {
        // Always false at this level; decorators delegate inward until they reach this answer,
        // unless a subclass overrides it.
        return false;
    }

    @Override
    public void onAdStarted(String adInfo) {
        Logger.d(logTag, "AD STARTED called - guid: " + adInfo);

    }

    @Override
    public void onAdFinished() {
        Logger.d(logTag, "AD FINISHED called");
    }

    @Override
    public void sendEvent(@NonNull String name, @NonNull JSONObject data) {
        Logger.d(logTag, "SEND EVENT called with name = " + name + " and data = " + data);
    }

    public void logState() {
        // Prints class, alias, channel id and state in fixed columns of 32, 20, 32 and 16, with an
        // empty id before a config is set.
        Logger.d(logTag,
                String.format("%-32s %-20s %-32s %-16s",
                        StringUtils.subString(getClass().getSimpleName(), 32),
                        StringUtils.subString(alias, 20),
                        StringUtils.subString((channelConfig != null) ? channelConfig.getChannelId() : "", 32),
                        StringUtils.subString(getConnectionState().toString(), 16))
        );
    }


    public final void setLastMessageTime(Date lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public final long getTimeSinceLastMessage() {
        // For example, a last message at 1000 ms and a current time of 3500 ms give 2500; before
        // any message, -1 is returned.
        if (this.lastMessageTime != null) {
            return new Date().getTime() - this.lastMessageTime.getTime();
        } else {
            return -1;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StateAnnotation {
    }

    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        NOT_CONNECTED
    }

}
