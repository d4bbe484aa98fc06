/*
 * Makes a SeekMessage for the given video; seekTime goes to the SeekMessage constructor unchanged.
 */
package app.convert

import tv.belsario.screen.api.messages.VideoInfo
import tv.belsario.sync.message.SeekMessage

class SeekMessageFactory : MessageBuilderBase() {

    fun createSeekMessage(videoInfo: VideoInfo, seekTime: Long) =
        SeekMessage(seekTime).also { addVideoInfo(it, videoInfo) }
}
