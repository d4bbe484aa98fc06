/*
 * Bridges a sync receiver to an Android media session and the Cast receiver's media status, so
 * that both reflect the synced playback. Transport commands that reach the session callback (play,
 * pause, seek, stop) are turned into sync messages and handed to the owner's onReceive. Outgoing
 * video status messages passing through send become session playback state, metadata and active
 * track IDs, which are then broadcast through the Cast MediaManager. This class creates a session
 * of its own only while senders are active, unless the app injects one through a
 * MediaSessionCompatPlayerAdapter. In that case appOwnsSession stops this class from installing
 * callbacks, activating or releasing it. The fields mediaSession, appOwnsSession, sessionCallback
 * and sendersActive are shared by connect, setPlayerAdapter, resetPlayerAdapter and send, and
 * their order of calls decides whether a session exists.
 */
package proxy.mediasession;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.media.MediaManager;

import app.convert.PauseMessageFactory;
import app.convert.PlayMessageFactory;
import app.convert.SeekMessageFactory;
import app.convert.StopMessageFactory;

import mediainfo.MediaInfoBuilder;

import connection.ConnectionListener;

import sync.base.BaseSyncReceiver;
import sync.decorator.SyncReceiverDecorator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.BelsarioStatusCodes;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.adapter.MediaSessionCompatPlayerAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncAudioTrackStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * The TAG below is longer than the 23 characters lint allows for a log tag; this annotation
 * suppresses that warning.
 */
@SuppressLint("LongLogTag")
public class ProxyMediaSessionExtension extends SyncReceiverDecorator {
    /**
     * Turns commands from the session into sync messages for the enclosing receiver. Each handler
     * that builds a message first checks that the owner has video info, because the factories
     * build their messages from it; without video info the command is silently dropped. Rewind and
     * fast-forward send no message themselves and go through seekTo instead.
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * Step size in milliseconds, so one rewind moves back ten seconds.
         */
        public static final int REWIND_STEP_MS = 10000;
        public static final int FAST_FORWARD_STEP_MS = 10000;
        /**
         * The enclosing instance, read on every command, so the handlers always see its current
         * video info rather than a snapshot.
         */
        public final ProxyMediaSessionExtension owner;
        /**
         * The session whose controller supplies the current position, state and metadata that
         * rewind and fast-forward step from.
         */
        public final MediaSessionCompat mediaSession;

        public MediaSessionCallback(MediaSessionCompat mediaSession) {
            super();
            this.owner = ProxyMediaSessionExtension.this;
            this.mediaSession = mediaSession;
        }

