package tv.belsario.screen.api.messages;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A sender's sign-in, with the data its sign-in event carried.
 */
public class SigninEvent {
    private JSONObject data = new JSONObject();

    public void fromJSON(JSONObject json) {
        data = (json != null) ? json : new JSONObject();
    }

    public JSONObject toJSON() {
        return data;
    }

    @Override
    @NonNull
    public String toString() {
        return data.toString();
    }
}
