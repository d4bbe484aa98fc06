/*
 * Wraps one BaseSyncReceiver so that extra behaviour can be layered on top of it. Outside calls
 * such as connect, send, the adapter setters and setStatus are passed inward to wrapped. Incoming
 * messages travel outward, because each decorator registers itself as a receiver on the object it
 * wraps. A decorator's onReceive first asks acceptMessage, then logs, timestamps and emits the
 * message to whatever wraps it, so a stack of decorators forms a pipeline. Subclasses intercept a
 * call by overriding the method and calling super.
 */
package sync.decorator;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.List;

import org.json.JSONObject;

import sync.base.BaseSyncReceiver;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

import connection.ConnectionListener;

public class SyncReceiverDecorator extends BaseSyncReceiver {

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    @NonNull
    public BaseSyncReceiver wrapped;

    public SyncReceiverDecorator(@NonNull Context context, @NonNull BaseSyncReceiver wrappedSyncReceiver) {
        super(context);
        wrapped = wrappedSyncReceiver;
        // Registration happens before onInit, so onInit runs with this layer already in the chain.
        // Because onInit is called from this constructor, a subclass's fields and constructor body
        // have not run yet at that point.
        wrapped.addReceiver(this);
        onInit();
    }

    public BaseSyncReceiver getInnermostReceiver() {
        // Recurses through the layers: for A wrapping B wrapping base C, A asks B, and B returns
        // C.
        if (wrapped instanceof SyncReceiverDecorator) {
            return ((SyncReceiverDecorator) wrapped).getInnermostReceiver();
        }
        return wrapped;
    }

    /**
     * Useful to do init after the class has been added to the chain
     */
    public void onInit() {

    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String alias, boolean reconnect, @NonNull ConnectionListener listener) {

        // Connection state lives only in the innermost receiver. This layer's own channel and
        // connectionState stay unused, because getConnectionState and send also delegate.
        wrapped.connect(channelConfig, alias, reconnect, listener);
    }

    @Override
    public void disconnect() {
        wrapped.disconnect();
    }

    @Override
    public ConnectionState getConnectionState() {
        return wrapped.getConnectionState();
    }

    @Override
    public void setAppAdapter(IAppAdapter appAdapter) {
        Logger.d(logTag, String.format("SET_APP_ADAPTER called %s", appAdapter));
        wrapped.setAppAdapter(appAdapter);
    }

    @Override
    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter playerAdapter) {
        Logger.d(logTag, String.format("SET_PLAYER_ADAPTER called %s", playerAdapter));
        wrapped.setPlayerAdapter(videoInfo, playerAdapter);
    }

    @Override
    public void resetPlayerAdapter(boolean shouldClearVideo) {

        Logger.d(logTag, String.format("RESET_PLAYER_ADAPTER called %s", shouldClearVideo));

        wrapped.resetPlayerAdapter(shouldClearVideo);
    }

    @Override
    public VideoInfo getVideoInfo() {
        return wrapped.getVideoInfo();
    }

    @Override
    public void send(SyncMessage syncMessage, ICommandCallback callback) {
        wrapped.send(syncMessage, callback);
    }


    /*
     * Handle receiving a sync message
     */
    public boolean acceptMessage(SyncMessage syncMessage) {
        // Accepts everything by default. An override that returns false stops the message at this
        // layer, so outer layers never receive it.
        return true;
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        if (acceptMessage(syncMessage)) {
            // super is BaseSyncReceiver.onReceive, so each layer keeps its own lastMessageTime,
            // stamped only for messages it accepts.
            super.onReceive(syncMessage);
        }
    }

    @Override
    public void setStatus(VideoStatus videoStatus, AdStatus adStatus, List<VideoTrackStatus> videoTrackStatuses) {
        wrapped.setStatus(videoStatus, adStatus, videoTrackStatuses);
    }

    @Override
    public boolean isAdPlaying() {
        return wrapped.isAdPlaying();
    }

    @Override
    public void onAdStarted(String adInfo) {
        // The inner layer learns of the ad before this layer logs it.
        wrapped.onAdStarted(adInfo);
        Logger.d(logTag, "AD STARTED called - guid: " + adInfo);
    }

    @Override
    public void onAdFinished() {
        wrapped.onAdFinished();
        Logger.d(logTag, "AD FINISHED called");
    }

    @Override
    public void sendEvent(@NonNull String name, @NonNull JSONObject data) {
        wrapped.sendEvent(name, data);
    }

    public void logChain() {
        Logger.v(logTag, String.format("[Sync Extension] %s", getClass().getSimpleName()));
        // Walks from this layer inward, logging one line per decorator and ending with the
        // non-decorator base.
        if (wrapped instanceof SyncReceiverDecorator) {
            ((SyncReceiverDecorator) wrapped).logChain();
        } else {
            Logger.v(logTag, String.format("[Sync Base] %s", wrapped.getClass().getSimpleName()));
        }
    }

}
