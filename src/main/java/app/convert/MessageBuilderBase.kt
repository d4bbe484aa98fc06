package app.convert

import com.google.android.gms.cast.MediaTrack
import tv.belsario.screen.api.messages.VideoInfo
import tv.belsario.screen.api.messages.VideoTrackInfo
import tv.belsario.sync.message.SyncMessage
import tv.belsario.sync.message.VideoTrackMessage

/**
 * Fills messages that the receiver makes itself, as if a sender had sent them.
 */
open class MessageBuilderBase {

    fun addVideoInfo(message: SyncMessage, videoInfo: VideoInfo) {
        message.videoInfo = videoInfo
    }

    /**
     * Cast's track types (text 1, audio 2) are VideoTrackInfo's, so they carry over as they are.
     */
    fun addMediaTracks(message: VideoTrackMessage, mediaTracks: List<MediaTrack>) {
        message.tracks = mediaTracks.map {
            VideoTrackInfo.Builder(it.id, it.type)
                .setLanguage(it.language)
                .setName(it.name)
                .setContentType(it.contentType)
                .setSubtype(it.subtype)
                .build()
        }
    }
}
