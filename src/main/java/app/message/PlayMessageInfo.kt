/*
 * Reduces a PlayMessage to its video's GUID for a one-line text.
 */
package app.message

import tv.belsario.sync.message.PlayMessage

class PlayMessageInfo(playMessage: PlayMessage) {
    private val guid: String? = playMessage.videoInfo?.guid

    override fun toString() = "PLAY guid=$guid"
}
