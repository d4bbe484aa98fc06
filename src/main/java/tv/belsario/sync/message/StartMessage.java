package tv.belsario.sync.message;

/**
 * Asks the receiver to start a video at a position, in milliseconds.
 */
public class StartMessage extends SyncMessage {
    private final long position;

    public StartMessage(long position) {
        super("cmd", "start");
        this.position = position;
    }

    public long getPosition() {
        return position;
    }
}