        @Override
        public void onPlay() {
            super.onPlay();
            Logger.v(TAG, "BelsarioMediaSessionCallback onPlay");

            if(this.owner.getVideoInfo() != null) {
                PlayMessageFactory playMessageFactory = new PlayMessageFactory();
                PlayMessage playMessage = playMessageFactory.createPlayMessage(owner.getVideoInfo());
                // Hands the play command to the owner's onReceive, so a remote play is processed
                // by the receiver chain like any other received play message.
                this.owner.onReceive(playMessage);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            Logger.v(TAG, "BelsarioMediaSessionCallback onPause");

            if(this.owner.getVideoInfo() != null) {
                PauseMessageFactory pauseMessageFactory = new PauseMessageFactory();
                PauseMessage pauseMessage = pauseMessageFactory.createPauseMessage(owner.getVideoInfo());
                // Same path as onPlay, with a pause message built from the current video info.
                this.owner.onReceive(pauseMessage);
            }
        }

        @Override
        public void onRewind() {
            // Seek back by a fixed step, but not before the first second
            MediaControllerCompat.TransportControls transportControls = this.mediaSession.getController()
                    .getTransportControls();
            // The position is the one last published to the session, either by updatePlaybackState
            // or by a previous rewind or fast-forward.
            long currentPosition = (this.mediaSession.getController().getPlaybackState().getPosition());
            // Example: at 25000 ms the target is 15000 ms; at 4000 ms, max(-6000, 1000) yields
            // 1000 ms, so a rewind never lands before the first second.
            long seekPosition = Math.max(currentPosition - REWIND_STEP_MS, 1000);

            // Integer division by 1000, so the log shows whole seconds only.
            Logger.v(TAG, "BelsarioMediaSessionCallback onRewind adjusted seek position " + seekPosition / 1000);

            // Publish the adjusted position before seeking
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setState(this.mediaSession.getController().getPlaybackState().getState(),
                                seekPosition, 1.0F)
                    .setActions(this.owner.getSupportedActions());
            // The published state carries the target position, speed 1.0 and this class's action
            // mask, but keeps the current state code unchanged.
            mediaSession.setPlaybackState(stateBuilder.build());

            // Seeking through the session's own controller is dispatched to this session's
            // callback, whose onSeekTo builds the actual SeekMessage.
            transportControls.seekTo(seekPosition);
        }

        @Override
        public void onFastForward() {
            // Seek forward by a fixed step, staying two seconds before the end
            MediaControllerCompat.TransportControls transportControls = this.mediaSession.getController().getTransportControls();
            long currentPosition = (this.mediaSession.getController().getPlaybackState().getPosition());
            long duration = this.mediaSession.getController().getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            // Stays two seconds short of the end, e.g. at 95000 ms with a 100000 ms duration:
            // min(105000, 98000) = 98000. The duration is read from the session metadata, which
            // only updateMediaSession fills with METADATA_KEY_DURATION; while it reads zero, the
            // step is not capped.
            long seekPosition = duration > 0 ? Math.min(currentPosition + FAST_FORWARD_STEP_MS,  duration - 2000)
                    : currentPosition + FAST_FORWARD_STEP_MS;

            // Logs whole seconds for the position but raw milliseconds for the duration.
            Logger.v(TAG, "BelsarioMediaSessionCallback onFastForward adjusted seek position " + seekPosition / 1000 + " duration " + duration);

            // Publish the adjusted position before seeking
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setState(this.mediaSession.getController().getPlaybackState().getState(),
                            seekPosition, 1.0F)
                    .setActions(this.owner.getSupportedActions());
            mediaSession.setPlaybackState(stateBuilder.build());

            transportControls.seekTo(seekPosition);
        }

        @Override
        public void onSeekTo(long seekPosition) {
            super.onSeekTo(seekPosition);
            Logger.v(TAG, "BelsarioMediaSessionCallback onSeekTo " + seekPosition / 1000);

            if(this.owner.getVideoInfo() != null) {
                SeekMessageFactory seekMessageFactory = new SeekMessageFactory();
                // The position is passed in milliseconds, as received from the controller.
                SeekMessage seekMessage = seekMessageFactory.createSeekMessage(owner.getVideoInfo(),
                                                                seekPosition);
                this.owner.onReceive(seekMessage);
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            // Only logs and sends nothing; getSupportedActions does not advertise skip actions
            // either.
            Log.d(TAG, "BelsarioMediaSessionCallback onSkipToNext");

        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            Log.d(TAG, "BelsarioMediaSessionCallback onSkipToPrevious");
        }

        @Override
        public void onStop() {
            super.onStop();
            if(this.owner.getVideoInfo() != null) {
                StopMessageFactory stopMessageFactory = new StopMessageFactory();
                // The stop reason is sent as the debug string of the media-session stop code, so
                // this stop can be told apart from other stops.
                StopMessage stopMessage = stopMessageFactory.createStopMessage(owner.getVideoInfo(),
                        BelsarioStatusCodes.debugString(BelsarioStatusCodes.STOPPED_BY_MEDIA_SESSION));
                this.owner.onReceive(stopMessage);
            }
            // Logged after the message is sent, and logged even when no video info was set.
            Log.d(TAG, "BelsarioMediaSessionCallback onStop");
        }
    }
    /**
     * Also used as the tag of the media session that activateMediaSession creates.
     */
    public static final String TAG = "VZBSDK_ProxyMediaSessionExtension";
    /**
     * The current session, either created here or taken from the app's adapter; null when no
     * session exists, for example before activation or after reset or senders going inactive.
     */
    public MediaSessionCompat mediaSession;
    /*  Set to true when the media session is injected into the
        PlayerAdapter by the app, so that we don't override it by our session */
    public boolean appOwnsSession;
    /**
     * Created together with an own session in activateMediaSession and bound to that session; it
     * is installed only when this class owns the session.
     */
    public MediaSessionCallback sessionCallback;
    /**
     * Written only by the wrapped connection listener; while false, activateMediaSession returns
     * before creating or touching any session.
     */
    public boolean sendersActive;

    /**
     * Constructor
     *
     * @param context the context used to create the media session
     */
    public ProxyMediaSessionExtension(@NonNull Context context, @NonNull BaseSyncReceiver decoratedReceiver) {
        super(context, decoratedReceiver);
    }

    /**
     * Connect to a sync channel, wrapping the listener to track whether senders are active.
     */
    @Override
    public void connect(final SyncChannelConfig channelConfig, final String alias, boolean reconnect,
            final ConnectionListener listener) {
        // Wraps the caller's listener. Only the senders-active and senders-inactive callbacks add
        // behaviour; every other callback is passed straight through.
        super.connect(channelConfig, alias, reconnect, new ConnectionListener() {
            @Override
            public void onSendersActive() {
                // Set before activating, because activateMediaSession returns early while this
                // flag is false.
                sendersActive = true;
                if (getVideoInfo() != null) {
                    Logger.i(TAG, "Creating and activating the media session");
                    // Covers a video that was set while no sender was connected, so its session is
                    // only created now.
                    activateMediaSession(getVideoInfo());
                }
                // Delegate the callback
                listener.onSendersActive();
            }

            @Override
            public void onSendersInactive() {
                sendersActive = false;
                // An app-owned session is left untouched; only a session created here is torn
                // down.
                if (!appOwnsSession && mediaSession != null) {
                    Logger.i(TAG, "Deactivating the media session");
                    // The callback is detached before deactivation and release, so no transport
                    // command reaches the callback during teardown.
                    mediaSession.setCallback(null);
                    mediaSession.setActive(false);
                    mediaSession.release();
                    // Clearing the reference makes the next activateMediaSession create a fresh
                    // session.
                    mediaSession = null;
                }
                // Delegate the callback
                listener.onSendersInactive();
            }

            @Override
            public void onMessageReceived(JSONObject message) {
                // Delegate the callback
                listener.onMessageReceived(message);
            }

            @Override
            public void onEventReceived(JSONObject event) {
                // Delegate the callback
                listener.onEventReceived(event);
            }

            @Override
            public void onConnectionSuccess() {
                // Delegate the callback
                listener.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                // Delegate the callback
                listener.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                // Delegate the callback
                listener.onDisconnection(error);
            }
        });
    }

    @Override
    public void send(SyncMessage message, ICommandCallback callback) {
        // Only video status messages with a non-empty status update the session. This also means
        // toPlaybackStateCode is never reached from here with a null or empty status.
        if(message instanceof VideoStatusMessage && !TextUtils.isEmpty(((VideoStatusMessage)message).getVideoStatus())) {
            // Broadcast the videoStatus to the cast senders
            updateMediaSession((VideoStatusMessage)message);
        }

        // Send the message via the decorated receiver
        super.send(message, callback);
    }

    @Override
    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter playerAdapter) {
        super.setPlayerAdapter(videoInfo, playerAdapter);
        // The app brings its own MediaSessionCompat, so the app is expected to drive that
        // session's state and callback.
        if(playerAdapter instanceof MediaSessionCompatPlayerAdapter) {
            // The app is using MediaSessionCompat, so we assume that the app will provide the correct media sessions state and callback
            // A session this class still owns is released before the app's takes its place.
            if (mediaSession != null && !appOwnsSession) {
                // Released without clearing its callback first, because the reference is
                // overwritten right after.
                mediaSession.setActive(false);
                mediaSession.release();
            }
            appOwnsSession = true;
            mediaSession = ((MediaSessionCompatPlayerAdapter)playerAdapter).getMediaSessionCompat();
        }

        // Runs for every adapter. With an app session it only sets the token, media info, metadata
        // and state. Otherwise it creates a session, but only if senders are active.
        activateMediaSession(videoInfo);
    }

