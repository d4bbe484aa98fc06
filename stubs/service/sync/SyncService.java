package service.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;

/**
 * Stand-in for the sync service, a server that can't be had here. It relays in process between
 * the receiver's channel and the senders on the same channel id: the receiver joins with its
 * channel's callback, senders join, leave and send messages in, and what the receiver sends is
 * kept for the senders to read.
 */
public final class SyncService {

    private static final SyncService INSTANCE = new SyncService();

    private final Map<String, Channel> channels = new HashMap<>();

    private static final class Channel {
        IChannelProvider.IChannelStatusCallback receiver;
        int senders;
        final List<SyncMessage> sentToSenders = new ArrayList<>();
    }

    private SyncService() {
    }

    public static SyncService getInstance() {
        return INSTANCE;
    }

    private synchronized Channel channel(String channelId) {
        Channel channel = channels.get(channelId);
        if (channel == null) {
            channel = new Channel();
            channels.put(channelId, channel);
        }
        return channel;
    }

    // ---- The receiver's side, called by its channel ----

    /**
     * Senders already on the channel are reported active at once.
     */
    public void join(String channelId, IChannelProvider.IChannelStatusCallback receiver) {
        Channel channel = channel(channelId);
        channel.receiver = receiver;
        if (channel.senders > 0) {
            receiver.onSendersActive();
        }
    }

    public void leave(String channelId) {
        channel(channelId).receiver = null;
    }

    public void publish(String channelId, SyncMessage message) {
        Channel channel = channel(channelId);
        synchronized (channel.sentToSenders) {
            channel.sentToSenders.add(message);
        }
    }

    // ---- The senders' side ----

    /**
     * The first sender on a channel makes the senders active for its receiver.
     */
    public void senderJoined(String channelId) {
        Channel channel = channel(channelId);
        if (++channel.senders == 1 && channel.receiver != null) {
            channel.receiver.onSendersActive();
        }
    }

    /**
     * The last sender leaving makes the senders inactive.
     */
    public void senderLeft(String channelId) {
        Channel channel = channel(channelId);
        if (channel.senders > 0 && --channel.senders == 0 && channel.receiver != null) {
            channel.receiver.onSendersInactive();
        }
    }

    /**
     * Delivers a sender's message to the receiver on the channel; with none there it is lost.
     */
    public void sendFromSender(String channelId, SyncMessage message) {
        Channel channel = channel(channelId);
        if (channel.receiver != null) {
            channel.receiver.onMessage(message);
        }
    }

    /**
     * What the receiver has sent on the channel, oldest first.
     */
    public List<SyncMessage> receivedBySenders(String channelId) {
        Channel channel = channel(channelId);
        synchronized (channel.sentToSenders) {
            return new ArrayList<>(channel.sentToSenders);
        }
    }
}
