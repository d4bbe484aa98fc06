package tv.belsario.screen.api.messages;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The track of one type that plays now, and the tracks of that type that could.
 */
public class VideoTrackStatus {
    private VideoTrackInfo currentTrack;
    private List<VideoTrackInfo> availableTracks;

    public VideoTrackInfo getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrack(VideoTrackInfo currentTrack) {
        this.currentTrack = currentTrack;
    }

    public void setAvailableTracks(List<VideoTrackInfo> availableTracks) {
        this.availableTracks = availableTracks;
    }

    @Override
    @NonNull
    public String toString() {
        return "current=" + currentTrack + " available=" + availableTracks;
    }
}
