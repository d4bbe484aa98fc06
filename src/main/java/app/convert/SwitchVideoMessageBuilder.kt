package app.convert

import tv.belsario.screen.api.messages.VideoInfo
import tv.belsario.sync.message.StartMessage

/**
 * The START for a video that was held back, at the position it was asked for.
 */
class SwitchVideoMessageBuilder : MessageBuilderBase() {

    fun build(videoInfo: VideoInfo, position: Long) = StartMessage(position).also { addVideoInfo(it, videoInfo) }
}
