/*
 * Periodically polls a player adapter for video, ad and track state, filters the result and pushes
 * accepted updates to a listener. Each timer tick in run hands its work to the UI thread. There
 * the task either copies the stored status marked as paused by an ad, or fetches a fresh status
 * from the adapter. It then passes the candidate through updateStatus, which checks IDs and the
 * sanitizer before replacing the stored status. The stored copy is screened for UNKNOWN and
 * ZOMBIED before track statuses are gathered and the listener is called.
 */
package app.playback;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import z.SanitizerFactory;
import z.StatusSanitizer;

public class VideoStatusMonitorTask extends TimerTask {

   public static final String TAG = "VZBSDK_VideoStatusMonitorTask";

    public interface StatusListener {
        void onStatusUpdate(VideoStatus videoStatus, AdStatus adStatus, List<VideoTrackStatus> trackStatuses);
        void onStop();
    }

    public final IPlayerAdapter playerAdapter;
    public final VideoInfo videoInfo;
    public final StatusListener listener;

    /**
     * Built once from the video info; in updateStatus it decides whether a candidate status may
     * replace the stored one.
     */
    public final StatusSanitizer sanitizer;

    /**
     * Last accepted status, starting with only the video's GUID; each accepted update stores a new
     * VideoStatus object rather than the one passed in.
     */
    public VideoStatus videoStatus;
    public AdStatus adStatus;

    /**
     * These flags are read inside the UI-thread runnable, so a change applies to the next runnable
     * that runs.
     */
    public boolean isFetchEnabled;
    public boolean isLenient;
    public boolean isStopped;
    public boolean isAdPlaying;

    public VideoStatusMonitorTask(IPlayerAdapter playerAdapter,
                                  VideoInfo videoInfo,
                                  StatusListener listener) {
        this.playerAdapter = playerAdapter;
        this.videoInfo = videoInfo;
        this.listener = listener;
        this.sanitizer = SanitizerFactory.create(videoInfo);
        videoStatus = new VideoStatus(videoInfo.getGUID());
        adStatus = new AdStatus();
        isFetchEnabled = true;
        isLenient = false;
        isAdPlaying = false;
        isStopped = false;
    }

    @Override
    public void run() {
        // The adapter field is final, so a null adapter makes every tick of this task a no-op.
        if (playerAdapter == null) {
            Logger.v(TAG, "Monitor task kicked when PlayerAdapter is null");
            // Initial condition, do nothing
            return;
        }

        // The stopped check happens on the UI thread, so a tick queued before stop still exits
        // once it runs.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (isStopped) {
                    Logger.v(TAG, "Task is already stopped, skipping execution");
                    return;
                }

                VideoStatus storedStatus = videoStatus;
                VideoStatus updatedVideoStatus = null;
                AdStatus updatedAdStatus = null;
                if (videoInfo == null || storedStatus == null) {
                    return;
                }

                // Check if an ad is playing
                if (isAdPlaying) {
                    // While an ad plays the adapter is not asked for video status; the last stored
                    // status is relabelled PAUSED_BY_AD and only the ad status is fetched. With no
                    // ad and fetching disabled, updatedVideoStatus stays null and the tick ends at
                    // the null check below.
                    updatedVideoStatus = new VideoStatus(storedStatus);
                    updatedVideoStatus.mPlaybackStatus = PlaybackStatus.PAUSED_BY_AD;

                    updatedAdStatus = playerAdapter.getAdStatus();
                    if (updatedAdStatus != null) {
                        Logger.v(TAG, "[AD STATUS] " + updatedAdStatus);
                    }
                } else {
                    if (isFetchEnabled) {
                        updatedVideoStatus = fetchPlayerStatus();
                    }
                }

                if (updatedVideoStatus == null) {
                    Logger.w(TAG, "UPDATED video status is null");
                    return;
                }

