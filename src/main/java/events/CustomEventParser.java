package events;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.sync.message.SyncMessageEvent;

public final class CustomEventParser {

    private CustomEventParser() {
    }

    /**
     * The event with its data parsed; null when it has no type or its data is not a JSON object.
     */
    public static CustomEvent parse(SyncMessageEvent eventMessage) {
        if (eventMessage.getEventType() == null || eventMessage.getEventData() == null) {
            return null;
        }
        try {
            return new CustomEvent(eventMessage.getEventType(), new JSONObject(eventMessage.getEventData()));
        } catch (JSONException e) {
            return null;
        }
    }
}
