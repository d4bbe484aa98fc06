/*
 * Polls the player through a VideoStatusMonitorTask on a Timer every 750 ms and turns each result
 * into an "upd"/"status" VideoStatusMessage. Each message carries video info, metadata, playback,
 * ad and track details, and is then passed on to the wrapped receiver's setStatus.
 * setPlayerAdapter stores the adapter, restarts the task and registers this object as the
 * adapter's volume, ad and video listener. resetPlayerAdapter first sends an INTERRUPTED status
 * while the task still exists, then removes listeners, stops the task and delegates. Ad pod and ad
 * events switch the task's lenient and ad-playing flags, and isAdPlaying answers from the task.
 * When the task calls onStop, a full reset with clearVideo set to true follows.
 */
package app.playback;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import sync.base.BaseSyncReceiver;
import sync.decorator.SyncReceiverDecorator;

import tv.belsario.screen.api.adapter.IAdStatusListener;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.adapter.IVideoStatusListener;
import tv.belsario.screen.api.adapter.IVolumeStatusListener;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.sync.message.SyncAudioTrack;
import tv.belsario.sync.message.SyncAudioTrackStatus;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class VideoStatusMonitorClient extends SyncReceiverDecorator implements
        IAdStatusListener,
        IVideoStatusListener,
        IVolumeStatusListener,
        VideoStatusMonitorTask.StatusListener {

    public static final String TAG = "VZBSDK_VideoStatusMonitorExtension";
    /**
     * Period of the status task; with fixed-rate scheduling, late runs are followed by quicker
     * ones to keep the average rate.
     */
    public static final int STATUS_INTERVAL_MS = 750;

    /**
     * Timer and task are created together in startMonitoring and cleared together in
     * stopMonitoring; both stay null when video info is missing.
     */
    public Timer statusTimer = null;
    public VideoStatusMonitorTask statusTask;
    /**
     * Kept so listeners can be removed from the same adapter they were added to, and passed to
     * each new status task.
     */
    public IPlayerAdapter playerAdapter;

    public VideoStatusMonitorClient(@NonNull Context context, @NonNull BaseSyncReceiver wrapped) {
        super(context, wrapped);
    }

    //-------------------------------------------- Helpers  --------------------------------------------

    public final SyncTextTrackStatus buildTextTrackStatus(VideoTrackStatus videoTrackStatus) {
        // Current track comes from the status, available tracks from the video info; the available
        // list is never null, only empty when there is no info or no text tracks.
        SyncTextTrackStatus textTrackStatus = new SyncTextTrackStatus();

        VideoTrackInfo currentTrack = videoTrackStatus.getCurrentTrack();
        if (currentTrack != null) {
            SyncTextTrack syncCurrentTextTrack = new SyncTextTrack(currentTrack.getId(), currentTrack.getLanguage());
            textTrackStatus.setCurrentTextTrack(syncCurrentTextTrack);
        }

        List<SyncTextTrack> syncAvailableTracks = new ArrayList<>();

        VideoInfo videoInfo = getVideoInfo();
        if (videoInfo != null) {
            List<VideoTrackInfo> availableTracks = videoInfo.getTextTracks();
            if (availableTracks != null) {
                for (VideoTrackInfo track : availableTracks) {
                    syncAvailableTracks.add(new SyncTextTrack(track.getId(), track.getLanguage()));
                }
            }
        }

        textTrackStatus.setAvailableTracks(syncAvailableTracks);

        return textTrackStatus;
    }

    /**
     * Same rules as the text builder, but the track name is also copied and the list comes from
     * the audio tracks.
     */
    public final SyncAudioTrackStatus buildAudioTrackStatus(VideoTrackStatus videoTrackStatus) {
        SyncAudioTrackStatus audioTrackStatus = new SyncAudioTrackStatus();

        VideoTrackInfo currentTrack = videoTrackStatus.getCurrentTrack();
        if (currentTrack != null) {
            SyncAudioTrack syncCurrentAudioTrack = new SyncAudioTrack(currentTrack.getId(), currentTrack.getLanguage(), currentTrack.getName());
            audioTrackStatus.setCurrentAudioTrack(syncCurrentAudioTrack);
        }

        ArrayList<SyncAudioTrack> syncAvailableTracks = new ArrayList<>();

        VideoInfo videoInfo = getVideoInfo();
        if (videoInfo != null) {
            List<VideoTrackInfo> availableTracks = videoInfo.getAudioTracks();
            if (availableTracks != null) {
                for (VideoTrackInfo track : availableTracks) {
                    syncAvailableTracks.add(new SyncAudioTrack(track.getId(), track.getLanguage(), track.getName()));
                }
            }
        }

        audioTrackStatus.setAvailableTracks(syncAvailableTracks);

        return audioTrackStatus;
    }
    //-------------------------------------------- LIFECYCLE Functionality --------------------------------------------

    @Override
    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter adapter) {
        super.setPlayerAdapter(videoInfo, adapter);

        Logger.d(TAG, String.format("SET_PLAYER_ADAPTER called with adapter = %s", adapter));
        // Stored before startMonitoring because the new task and the listener registration both
        // use it.
        playerAdapter = adapter;

        // Start status monitor
        startMonitoring();
    }

    @Override
    public void resetPlayerAdapter(boolean clearVideo) {
        // The interrupted status must be sent before stopMonitoring, which sets statusTask to null
        // and would leave nothing to read.
        Logger.d(TAG, String.format("RESET_PLAYER_ADAPTER called with shouldClearVideo %s", clearVideo));

        // Send an interrupted status unless playback is already zombied
        sendInterruptedStatus();

        // Always stop monitoring before player is unset, nothing to monitor!
        stopMonitoring();

        // Proceed with the actual reset of player
        super.resetPlayerAdapter(clearVideo);
    }

    public void startMonitoring() {
        Logger.v(TAG, "Start monitoring video status - timer = " + statusTimer + " task = " + statusTask);
        // Tears down any previous task and timer first, so repeated calls never leave two tasks
        // polling.
        if (statusTask != null) {
            statusTask.stop();
        }
        statusTask = null;
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }

        // With no video info, timer and task stay null and no listeners are added, so isAdPlaying
        // returns false.
        if (getVideoInfo() == null) {
            Logger.w(TAG, "Skip status monitoring as video info is null");
            return;
        }
        statusTimer = new Timer();
        statusTask = new VideoStatusMonitorTask(playerAdapter, getVideoInfo(), this);
        // First run has no delay, so a status goes out as soon as monitoring starts.
        statusTimer.scheduleAtFixedRate(statusTask, 0, STATUS_INTERVAL_MS);

        Logger.d(TAG, "Starting monitoring video status - timer = " + statusTimer + " task = " + statusTask);

        // Listeners are added after the task exists, so the ad callbacks below reach the new task.
        addPlayerListeners();
    }

    public void stopMonitoring() {
        Logger.v(TAG, "Stop monitoring video status - task " + statusTask + " timer = " + statusTimer);

        // Listeners are removed first, so ad callbacks stop before the task is stopped and set to
        // null.
        removePlayerListeners();

        if (statusTask != null) {
            statusTask.stop();
        }
        statusTask = null;

        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    //-------------------------------------------- PLAYER LISTENERS Functionality --------------------------------------------

    public void addPlayerListeners() {
        // Removing first keeps registration idempotent when startMonitoring runs twice for one
        // adapter.
        if (playerAdapter != null) {
            /**
             * Cleanup in case already registered
             */
            removePlayerListeners();

            /**
             * Register for volume, ad and video events
             */
            Logger.v(TAG, "Add listeners");
            playerAdapter.setVolumeStatusListener(this);
            playerAdapter.setAdStatusListener(this);
            playerAdapter.setVideoStatusListener(this);
        }
    }

    public void removePlayerListeners() {
        if (playerAdapter != null) {
            /**
             * Unregister from volume, ad and video events
             */
            Logger.v(TAG, "Remove listeners");
            // Each listener slot is cleared by passing null to its setter.
            playerAdapter.setVolumeStatusListener(null);
            playerAdapter.setAdStatusListener(null);
            playerAdapter.setVideoStatusListener(null);
        }
    }

    //-------------------------------------------- STATUS LISTENER Functionality --------------------------------------------

    @Override
    public void onStatusUpdate(VideoStatus videoStatus, AdStatus adStatus, List<VideoTrackStatus> videoTrackStatuses) {
        // Each task result is sent in full with no filtering here.
        sendStatusUpdate(videoStatus, adStatus, videoTrackStatuses);
    }

    @Override
    public void onStop() {
        // A stop from the task runs the full reset path: interrupted status, monitoring stopped,
        // then the wrapped reset with clearVideo true.
        resetPlayerAdapter(true);
    }

    //-------------------------------------------- STATUS FUNCTIONALITY --------------------------------------------

    @VisibleForTesting
    public void sendStatusUpdate(VideoStatus videoStatus, AdStatus adStatus, List<VideoTrackStatus> videoTrackStatuses) {
        // Send a standard update message
        VideoStatusMessage statusUpdate = new VideoStatusMessage();
        // Every message built here has type "upd" and name "status".
        statusUpdate.setType("upd");
        statusUpdate.setName("status");

        // Without video info the message carries only status, ad and track fields.
        if (getVideoInfo() != null) {
            fillVideoInfo(statusUpdate, getVideoInfo());
            fillMetadata(statusUpdate, getVideoInfo());
        }

        // videoStatus must be non-null: fillVideoStatus reads its playback status with no null
        // check.
        fillVideoStatus(statusUpdate, videoStatus);

        if (adStatus != null) {
            fillAdStatus(statusUpdate, adStatus);
        }

        if (videoTrackStatuses != null) {
            fillTrackStatuses(statusUpdate, videoTrackStatuses);
        }

        // Both callbacks are empty, so the outcome of the send is not acted on and setStatus below
        // runs either way.
        send(statusUpdate, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {

            }

            public void onFailure(BelsarioError error) {

            }
        });

        // Let the parent handle the status to process further
        super.setStatus(videoStatus, adStatus, videoTrackStatuses);
    }

    public void sendInterruptedStatus() {
        Logger.v(TAG, "Sending interrupted status");
        // Works from a new VideoStatus built from the task's last status, and only when the task
        // has one.
        if (statusTask != null && statusTask.getVideoStatus() != null) {
            VideoStatus videoStatus = new VideoStatus(statusTask.getVideoStatus());
            // Read before INTERRUPTED replaces it
            boolean zombied = videoStatus.mPlaybackStatus == PlaybackStatus.ZOMBIED;
            // Reassigning the playback status loses the old value, which is why zombied is read
            // just before.
            videoStatus.mPlaybackStatus = PlaybackStatus.INTERRUPTED;

            // The task takes the interrupted status even when zombied; its returned status is what
            // gets sent.
            videoStatus = statusTask.updateStatus(videoStatus);
            // Re-resolve the status and send update in one shot
            // Send status only if playback is not zombied
            if (!zombied) {
                // Sent with no ad or track status; e.g. a PLAYING status goes out resolved from
                // INTERRUPTED, while a ZOMBIED one sends nothing.
                sendStatusUpdate(videoStatus, null, null);
                Logger.d(TAG, "Sent interrupted status");
            }
        }
    }

    /**
     * Callers pass non-null video info; sendStatusUpdate checks it before calling this and
     * fillMetadata.
     */
    public void fillVideoInfo(VideoStatusMessage vsm, VideoInfo videoInfo) {
        vsm.setGUID(videoInfo.getGUID());
        vsm.setVideoURL(videoInfo.getVideoURL());
        vsm.setIsLive(videoInfo.isLive());
    }

    public void fillMetadata(VideoStatusMessage vsm, VideoInfo videoInfo) {
        vsm.setTitle(videoInfo.getTitle());
        vsm.setSubTitle(videoInfo.getSubtitle());
        vsm.setVideoDescription(videoInfo.getDescription());
        vsm.setImageURL(videoInfo.getImageURL());
    }

    public void fillVideoStatus(VideoStatusMessage vsm, VideoStatus videoStatus) {
        vsm.setVideoStatus(videoStatus.mPlaybackStatus.toString());
        vsm.setVideoDuration(videoStatus.getDuration());
        vsm.setVideoPosition(videoStatus.getPosition());
    }

    public void fillAdStatus(VideoStatusMessage vsm, AdStatus adStatus) {
        vsm.setAdStatus(adStatus.mPlaybackStatus.toString());
        vsm.setAdDuration(adStatus.getDuration());
        vsm.setAdPosition(adStatus.getPosition());
        vsm.setAdQuartile(adStatus.mQuartile);
    }

    /**
     * Null entries are skipped and types other than 1 or 2 are ignored; the setters overwrite, so
     * with two text entries the last one is sent.
     */
    public void fillTrackStatuses(@NonNull VideoStatusMessage vsm, @NonNull List<VideoTrackStatus> videoTrackStatuses) {
        // Track type 1 (or no current track) is sent as text, type 2 as audio
        for (VideoTrackStatus videoTrackStatus : videoTrackStatuses) {
            if (videoTrackStatus == null) {
                continue;
            }

            VideoTrackInfo trackInfo = videoTrackStatus.getCurrentTrack();

            if ((trackInfo == null) || (trackInfo.getType() == 1)) {
                SyncTextTrackStatus textTrackStatus = buildTextTrackStatus(videoTrackStatus);
                vsm.setClosedCaptions(textTrackStatus);

            } else if (trackInfo.getType() == 2) {
                SyncAudioTrackStatus audioTrackStatus = buildAudioTrackStatus(videoTrackStatus);
                vsm.setAudioTracks(audioTrackStatus);

            }
        }
    }

    //-------------------------------------------- PublicAPIs --------------------------------------------

    @Override
    public boolean isAdPlaying() {
        // False when there is no task; otherwise the task's isVideoPlaying result is returned.
        return ((statusTask != null) && (statusTask.isVideoPlaying()));
    }

    //-------------------------------------------- STATE CHANGE LISTENERS --------------------------------------------

    @Override
    public void onLoadEvent() {
        // Player state events are only logged; the polled status carries the state instead.
        Logger.v(TAG, "onLoadEvent");
    }

    @Override
    public void onBufferingEvent() {
        Logger.v(TAG, "onBufferingEvent");
    }

    @Override
    public void onPausedEvent() {
        Logger.v(TAG, "onPausedEvent");
    }

    @Override
    public void onFinishedEvent() {
        Logger.v(TAG, "onFinishedEvent");
    }

    @Override
    public void onFailedEvent() {
        Logger.v(TAG, "onFailedEvent");
    }

    @Override
    public void onAdPodStart() {
        Logger.v(TAG, "onAdPodStart");

        if (statusTask != null) {
            // The task is lenient from pod start until onAdPodEnd turns it off again.
            statusTask.setLenient(true);
        }
    }

    @Override
    public void onAdStart(String adGuid) {
        Logger.v(TAG, "onAdStart");

        if (statusTask != null) {
            // onAdStart and onAdCompleted set and clear the task's ad-playing flag; quartile
            // events only log.
            statusTask.setAdPlaying(true);
        }
    }

    @Override
    public void onAdFirstQuartile() {
        Logger.v(TAG, "onAdFirstQuartile");
    }

    @Override
    public void onAdMidPoint() {
        Logger.v(TAG, "onAdMidPoint");
    }

    @Override
    public void onAdThirdQuartile() {
        Logger.v(TAG, "onAdThirdQuartile");
    }

    @Override
    public void onAdCompleted() {
        Logger.v(TAG, "onAdCompleted");

        if (statusTask != null) {
            statusTask.setAdPlaying(false);
        }
    }

    @Override
    public void onAdPodEnd() {
        Logger.v(TAG, "onAdPodEnd");

        if (statusTask != null) {
            statusTask.setLenient(false);
        }
    }

    @Override
    public void onVolumeChanged(float percentage) {
        // Volume changes are only logged and do not trigger a status message.
        Logger.v(TAG, "onVolumeChanged");
    }
}
