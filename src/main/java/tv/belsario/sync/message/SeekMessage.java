package tv.belsario.sync.message;

/**
 * Asks the receiver to seek to a time, in milliseconds.
 */
public class SeekMessage extends SyncMessage {
    private final long seekTime;

    public SeekMessage(long seekTime) {
        super("cmd", "seek");
        this.seekTime = seekTime;
    }

    public long getSeekTime() {
        return seekTime;
    }
}