                Logger.v(TAG, "[VIDEO STATUS - BEFORE] " + updatedVideoStatus);
                // The return value is not used; the stored status is read back instead, so a
                // rejected candidate leaves the previously accepted status to be sent again.
                updateStatus(updatedVideoStatus);
                storedStatus = getVideoStatus();
                if (storedStatus == null) {
                    Logger.v(TAG, "[VIDEO STATUS - AFTER] NULL");
                    return;
                }
                // The listener receives a new object, not the stored field itself.
                VideoStatus videoStatusUpdate = new VideoStatus(storedStatus);

                Logger.v(TAG, "[VIDEO STATUS - AFTER] " + videoStatusUpdate);
                // Do a final sanitization before sending the update out.
                // Do not send messages we know the client/receiver cannot process
                if (videoStatusUpdate.mPlaybackStatus == PlaybackStatus.UNKNOWN) {
                    Logger.d(TAG, "[VIDEO STATUS - VOID] Not sending video status unknown");
                    return;
                }

                // onStop is signalled, but isStopped is not set here.
                if (videoStatusUpdate.mPlaybackStatus == PlaybackStatus.ZOMBIED) {
                    if (listener != null) {
                        listener.onStop();
                    }
                    Logger.d(TAG, "[VIDEO STATUS - VOID] Not sending video status zombied");
                    return;
                }

                List<VideoTrackStatus> videoTrackStatuses = getTrackStatuses();

