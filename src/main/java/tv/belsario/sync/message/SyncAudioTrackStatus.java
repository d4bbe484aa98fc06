/*
 * Pairs the current audio track with the list of tracks on offer. Both are set after construction
 * and stay null until set. toString prints them as current=... available=[...], using each track's
 * colon form, as in available=[11:fr:French].
 */
package tv.belsario.sync.message;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The audio track playing now, and those a sender can choose.
 */
public class SyncAudioTrackStatus {
    private SyncAudioTrack currentAudioTrack;
    private List<SyncAudioTrack> availableTracks;

    public SyncAudioTrack getCurrentAudioTrack() {
        return currentAudioTrack;
    }

    public void setCurrentAudioTrack(SyncAudioTrack currentAudioTrack) {
        this.currentAudioTrack = currentAudioTrack;
    }

    /**
     * The list is kept as given, not copied, so later changes to it show in this status.
     */
    public void setAvailableTracks(List<SyncAudioTrack> availableTracks) {
        this.availableTracks = availableTracks;
    }

    @Override
    @NonNull
    public String toString() {
        return "current=" + currentAudioTrack + " available=" + availableTracks;
    }
}
