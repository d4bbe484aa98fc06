/*
 * Makes a PlayMessage carrying the given video's info, through addVideoInfo.
 */
package app.convert

import tv.belsario.screen.api.messages.VideoInfo
import tv.belsario.sync.message.PlayMessage

class PlayMessageFactory : MessageBuilderBase() {

    fun createPlayMessage(videoInfo: VideoInfo) = PlayMessage().also { addVideoInfo(it, videoInfo) }
}
