/*
 * Builds a VideoTrackMessage from a VideoInfo and cast media tracks, using inherited
 * MessageBuilderBase helpers to add the video info and then the tracks.
 */
package app.convert

import com.google.android.gms.cast.MediaTrack
import tv.belsario.screen.api.messages.VideoInfo
import tv.belsario.sync.message.VideoTrackMessage

class VideoTrackMessageBuilder: MessageBuilderBase() {

    fun toVideoTrackMessage(videoInfo: VideoInfo, mediaTracks: List<MediaTrack>): VideoTrackMessage? {
        // With no tracks there is nothing to take the id from, so null is returned.
        if (mediaTracks.isEmpty()) return null
        // The message id is taken from the first media track
        val videoTrackMessage = VideoTrackMessage(mediaTracks[0].id.toString(), 2)
        addVideoInfo(videoTrackMessage, videoInfo)
        addMediaTracks(videoTrackMessage, mediaTracks)
        return videoTrackMessage
    }

}
