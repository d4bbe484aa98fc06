/*
 * Keeps a STOP's GUID and its param, shown as the reason, for one text line.
 */
package app.message

import tv.belsario.sync.message.StopMessage

class StopMessageInfo(stopMessage: StopMessage) {
    private val guid: String? = stopMessage.videoInfo?.guid
    private val reason: String? = stopMessage.param

    override fun toString() = "STOP guid=$guid reason=$reason"
}