    @Override
    public void resetPlayerAdapter(boolean shouldClearVideoInfo) {
        Logger.d(TAG, String.format("RESET_PLAYER_ADAPTER called - shouldClearVideo %s", shouldClearVideoInfo));

        // With no session there is nothing to tear down, but the decorated receiver is still reset.
        if(mediaSession == null) {
            Logger.i(TAG, "resetVideoInfo called when media session is null");
            // The decorated receiver is still reset even when there is no session to tear down.
            super.resetPlayerAdapter(shouldClearVideoInfo);
            return;
        }

        // A session created here is fully released. An app session is only forgotten, because its
        // lifecycle belongs to the app.
        if(!appOwnsSession) {
            Logger.v(TAG, "Deactivating and releasing the media session");
            sessionCallback = null;
            mediaSession.setCallback(null);
            mediaSession.setActive(false);
            mediaSession.release();
        }

        // The reference is dropped in both cases, so a later activation creates a new own session
        // unless setPlayerAdapter injects the app's session again.
        mediaSession = null;
        // Clears the Cast token so that the media manager no longer refers to the session just
        // dropped.
        CastReceiverContext.getInstance().getMediaManager().setSessionCompatToken(null);

        // The decorated receiver is reset only after the session teardown.
        super.resetPlayerAdapter(shouldClearVideoInfo);
    }

