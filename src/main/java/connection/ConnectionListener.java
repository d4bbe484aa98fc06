package connection;

import org.json.JSONObject;

import tv.belsario.utils.BelsarioError;

/**
 * What a receiver chain reports to the app about its sync channel.
 */
public interface ConnectionListener {

    void onConnectionSuccess();

    void onConnectionFailure(BelsarioError error);

    void onDisconnection(BelsarioError reason);

    void onMessageReceived(JSONObject message);

    void onEventReceived(JSONObject event);

    void onSendersActive();

    void onSendersInactive();
}
