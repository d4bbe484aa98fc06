package tv.belsario.screen.api.messages;

import org.json.JSONObject;

/**
 * An event a sender sent: its type and its data.
 */
public class CustomEvent {
    private final String eventType;
    private final JSONObject eventData;

    public CustomEvent(String eventType, JSONObject eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public String getEventType() {
        return eventType;
    }

    public JSONObject getEventData() {
        return eventData;
    }
}
