/*
 * Makes a StopMessage with the given video attached; reason is passed to StopMessage's
 * constructor.
 */
package app.convert

import tv.belsario.screen.api.messages.VideoInfo
import tv.belsario.sync.message.StopMessage

class StopMessageFactory : MessageBuilderBase() {

    fun createStopMessage(videoInfo: VideoInfo, reason: String) =
        StopMessage(reason).also { addVideoInfo(it, videoInfo) }
}
