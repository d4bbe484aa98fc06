/*
 * Checks the ExoPlayer track helpers against real Tracks objects, and checks that the SDK id is
 * saved to shared preferences and read back. Each test builds one-format track groups with group,
 * wraps them in the proxy from player, and turns the helper results into strings with describe.
 * The proxy and the parameters field share state: setTrackSelectionParameters replaces the field,
 * so later assertions read what a helper applied. The track id map is a singleton, so clearIds
 * empties it before each test and the expected id numbers start over each time.
 */
package app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.common.collect.ImmutableList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.belsario.screen.api.messages.VideoTrackInfo;

/**
 * The ExoPlayer track helpers on real track objects, and the SDK id preference.
 */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {
    /**
     * Shared with the proxy player, which returns it and replaces it when a helper sets new
     * parameters. JUnit makes a new test instance for each test, so each test starts from the
     * default.
     */
    private TrackSelectionParameters parameters = TrackSelectionParameters.DEFAULT_WITHOUT_CONTEXT;

    @Before
    public void clearIds() {
        // The id map is a singleton, so without this its ids would carry over from earlier tests.
        // The asserted numbers such as 10, 11 and 12 depend on this clear.
        TrackIdMap.INSTANCE.clear();
    }

    /**
     * Builds a group with exactly one format, so the support and selection arrays each have one
     * entry. A supported track is marked FORMAT_HANDLED and any other is marked
     * FORMAT_UNSUPPORTED_TYPE; the false argument is the group's adaptive-supported flag.
     */
    private static Tracks.Group group(String mimeType, String id, String language, String label, boolean supported, boolean selected) {
        Format format = new Format.Builder().setSampleMimeType(mimeType).setId(id).setLanguage(language).setLabel(label).build();
        return new Tracks.Group(new TrackGroup(format), false,
                new int[]{supported ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_TYPE}, new boolean[]{selected});
    }

    /** A player that has these tracks and keeps the selection parameters it is given. */
    private ExoPlayer player(Tracks.Group... groups) {
        Tracks tracks = new Tracks(ImmutableList.copyOf(groups));
        // The proxy answers only the three calls the helpers make here. Any other ExoPlayer method
        // throws UnsupportedOperationException with its name, so a helper that starts calling
        // something else fails here instead of getting a silent default.
        return (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(), new Class<?>[]{ExoPlayer.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCurrentTracks":
                            return tracks;
                        case "getTrackSelectionParameters":
                            return parameters;
                        case "setTrackSelectionParameters":
                            parameters = (TrackSelectionParameters) args[0];
                            return null;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /**
     * Flattens each track to "id type language name", so a whole list compares with one equals and
     * a failure shows every field. A null field prints as "null".
     */
    private static List<String> describe(List<VideoTrackInfo> tracks) {
        List<String> described = new ArrayList<>();
        for (VideoTrackInfo track : tracks) {
            described.add(track.getId() + " " + track.getType() + " " + track.getLanguage() + " " + track.getName());
        }
        return described;
    }

    @Test
    public void selectedTracksAreTheDefaultTextTrackAndTheSelectedAudio() {
        ExoPlayer player = player(
                group(MimeTypes.TEXT_VTT, "t1", "de", null, true, true),
                group(MimeTypes.AUDIO_AAC, "a1", "en", null, true, false),
                group(MimeTypes.AUDIO_AAC, "a2", "fr", "Français", true, true));

        // The first entry is a text track with id 1, type 1 and the language and name en-US
        // English, although the selected text group is German. The second is the selected French
        // audio with id 11 and type 2; the unselected English audio is not listed.
        assertEquals(Arrays.asList("1 1 en-US English", "11 2 fr Français"),
                describe(TracksUtil.Companion.getSelectedTrackInfos(player)));
        // The map is not cleared between the two calls, so the French track keeps id 11. With no
        // text group at all, no text entry is listed.
        assertEquals(Arrays.asList("11 2 fr Français"), describe(TracksUtil.Companion.getSelectedTrackInfos(
                player(group(MimeTypes.AUDIO_AAC, "a2", "fr", "Français", true, true)))));
    }

    @Test
    public void requestedTracksSkipUnsupportedAndLanguagelessAudio() {
        ExoPlayer player = player(
                group(MimeTypes.AUDIO_AAC, "a1", "en", null, true, true),
                group(MimeTypes.AUDIO_AAC, "a2", "es", null, false, false),
                group(MimeTypes.AUDIO_AAC, "a3", null, null, true, false),
                group(MimeTypes.AUDIO_AAC, null, "fr", "Français", true, false),
                group(MimeTypes.TEXT_VTT, "t1", "de", null, true, false));

        // Expected: the text entry with id 1, a1 as 10 and named by its language code because it
        // has no label, and the French group as 12. The unsupported Spanish group and the
        // languageless a3 are left out of the list, but a3 still took id 11, which is why French
        // gets 12.
        assertEquals(Arrays.asList("1 1 en-US English", "10 2 en en", "12 2 fr Français"),
                describe(TracksUtil.Companion.getRequestedTrackInfos(player)));
        assertEquals(Long.valueOf(11), TrackIdMap.INSTANCE.findId("a3"));
        // The French group has no format id, and the reverse lookup of 12 shows it is keyed as "A
        // " plus its language.
        assertEquals("A fr", TrackIdMap.INSTANCE.findTrackId(12));
    }

    @Test
    public void applyingASelectionSetsThePreferredLanguages() {
        // No groups are needed, because the only thing checked is the parameters the helper sets.
        ExoPlayer player = player();
        // Builder arguments are id then type. Type 2 sets the preferred audio language and type 1
        // sets the preferred text language with text left enabled, as the next three assertions
        // check.
        TracksUtil.Companion.applyTrackSelection(player, new VideoTrackInfo.Builder(10, 2).setLanguage("fr").build());
        TracksUtil.Companion.applyTrackSelection(player, new VideoTrackInfo.Builder(1, 1).setLanguage("de").build());
        assertEquals(Arrays.asList("fr"), parameters.preferredAudioLanguages);
        assertEquals(Arrays.asList("de"), parameters.preferredTextLanguages);
        assertFalse(parameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));

        // A null track turns text off by disabling the text track type. The audio preference set
        // earlier stays.
        TracksUtil.Companion.applyTrackSelection(player, null);
        assertTrue(parameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        assertEquals(Arrays.asList("fr"), parameters.preferredAudioLanguages);
    }

    @Test
    public void excludeTypeLeavesTheOtherTypes() {
        VideoTrackInfo text = new VideoTrackInfo.Builder(1, 1).build();
        VideoTrackInfo audio = new VideoTrackInfo.Builder(2, 2).build();

        // Every entry of type 1 is dropped, including the duplicate, and the remaining entries
        // keep their order.
        assertEquals(Arrays.asList(audio), TracksUtil.Companion.excludeType(Arrays.asList(text, audio, text), 1));
    }

    @Test
    public void trackIdsStartAtTenAndRestartAfterClear() {
        // Ids are handed out from 10 upward in the order keys are first asked for, and a known key
        // gets its earlier id back.
        assertEquals(10, TrackIdMap.INSTANCE.getOrCreateId("x"));
        assertEquals(11, TrackIdMap.INSTANCE.getOrCreateId("y"));
        assertEquals(10, TrackIdMap.INSTANCE.getOrCreateId("x"));
        TrackIdMap.INSTANCE.clear();
        assertNull(TrackIdMap.INSTANCE.findId("x"));
        // The counter restarts along with the map, so y, which had 11, now gets 10.
        assertEquals(10, TrackIdMap.INSTANCE.getOrCreateId("y"));
    }

    @Test
    public void sdkIdIsSavedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // init gives the prefs object this application context before the id is saved.
        ScreenSdkPrefs.INSTANCE.init(context);
        ScreenSdkPrefs.INSTANCE.saveSdkId("sdk-1");

        assertEquals("sdk-1", ScreenSdkPrefs.INSTANCE.getSdkId());
        // Reads the preferences file directly, which shows the id is stored under
        // key_screen_sdk_id in clasp_local_preferences and not only held in memory.
        assertEquals("sdk-1", context.getSharedPreferences("clasp_local_preferences", Context.MODE_PRIVATE)
                .getString("key_screen_sdk_id", null));
    }
}
