/*
 * Keeps a SEEK's GUID and target time for a line such as "SEEK guid=movie-1 seekTime=60000".
 */
package app.message

import tv.belsario.sync.message.SeekMessage

class SeekMessageInfo(seekMessage: SeekMessage) {
    private val guid: String? = seekMessage.videoInfo?.guid
    private val seekTime: Long = seekMessage.seekTime

    override fun toString() = "SEEK guid=$guid seekTime=$seekTime"
}
