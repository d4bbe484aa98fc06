/*
 * Translates playback messages from the chain into calls on an IPlayerAdapter. Play, pause, seek
 * and stop map one to one, and a VideoTrackMessage updates the adapter's active track list.
 * onReceive dispatches by exact message class after the base handling, and routes track messages
 * by track type: 1 goes to onActiveTracks, 2 goes to onAudioTracks, and other types are ignored.
 * The adapter is set by setPlayerAdapter and cleared by resetPlayerAdapter, and while it is null
 * each handler only logs.
 */
package sync.ext;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.message.PauseMessageInfo;
import app.message.PlayMessageInfo;
import app.message.SeekMessageInfo;
import app.message.StopMessageInfo;
import app.message.VideoTrackMessageInfo;
import app.message.VideoTrackMessageWrapper;

import app.track.TracksUtil;

import java.util.List;

import sync.base.BaseSyncReceiver;
import sync.decorator.SyncReceiverDecorator;

import tv.belsario.screen.api.BelsarioStatusCodes;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoTrackMessage;
import tv.belsario.utils.Logger;

public class PlayerAdapterReceiver extends SyncReceiverDecorator {

    @VisibleForTesting
    public IPlayerAdapter playerAdapter;

    public PlayerAdapterReceiver(@NonNull Context context, @NonNull BaseSyncReceiver wrapped) {
        super(context, wrapped);
    }

