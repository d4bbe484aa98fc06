/*
 * Opens the sync channel for the chain and turns the channel's callbacks into calls on the app's
 * ConnectionListener. connect first runs the base class's connect, then, for a non-null config,
 * marks the state CONNECTING, builds the status callback and opens a new BaseChannel with it; the
 * callback later moves the state to CONNECTED. Each incoming message goes through onReceive, and
 * events are also parsed and passed to the listener. sendEvent wraps an event as a
 * SyncMessageEvent and sends it.
 */
package sync.base;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import app.track.ScreenSdkPrefs;
import connection.ConnectionListener;
import events.CustomEventParser;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.BelsarioError;

/**
 * The innermost receiver of a chain, which holds the sync channel. Messages from the channel go
 * into onReceive and so outward through the chain; sends and events leave through the channel.
 */
public class SyncReceiverClient extends BaseSyncReceiver {

    public SyncReceiverClient(Context context) {
        super(context);
        // Prefs are set up at construction, before any connect.
        ScreenSdkPrefs.INSTANCE.init(context);
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String alias, boolean reconnect, final ConnectionListener listener) {
        super.connect(channelConfig, alias, reconnect, listener);
        // With no config, only the base class's connect runs; this method opens no channel and
        // sets no state.
        if (channelConfig == null) {
            return;
        }
        // Stays CONNECTING until the channel calls onConnected.
        connectionState = ConnectionState.CONNECTING;
        statusCallback = new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnected() {
                connected = true;
                connectionState = ConnectionState.CONNECTED;
                logState();
                listener.onConnectionSuccess();
            }

            @Override
            public void onDisconnected() {
                connected = false;
                // Every disconnection is reported with REASON_USER_DISCONNECT, whatever caused it.
                listener.onDisconnection(BelsarioError.newError(REASON_USER_DISCONNECT, "Left the channel"));
            }

            @Override
            public void onSendersActive() {
                listener.onSendersActive();
            }

            @Override
            public void onSendersInactive() {
                listener.onSendersInactive();
            }

            @Override
            public void onMessage(SyncMessage message) {
                // onReceive comes first for every message, events included; an event whose type is
                // missing or whose data is not a JSON object still goes through the chain but is
                // not passed to the listener.
                onReceive(message);
                if (message instanceof SyncMessageEvent) {
                    CustomEvent event = CustomEventParser.parse((SyncMessageEvent) message);
                    if (event != null) {
                        listener.onEventReceived(event.getEventData());
                    }
                }
            }
        };
        // Each connect with a config makes a new channel bound to the new callback.
        channel = new BaseChannel(channelConfig, statusCallback);
        channel.connect();
    }

    @Override
    public void sendEvent(@NonNull String name, @NonNull JSONObject data) {
        super.sendEvent(name, data);
        // The data travels as its JSON string text, sent with a null second argument.
        send(new SyncMessageEvent(name, data.toString()), null);
    }
}
