package tv.belsario.screen.api.messages;

import androidx.annotation.NonNull;

/**
 * The status of an ad: the ad's GUID, its playback state, position and duration, and the quartile
 * it has reached.
 */
public class AdStatus extends VideoStatus {
    public int mQuartile;

    @Override
    @NonNull
    public String toString() {
        return super.toString() + " quartile=" + mQuartile;
    }
}