    @Override
    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter playerAdapter) {

        Logger.d(logTag, String.format("SET_PLAYER_ADAPTER called with adapter = %s", playerAdapter));

        this.playerAdapter = playerAdapter;
        // Forwarding lets the base receiver store videoInfo, which getVideoInfo then returns
        // through the chain.
        super.setPlayerAdapter(videoInfo, playerAdapter);
    }

    @Override
    public void resetPlayerAdapter(boolean shouldClearVideo) {

        Logger.d(logTag, String.format("RESET_PLAYER_ADAPTER called with shouldClearVideo %s", shouldClearVideo));

        // The adapter is cleared before forwarding, so messages that arrive afterwards no longer
        // reach the old player, whatever shouldClearVideo says.
        this.playerAdapter = null;
        super.resetPlayerAdapter(shouldClearVideo);
    }


    @Override
    public void onReceive(SyncMessage syncMessage) {
        // The dispatch below does not depend on acceptMessage, which only governs what super
        // emits.
        super.onReceive(syncMessage);
        if (syncMessage.getClass().equals(PlayMessage.class)) {
            onPlay((PlayMessage) syncMessage);
        } else if (syncMessage.getClass().equals(PauseMessage.class)) {
            onPause((PauseMessage) syncMessage);
        } else if (syncMessage.getClass().equals(SeekMessage.class)) {
            onSeek((SeekMessage) syncMessage);
        } else if (syncMessage.getClass().equals(StopMessage.class)) {
            onStop((StopMessage) syncMessage);
        } else if (syncMessage.getClass().equals(VideoTrackMessage.class)) {

            VideoTrackMessage trackMessage = (VideoTrackMessage) syncMessage;
            // Only track types 1 and 2 are handled; any other type is dropped without a log line.
            if (trackMessage.getTrackType() == 1) {
                onActiveTracks(trackMessage);
            } else if (trackMessage.getTrackType() == 2) {
                onAudioTracks(trackMessage);
            }
        }
    }

    public final void onPlay(@NonNull final PlayMessage playMessage) {

        if (playerAdapter != null) {
            playerAdapter.play();
        }

        Logger.d(logTag, String.format("PLAY called %s", new PlayMessageInfo(playMessage)));
    }

    public final void onPause(@NonNull final PauseMessage pauseMessage) {

        if (playerAdapter != null) {
            playerAdapter.pause();
        }

        Logger.d(logTag, String.format("PAUSE called %s", new PauseMessageInfo(pauseMessage)));
    }

    public final void onSeek(@NonNull final SeekMessage seekMessage) {

        if (playerAdapter != null) {
            playerAdapter.seek(seekMessage.getSeekTime());
        }

        Logger.d(logTag, "SEEK called " + new SeekMessageInfo(seekMessage) + " with position " + seekMessage.getSeekTime());
    }

    public final void onStop(@NonNull final StopMessage stopMessage) {
        String reason = stopMessage.getParam();
        // The stop reason string is mapped to a numeric code by BelsarioStatusCodes before it
        // reaches the adapter.
        int stopCode = BelsarioStatusCodes.fromString(reason);

        if (playerAdapter != null) {
            playerAdapter.stop(stopCode);
        }

        Logger.d(logTag,
                String.format("STOP called %s with reason %s",
                        new StopMessageInfo(stopMessage), reason)
        );
    }

    public final void onActiveTracks(@NonNull final VideoTrackMessage videoTrackMessage) {
        VideoTrackMessageInfo videoTrackMessageInfo = new VideoTrackMessageInfo(videoTrackMessage);
        List<VideoTrackInfo> trackInfoList = videoTrackMessageInfo.getTracks();

        if (playerAdapter != null) {
            List<VideoTrackInfo> existingTrackList = playerAdapter.getActiveTracks();

            // Only the first incoming track is used, and a null or empty list clears the track
            // instead of setting one.
            if (trackInfoList != null && trackInfoList.size() > 0) {
                List<VideoTrackInfo> updatedTrackList;

                // With no existing list, the single-track setter is used; otherwise the whole list
                // is rebuilt.
                if (existingTrackList == null) {
                    playerAdapter.setActiveTrackInfo(trackInfoList.get(0));
                } else {
                    // The copy leaves out the type (1) that routed the message here, and the new
                    // track is appended to it.
                    updatedTrackList = TracksUtil.Companion.excludeType(existingTrackList, 1);
                    // For example, an existing list [A type 1, B type 2] and incoming [C, D] give
                    // [B, C], and D is ignored.
                    updatedTrackList.add(trackInfoList.get(0));
                    playerAdapter.setActiveTracks(updatedTrackList);
                }
                // Selection is reported after the list is updated, using the same first track.
                playerAdapter.onSelectActiveTrackInfo(trackInfoList.get(0));
            } else {
                // An empty message either removes the type 1 tracks or sets a null single track,
                // and then reports a null selection.
                if (existingTrackList == null) {
                    playerAdapter.setActiveTrackInfo(null);
                } else {
                    playerAdapter.setActiveTracks(TracksUtil.Companion.excludeType(existingTrackList, 1));
                }
                playerAdapter.onSelectActiveTrackInfo(null);
            }
        }

        Logger.d(logTag,
                "SET ACTIVE TRACKS called " + videoTrackMessageInfo + " tracks " + trackInfoList
        );
    }

    public final void onAudioTracks(@NonNull VideoTrackMessage videoTrackMessage) {
        VideoTrackMessageWrapper trackMessageWrapper = new VideoTrackMessageWrapper(videoTrackMessage);
        List<VideoTrackInfo> existingTrackList;
        List<VideoTrackInfo> trackList = trackMessageWrapper.getTracks();

        // Unlike onActiveTracks, an empty incoming list or a null existing list changes nothing
        // and selects nothing; only the log below runs.
        if (playerAdapter != null && trackList != null && trackList.size() > 0) {
            existingTrackList = playerAdapter.getActiveTracks();

            if (existingTrackList != null) {
                // The copy leaves out type 2, the value that routed the message here, and the
                // first incoming track is appended.
                List<VideoTrackInfo> updatedTrackList = TracksUtil.Companion.excludeType(existingTrackList, 2);
                updatedTrackList.add(trackList.get(0));
                playerAdapter.setActiveTracks(updatedTrackList);
                // Selection is reported after the updated list is set, using the same first audio
                // track.
                playerAdapter.onSelectActiveTrackInfo(trackList.get(0));
            }
        }

        Logger.d(logTag,
                "SET ACTIVE TRACKS called for audio " + trackMessageWrapper + " tracks " + trackList
        );
    }
}
