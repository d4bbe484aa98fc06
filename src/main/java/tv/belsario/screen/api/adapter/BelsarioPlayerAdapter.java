/*
 * Keeps the video, ad and volume listeners and the active track selection for a player adapter, so
 * subclasses only have to add play, pause, seek, stop and getVideoStatus. Each listener setter
 * holds one reference and replaces any earlier one. The other methods do nothing or return a
 * neutral default (false, 0 or null) until a subclass overrides them. setActiveTracks keeps the
 * single-track field in step with the track list, which is what the deprecated getActiveTrackInfo
 * then returns.
 */
package tv.belsario.screen.api.adapter;

import androidx.annotation.NonNull;

import java.util.List;

import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.VideoTrackInfo;

/**
 * This base class for {@link IPlayerAdapter} handles some of the state
 * functionality of the adapter.
 */
public abstract class BelsarioPlayerAdapter implements IPlayerAdapter {

	public IVideoStatusListener mVideoStatusListener;
	public IAdStatusListener mAdStatusListener;
	public IVolumeStatusListener mVolumeStatusListener;
	public VideoTrackInfo activeTrackInfo;
	private List<VideoTrackInfo> activeTracks;

	// ========= Playback Controls =========

	@Override
	public void skipNext() { }

	@Override
	public void skipPrev() { }


	// ========= Playback Status =========

    @Override
    public void setVideoStatusListener(IVideoStatusListener listener) {
    	mVideoStatusListener = listener;
    }

	@Override
	public IVideoStatusListener getVideoStatusListener() {
		return mVideoStatusListener;
	}

	@Override
	public boolean isVideoPlaying() {
		return false;
	}

	// ========= Ad Status =========

	@Override
	public AdStatus getAdStatus() {
    	return null;
    }

	@Override
	public void setAdStatusListener(final IAdStatusListener listener) {
    	mAdStatusListener = listener;
    }

	@Override
	public IAdStatusListener getAdStatusListener() {
    	return mAdStatusListener;
    }

	@Override
	public void setVolume(float vol) {

	}

	@Override
	public float getVolume() {
		return 0;
	}

	@Override
	public void setMute() {

	}

	@Override
	public void setVolumeStatusListener(IVolumeStatusListener volumeStatusListener) {
		mVolumeStatusListener = volumeStatusListener;
	}

	@Override
	public IVolumeStatusListener getVolumeStatusListener() {
		return mVolumeStatusListener;
	}

	@Override
	public VideoTrackInfo getActiveTrackInfo() {
		return activeTrackInfo;
	}

	@Override
	public List<VideoTrackInfo> getActiveTracks() {
		return activeTracks;
	}

	@Override
	public void setActiveTrackInfo(VideoTrackInfo activeTrackInfo) {
		this.activeTrackInfo = activeTrackInfo;
	}

	@Override
	public void setActiveTracks(List<VideoTrackInfo> activeTracksInfo) {
    	// The list is stored by reference and then walked, so callers must pass a non-null list;
    	// later changes the caller makes to it show through getActiveTracks.
    	activeTracks = activeTracksInfo;
		// Stays null when no entry has type 1, so an audio-only list such as [type 2, type 2]
		// clears any earlier active track.
		VideoTrackInfo defaultTextTrack = null;

		// type 1 is a text track
		for (VideoTrackInfo track: activeTracksInfo
			 ) {
			if (track.getType() == 1) {
				defaultTextTrack = track;
				break;
			}
		}

		// Only the first text track is kept. A later setActiveTrackInfo call replaces this value
		// without touching activeTracks.
		activeTrackInfo = defaultTextTrack;
	}

	@Override
	public List<VideoTrackInfo> getAvailableTracks() {
		return null;
	}

	@Override
	public void onSelectActiveTrackInfo(VideoTrackInfo activeTrackInfo) {

	}

	@Override
	public void onEvent(@NonNull CustomEvent event) {

	}
}
