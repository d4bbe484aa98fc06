/*
 * Gathers the receiver's playback state through setters and goes out as an upd/status message.
 * Fields left unset keep Java defaults: null strings and track statuses, zero times and quartile,
 * and false for live. The GUID, URL, live flag, description and ad fields have setters but no
 * getters here, so within this class only toString reads them. toString renders every field on one
 * line.
 */
package tv.belsario.sync.message;

/**
 * The receiver's playback status, sent to the senders: the video, its metadata, the playback and
 * ad state, and the text and audio tracks. Times are in milliseconds.
 */
public class VideoStatusMessage extends SyncMessage {
    private String guid;
    private String videoURL;
    private boolean isLive;
    private String title;
    private String subTitle;
    private String videoDescription;
    private String imageURL;
    /**
     * The state is stored as text, not as the enum. The tests see names such as PLAYING,
     * PAUSED_BY_AD, INTERRUPTED and START_HELD_BACK here.
     */
    private String videoStatus;
    private long videoDuration;
    /**
     * During an ad this still holds the main video's position, and the ad's own position goes in
     * adPosition. The ad test sees 1000 here and adPosition=3000.
     */
    private long videoPosition;
    private String adStatus;
    private long adDuration;
    private long adPosition;
    private int adQuartile;
    private SyncTextTrackStatus closedCaptions;
    private SyncAudioTrackStatus audioTracks;

    /**
     * Fixes type upd and name status, so the base toString begins with upd/status.
     */
    public VideoStatusMessage() {
        super("upd", "status");
    }

    public void setGUID(String guid) {
        this.guid = guid;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getVideoPosition() {
        return videoPosition;
    }

    public void setVideoPosition(long videoPosition) {
        this.videoPosition = videoPosition;
    }

    public void setAdStatus(String adStatus) {
        this.adStatus = adStatus;
    }

    public void setAdDuration(long adDuration) {
        this.adDuration = adDuration;
    }

    public void setAdPosition(long adPosition) {
        this.adPosition = adPosition;
    }

    public void setAdQuartile(int adQuartile) {
        this.adQuartile = adQuartile;
    }

    public SyncTextTrackStatus getClosedCaptions() {
        return closedCaptions;
    }

    public void setClosedCaptions(SyncTextTrackStatus closedCaptions) {
        this.closedCaptions = closedCaptions;
    }

    public SyncAudioTrackStatus getAudioTracks() {
        return audioTracks;
    }

    public void setAudioTracks(SyncAudioTrackStatus audioTracks) {
        this.audioTracks = audioTracks;
    }

    @Override
    public String toString() {
        // The format prints position before duration, which is the reverse of the field order. A
        // null track status prints as text={null}. A playing ad gives, for example,
        // status=PAUSED_BY_AD position=1000 duration=60000 ad=PLAYING adPosition=3000.
        return super.toString() + String.format(" guid=%s url=%s live=%s title=%s subtitle=%s description=%s image=%s"
                        + " status=%s position=%d duration=%d ad=%s adPosition=%d adDuration=%d adQuartile=%d"
                        + " text={%s} audio={%s}",
                guid, videoURL, isLive, title, subTitle, videoDescription, imageURL,
                videoStatus, videoPosition, videoDuration, adStatus, adPosition, adDuration, adQuartile,
                closedCaptions, audioTracks);
    }
}
