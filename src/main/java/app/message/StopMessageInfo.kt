package app.message

import tv.belsario.sync.message.StopMessage

class StopMessageInfo(stopMessage: StopMessage) {
    val guid: String? = stopMessage.videoInfo?.guid
    val reason: String? = stopMessage.param

    override fun toString() = "STOP guid=$guid reason=$reason"
}
