package tv.belsario.sync.message;

/**
 * An event: its type, and its data as the JSON text it travels in.
 */
public class SyncMessageEvent extends SyncMessage {
    private final String eventType;
    private final String eventData;

    public SyncMessageEvent(String eventType, String eventData) {
        super("evt", "event");
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventData() {
        return eventData;
    }

    @Override
    public String toString() {
        return super.toString() + " " + eventType + " " + eventData;
    }
}
