package app.convert

import tv.belsario.screen.api.messages.VideoInfo
import tv.belsario.sync.message.VideoStatusMessage

/**
 * The notice that a START was taken, with its status. It is a status message, not a StartMessage,
 * so it starts nothing in the layers it passes.
 */
class StartVideoMessageBuilder : MessageBuilderBase() {

    fun build(videoInfo: VideoInfo, status: String) = VideoStatusMessage().also {
        it.name = "start"
        it.videoStatus = status
        addVideoInfo(it, videoInfo)
    }
}