    @VisibleForTesting
    public void activateMediaSession(VideoInfo videoInfo) {

        // Without a Cast receiver context there is no media manager to attach a session to, so
        // nothing is created.
        if(CastReceiverContext.getInstance() == null) {
            Logger.v(TAG, "CastReceiverContext is not initialized");
            return;
        }

        // We should not send the broadcast status to senders if not connected.
        if(!sendersActive) {
            Logger.v(TAG, "Senders not active, ignore broadcasting message");
            return;
        }

        // Creating the session here marks it as owned by this class. That ownership lets
        // resetPlayerAdapter and onSendersInactive release it later.
        if (mediaSession == null) {
            Logger.v(TAG, "Creating MediaSession for video " + videoInfo.getTitle());
            mediaSession = new MediaSessionCompat(context, TAG);
            sessionCallback = new MediaSessionCallback(mediaSession);
            appOwnsSession = false;
        } else {
            // An existing session is reused as is, whether the app injected it or an earlier
            // activation here created it.
            Logger.v(TAG, "App set MediaSession for video " + videoInfo.getTitle());
        }

        MediaManager mediaManager = CastReceiverContext.getInstance().getMediaManager();
        // Gives the Cast media manager the token of the session it should reflect to senders.
        mediaManager.setSessionCompatToken(mediaSession.getSessionToken());

        // Set the MediaInfo
        if (mediaManager.getMediaStatusModifier().getMediaInfoModifier() != null) {
            MediaInfo mediaInfo = (new MediaInfoBuilder()).toMediaInfo(videoInfo);
            Logger.v(TAG, "Setting MediaInfo " + mediaInfo);
            mediaManager.getMediaStatusModifier().getMediaInfoModifier().setDataFromMediaInfo(mediaInfo);
        }

        if (videoInfo != null) {
            MediaMetadataCompat metadataCompat = (new MediaMetadataCompat.Builder())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, videoInfo.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, videoInfo.getSubtitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, videoInfo.getImageURL())
                    .build();
            // Unlike updateMediaSession, no duration is set here, so onFastForward sees a duration
            // of zero until the first status arrives.
            mediaSession.setMetadata(metadataCompat);
        }

