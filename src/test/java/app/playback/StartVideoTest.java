/*
 * Checks how a START message is handled while the chain already plays v1, which the Before hook
 * sets up with the player at 1000 of 60000. A START for another video is held back: the senders
 * get a START_HELD_BACK status, and the player sees it only after resetPlayerAdapter. A START for
 * the video already loaded is dropped. When a switch video is already held, a newer START is the
 * one the player gets.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static tv.belsario.screen.api.messages.PlaybackStatus.PLAYING;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import testing.Chain;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

/**
 * A START while a video plays is held back until the player adapter is reset.
 */
@RunWith(RobolectricTestRunner.class)
public class StartVideoTest {
    private final Chain chain = new Chain().connect();

    @Before
    public void playFirstVideo() {
        chain.player.status = Chain.status("v1", PLAYING, 1000, 60000);
        chain.play(Chain.video("v1"));
    }

    @After
    public void stopTimers() {
        chain.stopTimers();
    }

    private static StartMessage start(VideoInfo video, long position) {
        StartMessage start = new StartMessage(position);
        start.setVideoInfo(video);
        return start;
    }

    @Test
    public void startWhilePlayingIsHeldUntilTheReset() {
        chain.send(start(Chain.video("v2"), 30000));

        // The last emitted message is the notice to the senders, and it names the held video v2.
        SyncMessage notice = chain.emitted.get(chain.emitted.size() - 1);
        assertEquals("START_HELD_BACK", ((VideoStatusMessage) notice).getVideoStatus());
        assertEquals("v2", notice.getVideoInfo().getGUID());
        assertEquals(Arrays.asList("connected"), chain.calls);

        chain.outer.resetPlayerAdapter(true);
        // The second reset shows that the held start is delivered once, at its 30000 ms position.
        chain.outer.resetPlayerAdapter(true);

        assertEquals(Arrays.asList("connected", "start v2 30000"), chain.calls);
    }

    @Test
    public void startForTheLoadedVideoIsIgnored() {
        int emitted = chain.emitted.size();
        chain.send(start(Chain.video("v1"), 0));

        // Nothing new is emitted for the repeated v1, and no current video is recorded.
        assertEquals(emitted, chain.emitted.size());
        assertNull(chain.starts.currentVideo);
    }

    @Test
    public void startWhenNothingPlaysIsForwardedAndDropsTheHeldVideo() {
        chain.starts.setSwitchVideo(Chain.video("v2"), 5);
        chain.stopTimers();
        // The START for v3 takes the place of the v2 set just above, so after the reset only v3 at
        // 7 ms reaches the player.
        chain.send(start(Chain.video("v3"), 7));
        chain.outer.resetPlayerAdapter(true);

        assertEquals(Arrays.asList("connected", "start v3 7"), chain.calls);
    }
}