                if (listener != null) {
                    // updatedAdStatus is null whenever no ad is playing, so listeners get a null
                    // ad status in that case.
                    listener.onStatusUpdate(videoStatusUpdate, updatedAdStatus, videoTrackStatuses);
                }
            }
        });
    }

    @VisibleForTesting
    public List<VideoTrackStatus> getTrackStatuses() {
        List<VideoTrackInfo> activeTracks = playerAdapter.getActiveTracks();

        VideoTrackStatus textTrackStatus = null;
        VideoTrackStatus audioTrackStatus = null;

        List<VideoTrackInfo> availableVideoTracks = playerAdapter.getAvailableTracks();

        // Only a non-empty list replaces the tracks held by videoInfo; null or empty keeps the
        // last known list for the lookups below.
        if (availableVideoTracks != null && !availableVideoTracks.isEmpty()) {
            videoInfo.setTracks(availableVideoTracks);
        }


        // With no active-track list, one entry is built holding every known track and the
        // adapter's single active track; no audio entry is produced.
        if (activeTracks == null) {
            textTrackStatus = new VideoTrackStatus();
            textTrackStatus.setAvailableTracks(videoInfo.getTracks());
            textTrackStatus.setCurrentTrack(playerAdapter.getActiveTrackInfo());
        } else {
            Logger.v(TAG, "Active tracks = "+activeTracks);
            // A later active track of the same type overwrites an earlier one; types other than 1
            // and 2 are ignored.
            for (VideoTrackInfo track : activeTracks) {
                // Track type 1 is text, 2 is audio
                if (track.getType() == 1) {
                    textTrackStatus = new VideoTrackStatus();
                    textTrackStatus.setAvailableTracks(videoInfo.getTextTracks());
                    textTrackStatus.setCurrentTrack(track);
                } else if (track.getType() == 2) {
                    audioTrackStatus = new VideoTrackStatus();
                    audioTrackStatus.setAvailableTracks(videoInfo.getAudioTracks());
                    audioTrackStatus.setCurrentTrack(track);
                }
            }
            // In this branch a text entry is always present, while an audio entry exists only when
            // an audio track is active.
            if (textTrackStatus == null) {
                // Text track is not active, just send default text track options to receiver
                textTrackStatus = new VideoTrackStatus();
                textTrackStatus.setAvailableTracks(videoInfo.getTextTracks());
                textTrackStatus.setCurrentTrack(null);
            }
        }

        List<VideoTrackStatus> videoTrackStatuses = new ArrayList<>();
        if (textTrackStatus != null) videoTrackStatuses.add(textTrackStatus);
        if (audioTrackStatus != null) videoTrackStatuses.add(audioTrackStatus);
        return videoTrackStatuses;
    }

    @NonNull
    public VideoStatus updateStatus(@NonNull VideoStatus vs) {
        if (videoInfo == null) {
            Logger.w(TAG, "Setting video status when video info is null!");
            return vs;
        }

        // For apps that return only a LUID
        boolean canCheckIDs = (isNotEmpty(vs.mGUID) || isNotEmpty(vs.mLUID));

        // Compare the GUIDs or LUIDs of the video status and the video info
        // If GUID matches, or LUID matches in case of live videos, or
        // GUID / LUID are not passed
        boolean guidsMatch = idsMatch(videoInfo.getGUID(), vs.mGUID);
        boolean luidsMatch = idsMatch(videoInfo.getLUID(), vs.mLUID);
        // Example: info GUID "a", status GUID "b" and LUID "x" with no info LUID gives canCheckIDs
        // true and no match, so the stored status is left unchanged.
        if (canCheckIDs && (!guidsMatch && !luidsMatch)) {
            Logger.w(TAG, "Neither GUIDs nor LUIDs match");
            Logger.w(TAG, "VideoInfo = " + videoInfo);
            Logger.w(TAG, "VideoStatus = " + vs);

            return vs;
        }

        // A rejected candidate is returned as the same object, while an accepted one yields the
        // newly stored copy.
        if (!sanitizer.shouldAccept(vs, isAdPlaying, isLenient)) {
            Logger.w(TAG, "Dropped per sanitizer");
            return vs;
        }

        videoStatus = new VideoStatus(vs);

        // A status accepted on its LUID alone still ends up carrying the info's GUID.
        videoStatus.mGUID = videoInfo.getGUID(); // Set the correct global ID of the video

        return videoStatus;
    }

    @VisibleForTesting
    public VideoStatus fetchPlayerStatus() {
        // This checks only that videoInfo and the stored status are non-null, not the player's
        // actual state.
        if (!isVideoPlaying()) {
            return new VideoStatus();
        }

        VideoStatus vs = playerAdapter.getVideoStatus();
        if (vs == null) {
            // A null from the adapter propagates to run, which logs it and skips the tick.
            return null;
        }
        // Stamping the info's GUID lets the GUID comparison in updateStatus match for polled
        // statuses whenever that GUID is non-empty.
        vs.mGUID = videoInfo.getGUID();

        return vs;
    }

    public VideoStatus getVideoStatus() {
        return videoStatus;
    }

    public void setFetchEnabled(boolean fetchEnabled) {
        isFetchEnabled = fetchEnabled;
    }

    public void setLenient(boolean lenient) {
        isLenient = lenient;
    }

    public void setAdPlaying(boolean adPlaying) {
        isAdPlaying = adPlaying;
    }

    public boolean isVideoPlaying() {
        Logger.v(TAG, "isVideoPlaying = "
                + " mVideoInfo " + videoInfo.toShortInlineString()
                + " mVideoStatus " + videoStatus);

        if (videoInfo != null && videoStatus != null) {
            return true;
        } else {
            return false;
        }
    }

    public void stop() {
        // Only the flag is set; the task is not cancelled, so later ticks still reach run and
        // return on the UI thread.
        Logger.v(TAG, "" + this + ": clear task - isTaskStopped = true");
        this.isStopped = true;
    }


    /**
     * Checks if an ID (GUID or LUID) is neither null nor empty.
     *
     * @return true if the ID is not empty.
     */
    public final boolean isNotEmpty(String id) {
        return id != null && !id.equalsIgnoreCase("");
    }

    /**
     * Checks if two IDs (GUID or LUID) match with each other. Returns false if
     * one of the ID strings is null or empty.
     *
     * @return true if IDs match.
     */
    public final boolean idsMatch(String id1, String id2) {

        // Null or empty IDs never match, even against each other, and non-empty IDs must be equal
        // including case.
        if (id1 == null || id2 == null) {
            return false;
        } else if (id1.equalsIgnoreCase("")
                || id2.equalsIgnoreCase("")) {
            return false;
        } else if (id1.equals(id2)) {
            return true;
        } else {
            return false;
        }
    }


}