        // Starts in buffering at position 0 until the first video status passes through send.
        updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING, 0L);
        // The callback and the active flag are set only on an own session; an app session keeps
        // its own callback.
        if(!appOwnsSession) {
            Logger.v(TAG, "Activating the media session and broadcasting the status");
            mediaSession.setCallback(sessionCallback);
            mediaSession.setActive(true);
        }

        // Pushes the new token, media info and state to the connected senders.
        mediaManager.broadcastMediaStatus();
    }

    @VisibleForTesting
    public void updateMediaSession(VideoStatusMessage videoStatusMessage) {
        // Either missing piece makes the whole update a no-op.
        if (CastReceiverContext.getInstance() == null || CastReceiverContext.getInstance().getMediaManager() == null) {
            return;
        }

        if (mediaSession == null) {
            // A status that arrives before activation, for example while senders are inactive, is
            // dropped here rather than queued.
            Logger.i(TAG, "Trying to update MediaSession when it is not created yet");
            return;
        }

        int playbackState = toPlaybackStateCode(videoStatusMessage);

        // The position is taken from the status message, so controllers and rewind or fast-forward
        // step from the player's reported position.
        updatePlaybackState(playbackState, videoStatusMessage.getVideoPosition());

        MediaMetadataCompat metadataCompat = (new MediaMetadataCompat.Builder())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, videoStatusMessage.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, videoStatusMessage.getSubTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, videoStatusMessage.getImageURL())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, videoStatusMessage.getVideoDuration())
                .build();
        mediaSession.setMetadata(metadataCompat);

        // update active track Ids on the media status
        long[] ids = getActiveTrackIds(videoStatusMessage);
        // An empty array leaves the active tracks already held by the media status unchanged.
        if (ids.length > 0) {
            Logger.v(TAG, "Updating active tracks " + Arrays.toString(ids));
            CastReceiverContext.getInstance().getMediaManager().
                    getMediaStatusModifier().
                    getMediaTracksModifier().
                    setActiveTrackIds(ids);
        }

        Logger.v(TAG, "Broadcasting videoStatus " + videoStatusMessage.getVideoStatus());
        CastReceiverContext.getInstance().getMediaManager().broadcastMediaStatus();
    }

    /**
     * A bit mask of six actions; skip to next or previous is not part of it.
     */
    public long getSupportedActions() {
        return PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SEEK_TO
                | PlaybackStateCompat.ACTION_FAST_FORWARD
                | PlaybackStateCompat.ACTION_REWIND;
    }

    /**
     * Returns at most two IDs, the text track first and then the audio track. Example: caption
     * track 3 and audio track 7 give [3, 7]; no current tracks give an empty array.
     */
    public final long[] getActiveTrackIds(VideoStatusMessage videoStatusMessage) {
        long[] activeTrackIds;
        List<Long> activeIds = new ArrayList<>();

        SyncTextTrackStatus textTrackStatus = videoStatusMessage.getClosedCaptions();
        if(textTrackStatus != null && textTrackStatus.getCurrentTextTrack() != null) {
            activeIds.add(textTrackStatus.getCurrentTextTrack().getTrackId());
        }
        SyncAudioTrackStatus audioTrackStatus = videoStatusMessage.getAudioTracks();
        if(audioTrackStatus != null && audioTrackStatus.getCurrentAudioTrack() != null) {
            activeIds.add(audioTrackStatus.getCurrentAudioTrack().getTrackId());
        }

        // Unboxes the list into the primitive array that setActiveTrackIds takes.
        activeTrackIds  = new long[activeIds.size()];
        for(int idx=0; idx < activeIds.size(); idx++) {
            activeTrackIds[idx] = activeIds.get(idx);
        }
        return activeTrackIds;
    }

    public final int toPlaybackStateCode(VideoStatusMessage videoStatusMessage) {
        int playbackState;
        String videoStatusCode = videoStatusMessage.getVideoStatus();
        // A switch on a String throws NullPointerException on null; send never passes a null or
        // empty status here.
        switch(videoStatusCode) {
            case "LOADING":
            case "BUFFERING":
                playbackState = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case "FAILED":
                playbackState = PlaybackStateCompat.STATE_ERROR;
                break;
            case "PAUSED_BY_USER":
            case "PAUSED_BY_AD":
                playbackState = PlaybackStateCompat.STATE_PAUSED;
                break;
            case "ZOMBIED":
            case "FINISHED":
            case "INTERRUPTED":
                playbackState = PlaybackStateCompat.STATE_STOPPED;
                break;
            // Every status not listed, including unknown ones, is reported as playing.
            default:
                playbackState = PlaybackStateCompat.STATE_PLAYING;
        }
        return playbackState;
    }

    public final void updatePlaybackState(int playbackState, long position) {
        // For an app session, the app's actions, speed, queue item, buffered position, custom
        // actions and extras are kept. Only the state and position are replaced, and the update
        // time is set to now.
        if(appOwnsSession) {
            // Read the app session's current playback state through the framework object
            // and rebuild it with the new state and position

            PlaybackStateCompat.Builder playbackStateCompatBuilder = new PlaybackStateCompat.Builder();
            // The framework session comes back as a plain Object, so its type is checked before it
            // is cast.
            Object mediaSessionObject = mediaSession.getMediaSession();
            if(mediaSessionObject instanceof android.media.session.MediaSession) {
                android.media.session.MediaSession mediaPlayerSession = (android.media.session.MediaSession)mediaSessionObject;
                android.media.session.MediaController mediaController = mediaPlayerSession.getController();
                if (mediaController != null) {
                    android.media.session.PlaybackState frameworkPlaybackState = mediaController.getPlaybackState();
                    if (frameworkPlaybackState != null) {
                        PlaybackStateCompat playbackStateCompat = PlaybackStateCompat.fromPlaybackState(frameworkPlaybackState);
                        if (playbackStateCompat != null) {
                            playbackStateCompatBuilder.setActions(playbackStateCompat.getActions());
                            // Using elapsedRealtime as the update time lets controllers
                            // extrapolate the position from this moment at the app's playback
                            // speed.
                            playbackStateCompatBuilder.setState(playbackState, position, playbackStateCompat.getPlaybackSpeed(), SystemClock.elapsedRealtime());

                            playbackStateCompatBuilder.setActiveQueueItemId(playbackStateCompat.getActiveQueueItemId());
                            playbackStateCompatBuilder.setBufferedPosition(playbackStateCompat.getBufferedPosition());
                            List<PlaybackStateCompat.CustomAction> customActions = playbackStateCompat.getCustomActions();
                            if (customActions != null && !customActions.isEmpty()) {
                                for (PlaybackStateCompat.CustomAction customAction : customActions) {
                                    playbackStateCompatBuilder.addCustomAction(customAction);
                                }
                            }
                            Bundle extras = playbackStateCompat.getExtras();
                            if (extras != null) {
                                playbackStateCompatBuilder.setExtras(extras);
                            }
                            // Error fields are copied from the app's existing state only when the
                            // new state is an error.
                            if (playbackState == PlaybackStateCompat.STATE_ERROR) {
                                playbackStateCompatBuilder.setErrorMessage(playbackStateCompat.getErrorCode(), playbackStateCompat.getErrorMessage());
                            }
                            mediaSession.setPlaybackState(playbackStateCompatBuilder.build());
                        } else {
                            // At each missing link in the chain, a warning is logged and the app
                            // session's state is left as it was.
                            Logger.w(TAG, "PlaybackStateCompat created out of PlaybackState is null");
                        }
                    } else {
                        Logger.w(TAG, "PlaybackState from MediaController is null");
                    }
                } else {
                    Logger.w(TAG, "MediaController from MediaSession is null");
                }
            } else {
                Logger.w(TAG, "Framework MediaSession object from MediaSessionCompat is not valid - mediaSessionObject = " + mediaSessionObject);
            }
        } else {
            // Build the playback state for our own session from the given values and the supported actions
            PlaybackStateCompat.Builder playbackStateCompatBuilder = (new PlaybackStateCompat.Builder())
                    .setState(playbackState, position, 1.0F)
                    .setActions(getSupportedActions());
            // An own session gets speed 1.0 and this class's fixed action mask, in the same way as
            // the rewind and fast-forward handlers.
            mediaSession.setPlaybackState(playbackStateCompatBuilder.build());
        }

    }
}
