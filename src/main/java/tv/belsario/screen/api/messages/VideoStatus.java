/*
 * Holds a player's status in public mutable fields, read by getPosition and getDuration and
 * printed by toString. The copy constructor copies every field; as they are Strings, an enum and
 * longs, the copy shares nothing that can change.
 */
package tv.belsario.screen.api.messages;

import androidx.annotation.NonNull;

/**
 * The status of a video as the player reports it. Positions and durations are in milliseconds.
 */
public class VideoStatus {
    public String mGUID;
    public String mLUID;
    /**
     * UNKNOWN until a state is set.
     */
    public PlaybackStatus mPlaybackStatus = PlaybackStatus.UNKNOWN;
    public long mPosition;
    public long mDuration;

    public VideoStatus() {
    }

    public VideoStatus(String guid) {
        mGUID = guid;
    }

    public VideoStatus(VideoStatus other) {
        mGUID = other.mGUID;
        mLUID = other.mLUID;
        mPlaybackStatus = other.mPlaybackStatus;
        mPosition = other.mPosition;
        mDuration = other.mDuration;
    }

    public long getPosition() {
        return mPosition;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    @NonNull
    public String toString() {
        // For example "guid=movie-1 luid=null status=PLAYING position=60000 duration=600000".
        return String.format("guid=%s luid=%s status=%s position=%d duration=%d",
                mGUID, mLUID, mPlaybackStatus, mPosition, mDuration);
    }
}
