/*
 * Converts a VideoInfo into a Cast MediaInfo in one pass: title and subtitle go into movie
 * metadata, each VideoTrackInfo becomes a MediaTrack with the same id, type, language, name,
 * content type and subtype, and the GUID becomes the content id.
 */
package mediainfo;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoTrackInfo;

/**
 * Describes a video to Cast: its GUID as the content id, its URL, stream type, title, subtitle and
 * tracks.
 */
public class MediaInfoBuilder {

    public MediaInfo toMediaInfo(VideoInfo videoInfo) {
        // Every video is described as a movie, live ones included.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, videoInfo.getTitle());
        metadata.putString(MediaMetadata.KEY_SUBTITLE, videoInfo.getSubtitle());

        List<MediaTrack> mediaTracks = new ArrayList<>();
        // getTracks must not return null, as the loop would throw; an empty list gives a MediaInfo
        // with no tracks.
        for (VideoTrackInfo track : videoInfo.getTracks()) {
            // Ids and types are copied unchanged, which works because VideoTrackInfo uses Cast's
            // type numbers.
            mediaTracks.add(new MediaTrack.Builder(track.getId(), track.getType())
                    .setLanguage(track.getLanguage())
                    .setName(track.getName())
                    .setContentType(track.getContentType())
                    .setSubtype(track.getSubtype())
                    .build());
        }

        return new MediaInfo.Builder(videoInfo.getGUID())
                .setContentUrl(videoInfo.getVideoURL())
                .setStreamType(videoInfo.isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setMediaTracks(mediaTracks)
                .build();
    }
}
