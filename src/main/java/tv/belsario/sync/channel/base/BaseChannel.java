package tv.belsario.sync.channel.base;

import service.sync.SyncService;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * One connection to the sync service on the config's channel id. The connection, the senders and
 * their messages are reported to the callback; send passes a message on to the senders.
 */
public class BaseChannel {

    private final SyncChannelConfig config;
    private final IChannelProvider.IChannelStatusCallback callback;
    private boolean connected;

    public BaseChannel(SyncChannelConfig config, IChannelProvider.IChannelStatusCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public void connect() {
        connected = true;
        callback.onConnected();
        SyncService.getInstance().join(config.getChannelId(), callback);
    }

    /**
     * The callback may be null.
     */
    public void send(SyncMessage message, ICommandCallback<Boolean> commandCallback) {
        if (!connected) {
            if (commandCallback != null) {
                commandCallback.onFailure(BelsarioError.newError("NOT_CONNECTED", "The channel is not connected"));
            }
            return;
        }
        SyncService.getInstance().publish(config.getChannelId(), message);
        if (commandCallback != null) {
            commandCallback.onSuccess(true);
        }
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            SyncService.getInstance().leave(config.getChannelId());
            callback.onDisconnected();
        }
    }
}
