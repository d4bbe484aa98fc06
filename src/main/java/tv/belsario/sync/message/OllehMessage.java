package tv.belsario.sync.message;

/**
 * Tells the senders that the receiver is leaving the channel.
 */
public class OllehMessage extends SyncMessage {

    public OllehMessage() {
        super("cmd", "olleh");
    }
}
