/*
 * A cmd/track message that chooses tracks of one type. Its id and type are fixed at construction,
 * while the track list is set afterwards and stays null until then. The test builds one from a
 * cast audio track and sees type 2 on the result.
 */
package tv.belsario.sync.message;

import java.util.List;

import tv.belsario.screen.api.messages.VideoTrackInfo;

/**
 * Chooses tracks of one type: 1 for text, 2 for audio.
 */
public class VideoTrackMessage extends SyncMessage {
    private final String id;
    private final int trackType;
    private List<VideoTrackInfo> tracks;

    public VideoTrackMessage(String id, int trackType) {
        super("cmd", "track");
        this.id = id;
        this.trackType = trackType;
    }

    public int getTrackType() {
        return trackType;
    }

    public List<VideoTrackInfo> getTracks() {
        return tracks;
    }

    /**
     * Stores the list as given, without copying it.
     */
    public void setTracks(List<VideoTrackInfo> tracks) {
        this.tracks = tracks;
    }

    @Override
    public String toString() {
        return super.toString() + " id=" + id + " trackType=" + trackType + " tracks=" + tracks;
    }
}
