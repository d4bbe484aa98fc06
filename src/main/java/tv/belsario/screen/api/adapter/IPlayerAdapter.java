package tv.belsario.screen.api.adapter;

import androidx.annotation.NonNull;

import java.util.List;

import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackInfo;

/**
 * This is the interface that receiver app is required to implement to
 * take on device based content.
 */
public interface IPlayerAdapter {

    // ========= Playback Controls =========

    void play();

    void pause();

    /**
     * Position is in milliseconds from the start of the content.
     */
    void seek(long startPositionInMilliSeconds);

    void skipNext();

    void skipPrev();

    /**
     * The status code is handed to the implementation; the transport-based base class only logs
     * it.
     */
    void stop(int statusCode);

    // ========= Playback Status =========

    VideoStatus getVideoStatus();

    void setVideoStatusListener(IVideoStatusListener listener);

    IVideoStatusListener getVideoStatusListener();

    boolean isVideoPlaying();

    // ========= Ad Status =========

    AdStatus getAdStatus();

    void setAdStatusListener(IAdStatusListener listener);

    IAdStatusListener getAdStatusListener();

    void setVolume(float vol);

    float getVolume();
    /**
     * Takes no argument, so it can only mute; this interface has no matching unmute call.
     */
    void setMute();

    void setVolumeStatusListener(IVolumeStatusListener volumeStatusListener);

    IVolumeStatusListener getVolumeStatusListener();

    // ======= Track support ======

    /**
     * @deprecated Use {@link #getActiveTracks()} instead
     */
    @Deprecated
    VideoTrackInfo getActiveTrackInfo();

    /**
     * @deprecated Use {@link #setActiveTracks(List)} instead
     */
    @Deprecated
    void setActiveTrackInfo(VideoTrackInfo activeTrackInfo);

    /**
     * Replaces the deprecated single-track accessors above; the base class sets both views from
     * one list.
     */
    List<VideoTrackInfo> getActiveTracks();

    void setActiveTracks(List<VideoTrackInfo> activeTracks);

    List<VideoTrackInfo> getAvailableTracks();

    /**
     * Called when a track is selected; the base class implementation does nothing.
     */
    void onSelectActiveTrackInfo(VideoTrackInfo activeTrackInfo);

    // ======= Custom Events ======

    void onEvent(@NonNull CustomEvent event);

}
