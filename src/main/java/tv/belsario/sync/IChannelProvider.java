package tv.belsario.sync;

import tv.belsario.sync.message.SyncMessage;

public interface IChannelProvider {

    /**
     * What a channel reports to its owner: its connection, senders coming and going, and the
     * messages that senders send.
     */
    interface IChannelStatusCallback {

        void onConnected();

        void onDisconnected();

        void onSendersActive();

        void onSendersInactive();

        void onMessage(SyncMessage message);
    }
}
