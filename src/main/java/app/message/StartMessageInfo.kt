package app.message

import tv.belsario.screen.api.messages.VideoInfo
import tv.belsario.sync.message.StartMessage

/**
 * What a START asks for: the video and the position, in milliseconds, to start it at.
 */
class StartMessageInfo(startMessage: StartMessage) {
    val videoInfo: VideoInfo? = startMessage.videoInfo
    val position: Long = startMessage.position

    /**
     * The start position under the name that IAppAdapter.onStart gives it.
     */
    val startTime: Long
        get() = position

    override fun toString() = "START guid=${videoInfo?.guid} title=${videoInfo?.title} position=$position"
}
