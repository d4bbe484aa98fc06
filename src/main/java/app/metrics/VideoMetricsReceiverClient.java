/*
 * Reports playback and ad metrics for the current video to the AnalyticsClient singleton, and
 * passes sign-in events to it, while wrapping another sync receiver as a decorator.
 * setPlayerAdapter builds a per-video session id and starts a Timer that runs a MetricsTask every
 * 500 ms. setStatus stores the latest status and passes it to that task. The task calls back
 * through reportVideoStatus and reportAdProgress. The first status that carries an ad status
 * triggers reportVideoLoaded once, and onAdStarted or a restart re-arms it. Every message received
 * is still forwarded to the wrapped receiver after the sign-in check.
 */
package app.metrics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import analytics.AnalyticsClient;
import sync.base.BaseSyncReceiver;
import sync.decorator.SyncReceiverDecorator;
import events.CustomEventParser;

import tv.belsario.config.controller.IDUtils;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.SigninEvent;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.Logger;

/**
 * Reports video metrics and sign-in events to the analytics client while the video status is monitored.
 */
public class VideoMetricsReceiverClient extends SyncReceiverDecorator implements MetricsTask.MetricsListener {

    /**
     * Makes reportVideoLoaded fire at most once between resets: setStatus sets it, while
     * startMonitoring and onAdStarted clear it.
     */
    public boolean durationReported;

    /**
     * Null while not monitoring; each startMonitoring cancels and replaces it, so at most one
     * timer from this object runs at a time.
     */
    public Timer metricsTimer = null;
    /**
     * Created only by startMonitoring when video info exists; while it is null, setStatus skips
     * all metrics work and reportVideoLoaded is never reached.
     */
    public MetricsTask metricsTask;

    /**
     * Volatile so that a status written by setStatus is visible to reads made on other threads,
     * such as the Timer's thread.
     */
    public volatile VideoStatus lastStatus;

    /**
     * Identifies one playback: current time in millis, device id and video guid joined by colons,
     * e.g. millis 1000, device d1 and guid g1 give "1000:d1:g1".
     */
    public String sessionId;

    public VideoMetricsReceiverClient(@NonNull Context context, @NonNull BaseSyncReceiver wrapped) {
        super(context, wrapped);
    }

    /************************* VIDEO STATUS APIs *********************************************/

