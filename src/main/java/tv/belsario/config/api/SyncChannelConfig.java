package tv.belsario.config.api;

import androidx.annotation.NonNull;

/**
 * The sync channel that a receiver and its senders share.
 */
public class SyncChannelConfig {
    private final String channelId;

    public SyncChannelConfig(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    @NonNull
    public String toString() {
        return "channelId=" + channelId;
    }
}
