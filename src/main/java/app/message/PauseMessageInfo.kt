/*
 * Reduces a PauseMessage to its video's GUID for a one-line text; null without video info.
 */
package app.message

import tv.belsario.sync.message.PauseMessage

class PauseMessageInfo(pauseMessage: PauseMessage) {
    private val guid: String? = pauseMessage.videoInfo?.guid

    override fun toString() = "PAUSE guid=$guid"
}
