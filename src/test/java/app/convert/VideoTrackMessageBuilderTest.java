/*
 * Checks that VideoTrackMessageBuilder turns cast MediaTrack objects into a VideoTrackMessage, and
 * that the connected receiver chain then applies that message to the player. The After hook stops
 * the chain's timers so none of them outlives the test.
 */
package app.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.cast.MediaTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import testing.Chain;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.sync.message.VideoTrackMessage;

@RunWith(RobolectricTestRunner.class)
public class VideoTrackMessageBuilderTest {
    private final Chain chain = new Chain().connect();

    @After
    public void stopTimers() {
        chain.stopTimers();
    }

    @Test
    public void castTracksBecomeATrackMessageThatTheChainApplies() {
        MediaTrack french = new MediaTrack.Builder(12, MediaTrack.TYPE_AUDIO).setLanguage("fr").setName("Français").build();
        VideoTrackMessage message = new VideoTrackMessageBuilder().toVideoTrackMessage(Chain.video("v1"), Arrays.asList(french));

        assertEquals("v1", message.getVideoInfo().getGUID());
        VideoTrackInfo track = message.getTracks().get(0);
        // Audio track 12 becomes id 12 with type 2, the audio value of VideoTrackMessage, and
        // keeps its language fr and its name.
        assertEquals("12 2 fr Français", track.getId() + " " + track.getType() + " " + track.getLanguage() + " " + track.getName());
        // An empty cast track list gives no message at all, not a message with an empty list.
        assertNull(new VideoTrackMessageBuilder().toVideoTrackMessage(Chain.video("v1"), Collections.emptyList()));

        chain.outer.setPlayerAdapter(Chain.video("v1"), chain.player);
        VideoTrackInfo english = new VideoTrackInfo.Builder(11, 2).build();
        // English audio 11 is active before the message arrives. The check below then shows that
        // the French track replaced it rather than being added next to it.
        chain.player.setActiveTracks(Arrays.asList(english));
        chain.send(message);

        assertEquals(Arrays.asList(track), chain.player.getActiveTracks());
        // calls records what reached the player: the connect and a single select of the French
        // track.
        assertEquals(Arrays.asList("connected", "select " + track), chain.calls);
    }
}
