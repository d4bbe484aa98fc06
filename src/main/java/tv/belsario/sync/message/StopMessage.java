package tv.belsario.sync.message;

/**
 * Asks the receiver to stop; the parameter is the reason, a BelsarioStatusCodes debug string.
 */
public class StopMessage extends SyncMessage {
    private final String param;

    public StopMessage(String param) {
        super("cmd", "stop");
        this.param = param;
    }

    public String getParam() {
        return param;
    }
}
