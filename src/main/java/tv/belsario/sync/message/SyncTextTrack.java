/*
 * Holds a text track's id and language, none of which can change after construction. toString
 * prints them as id:language, for example 10:en.
 */
package tv.belsario.sync.message;

import androidx.annotation.NonNull;

public class SyncTextTrack {
    private final long trackId;
    private final String language;

    public SyncTextTrack(long trackId, String language) {
        this.trackId = trackId;
        this.language = language;
    }

    public long getTrackId() {
        return trackId;
    }

    @Override
    @NonNull
    public String toString() {
        return trackId + ":" + language;
    }
}
