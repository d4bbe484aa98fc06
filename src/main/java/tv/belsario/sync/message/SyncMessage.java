package tv.belsario.sync.message;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.VideoInfo;

/**
 * A message on the sync channel, between senders and the receiver. The type and the name say what
 * it is; messages about a video carry its info.
 */
public class SyncMessage {
    private String type;
    private String name;
    private VideoInfo videoInfo;

    public SyncMessage(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    @NonNull
    public String toString() {
        return type + "/" + name + ((videoInfo != null) ? " guid=" + videoInfo.getGUID() : "");
    }
}
