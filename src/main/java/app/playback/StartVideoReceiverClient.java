/*
 * Intercepts start-video messages so that a new video cannot replace one while isAdPlaying reports
 * true. In that case the requested video and position are stored as a pending switch, and a
 * START_HELD_BACK status message is emitted for it. When the player adapter is later reset, the
 * pending switch is emitted as a switch-video message before the reset is passed on. When
 * isAdPlaying is false, any pending switch is dropped and the original start message is emitted.
 * Messages of any other class go to the wrapped receiver.
 */
package app.playback;

import android.content.Context;

import androidx.annotation.NonNull;

import app.convert.StartVideoMessageBuilder;
import app.convert.SwitchVideoMessageBuilder;
import app.message.StartMessageInfo;

import sync.base.BaseSyncReceiver;
import sync.decorator.SyncReceiverDecorator;

import tv.belsario.screen.api.BelsarioStatusCodes;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Logger;

/**
 * Handles incoming start video messages.
 * When a video is already playing, the requested video is remembered
 * and sent once the current player adapter is reset.
 */
public class StartVideoReceiverClient extends SyncReceiverDecorator {

    /**
     * Pending video for the next switch; null means no switch is pending.
     */
    public VideoInfo currentVideo;
    /**
     * Start position paired with currentVideo; 0 when nothing is pending.
     */
    public long switchPosition;

    public StartVideoReceiverClient(@NonNull Context context, @NonNull BaseSyncReceiver wrapped) {
        super(context, wrapped);
    }

    //-------------------------------------------- START Functionality --------------------------------------------

    @Override
    public void onReceive(SyncMessage message) {

        // Exact class match; start messages are handled here and not passed to super.onReceive.
        if (message.getClass().equals(StartMessage.class)) {
            logMessage(message);

            handleStartVideo((StartMessage) message);

        } else {
            super.onReceive(message);
        }
    }

    public void handleStartVideo(@NonNull StartMessage message) {

        // If a video is already playing, remember the requested video so it
        // can be sent once the current player adapter is reset

        StartMessageInfo parsedInfo = new StartMessageInfo(message);

        Logger.d(logTag, "Received START_VIDEO with video info = " + parsedInfo + " and position = " + parsedInfo.getPosition());

        // The hold-back depends only on isAdPlaying as answered through the decorator chain.
        if (isAdPlaying()) {

            VideoInfo videoAfterSwitch = parsedInfo.getVideoInfo();
            // A request for the video that equals the current one is dropped: no pending switch
            // and no message is emitted.
            if (getVideoInfo() != null && getVideoInfo().equals(videoAfterSwitch)) {
                Logger.w(logTag, "Ignoring start, same video is already playing");
                return;
            }

            Logger.d(logTag, "Stopping current video before switching to a new one");

            // Switch video
            setSwitchVideo(videoAfterSwitch, parsedInfo.getPosition());

            // Send status back to sender
            StartVideoMessageBuilder builder = new StartVideoMessageBuilder();
            // Tells the sender the start was held back, naming the requested video.
            emit(builder.build(videoAfterSwitch, BelsarioStatusCodes.debugString(BelsarioStatusCodes.START_HELD_BACK)));
        }
        // No video is playing, forward the start message
        else {
            // Nothing is playing, so an older pending switch is discarded so it cannot fire at the
            // next reset.
            if (currentVideo != null) {
                clearSwitchVideo();
            }
            emit(message);
        }
    }

    @Override
    public void resetPlayerAdapter(boolean clearVideo) {
        Logger.v(logTag, "Resetting current video player adapter");

        if (currentVideo != null) {

            Logger.i(logTag, "Switching to next video");
            VideoInfo videoAfterSwitch = currentVideo.copy();
            SwitchVideoMessageBuilder builder = new SwitchVideoMessageBuilder();
            // Emitted before super.resetPlayerAdapter, so the switch message goes out ahead of the
            // reset.
            emit(builder.build(videoAfterSwitch, switchPosition));

            // Cleared right after emitting, so each pending switch is sent once.
            clearSwitchVideo();
        }
        super.resetPlayerAdapter(clearVideo);
    }

    /**
     * Overwrites any earlier pending switch, so the latest held-back request wins.
     */
    public final void setSwitchVideo(@NonNull VideoInfo videoInfo, long position) {
        Logger.v(logTag,
                "Switching video info to " + videoInfo.getTitle() + " with  position " + position);
        currentVideo = videoInfo;
        switchPosition = position;
    }

    public final void clearSwitchVideo() {
        Logger.v(logTag, "Resetting switch video info");
        currentVideo = null;
        switchPosition = 0L;
    }

}
