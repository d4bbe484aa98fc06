/*
 * Checks what the MediaSessionCompatPlayerAdapter base class does for a subclass: which track is
 * reported active, and how transport calls reach the media session's controls. Robolectric stands
 * in for the Android session, and its shadow of the transport controls records the last action and
 * seek position, so each call is checked right after it is made.
 */
package tv.belsario.screen.api.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.support.v4.media.session.MediaSessionCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTransportControls;

import java.util.Arrays;

import tv.belsario.screen.api.messages.VideoTrackInfo;

@RunWith(RobolectricTestRunner.class)
public class PlayerAdapterBasesTest {

    /**
     * A minimal subclass that only passes the session through, so the tests get an instance of the
     * base class's own behaviour; the session may be null or real.
     */
    private static class Adapter extends MediaSessionCompatPlayerAdapter {
        Adapter(MediaSessionCompat session) {
            super(session);
        }
    }

    @Test
    public void activeTextTrackIsTheFirstTextTrackOfTheList() {
        // No session is given, so this test relies on track selection not touching the session.
        Adapter adapter = new Adapter(null);
        VideoTrackInfo audio = new VideoTrackInfo.Builder(1, 2).build();
        VideoTrackInfo firstText = new VideoTrackInfo.Builder(2, 1).build();
        VideoTrackInfo secondText = new VideoTrackInfo.Builder(3, 1).build();

        // The list holds one track built with type 2 and two with type 1; the one reported active
        // is the first type-1 track, not the second.
        adapter.setActiveTracks(Arrays.asList(audio, firstText, secondText));
        assertSame(firstText, adapter.getActiveTrackInfo());
        // With no type-1 track in the new list the result is null, so the earlier selection is not
        // kept.
        adapter.setActiveTracks(Arrays.asList(audio));
        assertNull(adapter.getActiveTrackInfo());
    }

    @Test
    public void transportCallsGoToTheSessionsControls() {
        MediaSessionCompat session = new MediaSessionCompat(RuntimeEnvironment.getApplication(), "app");
        Adapter adapter = new Adapter(session);
        // The support library's getMediaController returns Object, hence the cast to the framework
        // MediaController before the shadow is pulled out.
        ShadowTransportControls controls = Shadow.extract(
                ((MediaController) session.getController().getMediaController()).getTransportControls());

        adapter.play();
        assertEquals(PlaybackState.ACTION_PLAY, controls.getLastPerformedAction());
        adapter.pause();
        assertEquals(PlaybackState.ACTION_PAUSE, controls.getLastPerformedAction());
        adapter.seek(7000);
        assertEquals(7000, controls.getSeekToPositionMs());
        // Only the stop action is checked here; the argument 101 is not examined.
        adapter.stop(101);
        assertEquals(PlaybackState.ACTION_STOP, controls.getLastPerformedAction());

        // A play call with no session must return without throwing, or the test fails.
        new Adapter(null).play();
    }
}
