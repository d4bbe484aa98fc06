/*
 * Holds one audio track's id, language and name, none of which can change after construction.
 * toString joins them with colons, so track 11 in fr named French prints as 11:fr:French.
 */
package tv.belsario.sync.message;

import androidx.annotation.NonNull;

public class SyncAudioTrack {
    private final long trackId;
    private final String language;
    private final String name;

    public SyncAudioTrack(long trackId, String language, String name) {
        this.trackId = trackId;
        this.language = language;
        this.name = name;
    }

    public long getTrackId() {
        return trackId;
    }

    @Override
    @NonNull
    public String toString() {
        return trackId + ":" + language + ":" + name;
    }
}
