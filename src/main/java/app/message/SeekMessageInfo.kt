package app.message

import tv.belsario.sync.message.SeekMessage

class SeekMessageInfo(seekMessage: SeekMessage) {
    val guid: String? = seekMessage.videoInfo?.guid
    val seekTime: Long = seekMessage.seekTime

    override fun toString() = "SEEK guid=$guid seekTime=$seekTime"
}