    @Override
    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter adapter) {
        super.setPlayerAdapter(videoInfo, adapter);

        // Built after super so getVideoGuid reads the video info just set; a missing guid yields
        // "UNKNOWN" in the last part.
        sessionId = String.format("%s:%s:%s",
                String.valueOf(Calendar.getInstance().getTimeInMillis()),
                IDUtils.getMyDeviceID(),
                getVideoGuid());

        startMonitoring();
    }

    @Override
    public void resetPlayerAdapter(boolean shouldClearVideo) {
        super.resetPlayerAdapter(shouldClearVideo);

        // Cancels the timer after the wrapped receiver has reset; metricsTask and lastStatus keep
        // their last values.
        stopMonitoring();
    }

    public void startMonitoring() {
        Logger.v(logTag, "Start monitoring video status");
        // Re-armed so the new video's first status with an ad status reports it as loaded.
        durationReported = false;
        // Cancels any earlier timer so two tasks never report for the same client.
        if (metricsTimer != null) {
            metricsTimer.cancel();
            metricsTimer = null;
        }

        // The timer is created even when video info is null below, so stopMonitoring still has one
        // to cancel.
        metricsTimer = new Timer();

        if (getVideoInfo() == null) {
            Logger.w(logTag, "Cannot start monitoring for metrics as video info is null");
            return;
        }

        metricsTask = new MetricsTask(getVideoInfo(), this);
        // First run after 1 ms, then with a 500 ms fixed delay between the end of one run and the
        // start of the next.
        metricsTimer.schedule(metricsTask, 1, 500);
    }

    public void stopMonitoring() {
        Logger.v(logTag, "Stop monitoring video status");
        if (metricsTimer != null) {
            metricsTimer.cancel();
            metricsTimer = null;
        }
    }

    @Override
    public void setStatus(VideoStatus videoStatus, AdStatus adStatus, List<VideoTrackStatus> videoTrackStatuses) {
        super.setStatus(videoStatus, adStatus, videoTrackStatuses);

        /*
            Status updates arrive periodically through setStatus().
            Keep the metrics task updated with the latest main video status.
         */

        if (metricsTask != null) {
            // Stored before the task update so the helper getters and reportAdProgress see this
            // status.
            this.lastStatus = videoStatus;

            metricsTask.updateStatus(videoStatus);

            // Only the first status with an ad status reports; e.g. three updates each carrying an
            // ad status send one report until onAdStarted clears the flag.
            if (adStatus != null && !durationReported) {
                durationReported = true;
                reportVideoLoaded(adStatus.mGUID, adStatus.getDuration());
            }
        }
    }

    @Override
    public void onAdStarted(String adGuid) {
        super.onAdStarted(adGuid);

        // Lets the next setStatus that carries an ad status report the new ad.
        durationReported = false;
    }

    /************************* SYNC MESSAGE HANDLERS *********************************************/

    @Override
    public void onReceive(SyncMessage message) {
        // Exact class match, so subclasses of SyncMessageEvent are not parsed here.
        if (message.getClass().equals(SyncMessageEvent.class)) {
            Logger.v(logTag, String.format("Received EVENT message %s", message));

            SyncMessageEvent eventMessage = (SyncMessageEvent) message;
            CustomEvent customEvent = CustomEventParser.parse(eventMessage);
            String eventType;
            // Event type is captured inside the condition and compared case-insensitively, so a
            // null event or null type skips sign-in handling.
            if (customEvent != null && (eventType = customEvent.getEventType()) != null
                    && eventType.equalsIgnoreCase("tv.belsario.homesign.signin")) {
                SigninEvent signinEvent = new SigninEvent();
                signinEvent.fromJSON(customEvent.getEventData());
                onSignin(signinEvent);
            }
        }

        // Runs for every message, sign-in events included, so the wrapped receiver sees them too.
        super.onReceive(message);
    }

    public final void onSignin(SigninEvent signinEvent) {
        Logger.v(logTag, String.format("onSigninEvent %s", signinEvent));

        AnalyticsClient.getInstance().onSignin(signinEvent);

    }

    /************************* VIDEO METRICS API *********************************************/

    public void reportVideoLoaded(String adGuid, long adDuration) {
        if (adGuid == null || TextUtils.isEmpty(adGuid)) {
            // Analytics always receives a non-empty ad guid.
            adGuid = "UNKNOWN";
        }

        // Sends both the task's current ad duration, position and quartile and the ad guid and
        // duration passed in; metricsTask is non-null here because setStatus checks it before
        // calling.
        AnalyticsClient.getInstance().reportVideoLoaded(
                sessionId,
                getVideoGuid(),
                getVideoTitle(),
                getVideoPosition(),
                metricsTask.getAdDuration(),
                metricsTask.getAdPosition(),
                metricsTask.getAdQuartile(),
                getVideoDuration(),
                isVideoLive(),
                adGuid,
                adDuration);
    }


    @Override
    public void reportVideoStatus() {
        AnalyticsClient.getInstance().reportVideoStatus(
                sessionId,
                getVideoGuid(),
                getVideoTitle(),
                getVideoDuration(),
                isVideoLive());
    }

    @Override
    public void reportAdProgress(long adDuration, long adPosition, long adMediaTime, long videoTime) {
        // The lastStatus duration is the main video's, sent alongside the ad timing values.
        AnalyticsClient.getInstance().reportAdProgress(
                sessionId,
                getVideoGuid(),
                getVideoTitle(),
                isVideoLive(),
                adDuration,
                adPosition,
                lastStatus.getDuration(),
                adMediaTime,
                videoTime);
    }

            /************************* HELPERS *********************************************/

    public final String getVideoGuid() {
        // Falls back to "UNKNOWN" when there is no video info or the guid is empty; getVideoTitle
        // does the same for the title.
        return getVideoInfo() != null && !TextUtils.isEmpty(getVideoInfo().getGUID()) ?
                getVideoInfo().getGUID() : "UNKNOWN";
    }

    public final String getVideoTitle() {
        return getVideoInfo() != null && !TextUtils.isEmpty(getVideoInfo().getTitle()) ?
                getVideoInfo().getTitle() : "UNKNOWN";
    }

    public final boolean isVideoLive() {
        return getVideoInfo() != null ? getVideoInfo().isLive() : false;
    }

    /**
     * Reads 0 until the first setStatus call; getVideoDuration follows the same rule.
     */
    public final long getVideoPosition() {
        long position = 0;
        if (lastStatus != null) {
            position = lastStatus.getPosition();
        }
        return position;
    }

    public final long getVideoDuration() {
        long duration = 0;
        if (lastStatus != null) {
            duration = lastStatus.getDuration();
        }
        return duration;
    }

}
