/*
 * Copies a track message's GUID, track type and tracks once, when built. Only tracks is public,
 * and it is typed nullable; toString shows the GUID and type but not the tracks, as in "TRACKS
 * guid=movie-1 type=2".
 */
package app.message

import tv.belsario.screen.api.messages.VideoTrackInfo
import tv.belsario.sync.message.VideoTrackMessage

/**
 * The tracks that a track message chooses.
 */
open class VideoTrackMessageInfo(videoTrackMessage: VideoTrackMessage) {
    private val guid: String? = videoTrackMessage.videoInfo?.guid
    private val trackType: Int = videoTrackMessage.trackType
    val tracks: List<VideoTrackInfo>? = videoTrackMessage.tracks

    override fun toString() = "TRACKS guid=$guid type=$trackType"
}
