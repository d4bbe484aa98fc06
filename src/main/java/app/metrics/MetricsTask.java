package app.metrics;

import java.util.TimerTask;

import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;

/**
 * Runs on the metrics timer. Each run reports the ad progress while the last status given is
 * PAUSED_BY_AD, and the video status otherwise; nothing before the first status. Ad breaks are
 * measured from the statuses: one begins with the first PAUSED_BY_AD status and ends with the
 * first status that is not. Times are in milliseconds.
 */
public class MetricsTask extends TimerTask {

    public interface MetricsListener {
        void reportVideoStatus();

        void reportAdProgress(long adDuration, long adPosition, long adMediaTime, long videoTime);
    }

    public final VideoInfo videoInfo;
    public final MetricsListener listener;

    public volatile VideoStatus status;
    /** Wall-clock time at which the current ad break began; 0 outside an ad break. */
    public volatile long adStartTime;
    /** The video position at which the current or last ad break began. */
    public volatile long adMediaTime;
    /** Time spent in the ad breaks that have ended. */
    public volatile long pastAdTime;

    public MetricsTask(VideoInfo videoInfo, MetricsListener listener) {
        this.videoInfo = videoInfo;
        this.listener = listener;
    }

    public void updateStatus(VideoStatus videoStatus) {
        boolean inAd = videoStatus != null && videoStatus.mPlaybackStatus == PlaybackStatus.PAUSED_BY_AD;
        if (inAd && adStartTime == 0) {
            adStartTime = System.currentTimeMillis();
            adMediaTime = videoStatus.getPosition();
        } else if (!inAd && adStartTime != 0) {
            pastAdTime += System.currentTimeMillis() - adStartTime;
            adStartTime = 0;
        }
        status = videoStatus;
    }

    /**
     * How far into the current ad break; 0 outside one.
     */
    public long getAdPosition() {
        long start = adStartTime;
        return (start == 0) ? 0 : System.currentTimeMillis() - start;
    }

    /**
     * Ad time in this session, the current break included.
     */
    public long getAdDuration() {
        return pastAdTime + getAdPosition();
    }

    /**
     * The quarter of the video (0 to 3) in which the current or last ad break began; 0 for a live
     * video or an unknown duration.
     */
    public int getAdQuartile() {
        VideoStatus videoStatus = status;
        if (videoInfo.isLive() || videoStatus == null || videoStatus.getDuration() <= 0) {
            return 0;
        }
        return (int) Math.min(3, adMediaTime * 4 / videoStatus.getDuration());
    }

    @Override
    public void run() {
        VideoStatus videoStatus = status;
        if (videoStatus == null) {
            return;
        }
        if (videoStatus.mPlaybackStatus == PlaybackStatus.PAUSED_BY_AD) {
            listener.reportAdProgress(getAdDuration(), getAdPosition(), adMediaTime, videoStatus.getPosition());
        } else {
            listener.reportVideoStatus();
        }
    }
}
