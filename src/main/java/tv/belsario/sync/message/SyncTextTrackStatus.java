/*
 * Pairs the text track shown now with the tracks on offer. Both are set after construction and
 * stay null until set. toString gives current=10:en available=[...], and a missing value prints as
 * null.
 */
package tv.belsario.sync.message;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The text track shown now, and those a sender can choose.
 */
public class SyncTextTrackStatus {
    private SyncTextTrack currentTextTrack;
    private List<SyncTextTrack> availableTracks;

    public SyncTextTrack getCurrentTextTrack() {
        return currentTextTrack;
    }

    public void setCurrentTextTrack(SyncTextTrack currentTextTrack) {
        this.currentTextTrack = currentTextTrack;
    }

    /**
     * Keeps the caller's list itself, without copying it.
     */
    public void setAvailableTracks(List<SyncTextTrack> availableTracks) {
        this.availableTracks = availableTracks;
    }

    @Override
    @NonNull
    public String toString() {
        return "current=" + currentTextTrack + " available=" + availableTracks;
    }
}
