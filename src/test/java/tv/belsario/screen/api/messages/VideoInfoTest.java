/*
 * Checks VideoInfo's copying, parcelling, equality and text form under Robolectric, which provides
 * a working Parcel. Each test builds a fresh VideoInfo through video(), with one audio track and
 * one fully described text track. The tests check that copying and a round trip through a Parcel
 * keep the fields and sort the tracks into text and audio lists. They also check that equality and
 * hashing depend only on the guid, and that toString cuts the description short.
 */
package tv.belsario.screen.api.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoTest {
    private final VideoTrackInfo text = new VideoTrackInfo.Builder(10, 1).setLanguage("en").setName("English")
            .setContentType("text/vtt").setSubtype(1).build();
    private final VideoTrackInfo audio = new VideoTrackInfo.Builder(11, 2).setLanguage("fr").build();

    private VideoInfo video() {
        // Audio is listed before text, so the split into getTextTracks and getAudioTracks must
        // sort by track type, not by position.
        return new VideoInfo("g1", "Title", "Sub", "http://img", "http://video", true, Arrays.asList(audio, text));
    }

    @Test
    public void copySharesTheFieldsAndSplitsTheTracksByType() {
        VideoInfo copy = video().copy();

        assertEquals("Title", copy.getTitle());
        assertTrue(copy.isLive());
        assertEquals(Arrays.asList(text), copy.getTextTracks());
        assertEquals(Arrays.asList(audio), copy.getAudioTracks());
    }

    @Test
    public void parcelRoundTripKeepsTracksAndJson() throws Exception {
        VideoInfo video = video();
        // Custom JSON metadata is set so the parcel test also covers it, read back as season 2.
        video.setCustomMetadata(new JSONObject().put("season", 2));
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading; without it createFromParcel would
        // start at the end of the written data.
        parcel.setDataPosition(0);

        VideoInfo read = VideoInfo.CREATOR.createFromParcel(parcel);

        assertEquals("http://video", read.getVideoURL());
        assertEquals(2, read.getCustomMetadata().getInt("season"));
        VideoTrackInfo readText = read.getTextTracks().get(0);
        // Joining the five text-track fields into one string checks id, language, name, content
        // type and subtype with a single assert.
        assertEquals("10 en English text/vtt 1", readText.getId() + " " + readText.getLanguage() + " "
                + readText.getName() + " " + readText.getContentType() + " " + readText.getSubtype());
        assertEquals(11, read.getAudioTracks().get(0).getId());
    }

    @Test
    public void equalityIsByGuidAndToStringShortensTheDescription() {
        VideoInfo other = new VideoInfo("g1");
        other.setDescription("A description longer than twenty characters");

        // The two objects share only the guid g1, with different title and description, yet are
        // equal; the HashSet of size 1 shows hashCode agrees.
        assertEquals(video(), other);
        assertEquals(1, new java.util.HashSet<>(Arrays.asList(video(), other)).size());
        assertNotEquals(video(), new VideoInfo("g2"));
        // The description is cut to its first 20 characters, "A description longer", after the
        // padded label.
        assertTrue(other.toString().contains("Description      = A description longer\n"));
    }
}
