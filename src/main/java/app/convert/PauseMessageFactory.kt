/*
 * Makes a PauseMessage carrying the given video's info, through addVideoInfo.
 */
package app.convert

import tv.belsario.screen.api.messages.VideoInfo
import tv.belsario.sync.message.PauseMessage

class PauseMessageFactory : MessageBuilderBase() {

    fun createPauseMessage(videoInfo: VideoInfo) = PauseMessage().also { addVideoInfo(it, videoInfo) }
}
