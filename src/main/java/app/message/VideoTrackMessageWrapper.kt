package app.message

import tv.belsario.sync.message.VideoTrackMessage

/**
 * Hands the message unchanged to the VideoTrackMessageInfo constructor and adds no members.
 */
class VideoTrackMessageWrapper(videoTrackMessage: VideoTrackMessage): VideoTrackMessageInfo(videoTrackMessage)
