/*
 * Connects an IAppAdapter to the receiver chain. connect substitutes a listener that tells the
 * adapter about sender activity before telling the caller. onReceive turns each StartMessage into
 * an onStart call plus an analytics video-start event. The adapter is held in appAdapter once
 * setAppAdapter runs, and every adapter call is skipped while it is null, so start messages that
 * arrive earlier reach only analytics and the log.
 */
package sync.ext;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.message.StartMessageInfo;

import analytics.AnalyticsClient;

import org.json.JSONObject;

import sync.base.BaseSyncReceiver;
import sync.decorator.SyncReceiverDecorator;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

import connection.ConnectionListener;

public class AppAdapterReceiver extends SyncReceiverDecorator {
    public static final String TAG = "VZBSDK_AppAdapterExtension";

    @VisibleForTesting
    public IAppAdapter appAdapter;

    public AppAdapterReceiver(@NonNull Context context, @NonNull BaseSyncReceiver wrapped) {
        super(context, wrapped);
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String alias, boolean reconnect, final ConnectionListener listener) {
        // Wraps the caller's listener so that sender-active and sender-inactive events reach
        // appAdapter first, when one is set. listener must be non-null, because every callback
        // calls it.
        ConnectionListener newListener = new ConnectionListener() {
            @Override
            public void onConnectionSuccess() {
                listener.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                listener.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError reason) {
                listener.onDisconnection(reason);
            }

            @Override
            public void onMessageReceived(JSONObject data) {
                listener.onMessageReceived(data);
            }

            @Override
            public void onSendersActive() {
                Logger.v(TAG, "Calling onSendersActive on AppAdapter");
                if (appAdapter != null) {
                    appAdapter.onSendersActive();
                }
                listener.onSendersActive();
            }

            @Override
            public void onEventReceived(JSONObject data) {
                listener.onEventReceived(data);
            }

            @Override
            public void onSendersInactive() {
                Logger.v(TAG, "Calling onSendersInactive on AppAdapter");
                if (appAdapter != null) {
                    appAdapter.onSendersInactive();
                }
                listener.onSendersInactive();
            }
        };
        // The replacement listener is passed inward, so whichever inner layer reports connection
        // events reaches appAdapter through it.
        super.connect(channelConfig, alias, reconnect, newListener);
    }

    @Override
    public void setAppAdapter(IAppAdapter appAdapter) {

        Logger.d(TAG, String.format("SET_APP_ADAPTER called with adapter = %s", appAdapter));

        this.appAdapter = appAdapter;
        // Forwarding keeps inner layers informed of the adapter; the base version only logs it.
        super.setAppAdapter(appAdapter);
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        // super runs first, so filtering, logging and emission to outer layers all happen before
        // the start is handled.
        super.onReceive(syncMessage);
        // An exact class match is used, so a subclass of StartMessage does not trigger
        // onStartMessage.
        if (syncMessage.getClass().equals(StartMessage.class)) {
            onStartMessage((StartMessage) syncMessage);
            StartMessageInfo startInfo = new StartMessageInfo((StartMessage) syncMessage);
            Logger.v(TAG, "Received START_VIDEO message " + startInfo);
        }

    }

    public final void onStartMessage(final StartMessage startMessage) {
        StartMessageInfo startInfo = new StartMessageInfo(startMessage);

        VideoInfo videoInfo = startInfo.getVideoInfo();
        long startTime = startInfo.getStartTime();

        if (appAdapter != null) {
            appAdapter.onStart(videoInfo, startTime);
        }

        // Analytics is told of the start even when no adapter is set, using the GUID from the
        // parsed VideoInfo.
        AnalyticsClient.getInstance().onVideoStart(videoInfo.getGUID());
    }
}
