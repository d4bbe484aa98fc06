/*
 * Forwards play, pause, seek and stop to the transport controls of a media controller that the
 * constructor takes once from the given MediaSessionCompat. Each command first logs whether those
 * controls are present and is dropped without error when they are not. A null session therefore
 * gives an adapter whose four commands all do nothing. The default getVideoStatus only logs a
 * warning and returns null. Listener and track state come from BelsarioPlayerAdapter.
 */
package tv.belsario.screen.api.adapter;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.utils.Logger;

/**
 * This base class for {@link IPlayerAdapter} handles some of the transport
 * functionality of the adapter through the supplied {@link MediaSessionCompat}
 * instance.
 */
public abstract class MediaSessionCompatPlayerAdapter extends BelsarioPlayerAdapter {

	/**
	 * Tag for every log call in this class, built from the prefix and the simple class name.
	 */
	private static final String LOG_TAG = "VZBSDK_" + MediaSessionCompatPlayerAdapter.class.getSimpleName();

	private final MediaSessionCompat mediaSessionCompat;
    private MediaControllerCompat mediaControllerCompat = null;

	/**
	 * The controller is read only here, so the adapter keeps this one controller for its whole
	 * life. If a null session is passed despite the annotation, the controller stays null and only
	 * a warning is logged.
	 */
	public MediaSessionCompatPlayerAdapter(@NonNull MediaSessionCompat mediaSessionCompat) {
		this.mediaSessionCompat = mediaSessionCompat;

		if (this.mediaSessionCompat != null) {
			this.mediaControllerCompat = this.mediaSessionCompat.getController();
		} else {
			Logger.w(LOG_TAG, "MediaSessionCompat is null");
		}
	}

	/**
	 * A command is sent only when both the controller and its transport controls are non-null.
	 * Each command calls this check twice: once for its log message and once for the guard.
	 */
	private boolean isTransportControlsAvailable() {
		return (this.mediaControllerCompat != null) && (this.mediaControllerCompat.getTransportControls() != null);
	}
	
	public MediaSessionCompat getMediaSessionCompat() {
		return mediaSessionCompat;
	}

	// ========= Playback Controls =========

	@Override
	public void play() {
		Logger.v(LOG_TAG, "Play - transport controls available = " + isTransportControlsAvailable());
		if (isTransportControlsAvailable()) {
			mediaControllerCompat.getTransportControls().play();
		}
	}

	@Override
	public void pause() {
		Logger.v(LOG_TAG, "Pause - transport controls available = " + isTransportControlsAvailable());
		if (isTransportControlsAvailable()) {
			mediaControllerCompat.getTransportControls().pause();
		}
	}

	@Override
	public void seek(long startPositionInMilliSeconds) {
		Logger.v(LOG_TAG, "Seek to " + startPositionInMilliSeconds + " milliseconds - transport controls available = " + isTransportControlsAvailable());
		if (isTransportControlsAvailable()) {
			mediaControllerCompat.getTransportControls().seekTo(startPositionInMilliSeconds);
		}
	}

	@Override
	public void stop(int statusCode) {
		// statusCode only reaches the log, because the transport stop call takes no argument.
		Logger.v(LOG_TAG, "Stop with status code " + statusCode + " - transport controls available = " + isTransportControlsAvailable());
		if (isTransportControlsAvailable()) {
			mediaControllerCompat.getTransportControls().stop();
		}
	}

    @Override
    public VideoStatus getVideoStatus() {
        // Returns null, so callers must handle a missing status unless a subclass overrides this
        // method.
        Logger.w(LOG_TAG, "App should override this method and send the video status");
        return null;
    }

}
