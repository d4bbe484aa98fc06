/*
 * Carries one item's identity, display text, stream and DRM settings, free-form JSON extras and
 * track list between sender and receiver. It can be sent as an Android Parcel, where the private
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. JSON fields
 * travel as strings and are parsed again on arrival. equals and hashCode use only the GUID, so
 * lists and sets treat items with the same GUID as one. getTextTracks and getAudioTracks filter
 * the track list by numeric type.
 */
package tv.belsario.screen.api.messages;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video information is passed between sender and receiver applications to play
 * content on the receiver.
 */
public class VideoInfo implements Parcelable {
    private String guid;
    private String luid;
    private String title;
    private String subtitle;
    private String description;
    private boolean isLive;
    private String imageURL;
    private JSONObject customMetadata;
    private String videoURL;
    private JSONObject customStreamInfo;
    private String protocolType;
    private String drmType;
    private String drmLicenseURL;
    private String drmCustomData;
    private List<VideoTrackInfo> tracks;

    /**
     * Every string starts empty and the JSON objects and track list start empty rather than null,
     * so the getters, toString and writeToParcel have values to work on for an otherwise unset
     * item.
     */
    public VideoInfo() {
        this.guid = "";
        this.luid = "";
        this.title = "";
        this.subtitle = "";
        this.description = "";
        this.isLive = false;
        this.imageURL = "";
        this.customMetadata = new JSONObject();
        this.videoURL = "";
        this.customStreamInfo = new JSONObject();
        this.protocolType = "";
        this.drmType = "";
        this.drmLicenseURL = "";
        this.drmCustomData = "";
        this.tracks = new ArrayList<>();
    }

    /**
     * The overloads chain down to the no-argument constructor, so any field they do not set keeps
     * its empty default. For example, VideoInfo("id", true) has an empty title and an empty track
     * list.
     */
    public VideoInfo(String guid) {
        this();
        this.guid = guid;
    }

    public VideoInfo(String guid, boolean isLive) {
        this(guid);
        this.isLive = isLive;
    }

    public VideoInfo(String guid, String videoURL, boolean isLive) {
        this(guid, isLive);
        this.videoURL = videoURL;
    }

    public VideoInfo(String guid, String title, String subtitle, String imageURL, String videoURL, boolean isLive) {
        this(guid, isLive);
        this.title = title;
        this.subtitle = subtitle;
        this.imageURL = imageURL;
        this.videoURL = videoURL;
    }

    /**
     * The caller's list is kept by reference rather than copied, so later changes to it show
     * through getTracks.
     */
    public VideoInfo(String guid, String title, String subtitle, String imageURL, String videoURL, boolean isLive, List<VideoTrackInfo> tracks) {
        this(guid, isLive);
        this.title = title;
        this.subtitle = subtitle;
        this.imageURL = imageURL;
        this.videoURL = videoURL;
        this.tracks = tracks;
    }

    /**
     * Fields must be read in the same order and with the same types as writeToParcel writes them.
     * A reordering on only one side would place values in the wrong fields.
     */
    private VideoInfo(Parcel in) {
        this.guid = in.readString();
        this.luid = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.isLive = in.readByte() != 0;
        this.imageURL = in.readString();
        // A string that does not parse as JSON becomes an empty object, so an unreadable extras
        // field does not stop the rest of the item from loading.
        try {
            this.customMetadata = new JSONObject(in.readString());
        } catch (JSONException e) {
            this.customMetadata = new JSONObject();
        }
        this.videoURL = in.readString();
        try {
            this.customStreamInfo = new JSONObject(in.readString());
        } catch (JSONException e) {
            this.customStreamInfo = new JSONObject();
        }
        this.protocolType = in.readString();
        this.drmType = in.readString();
        this.drmLicenseURL = in.readString();
        this.drmCustomData = in.readString();
        this.tracks = new ArrayList<>();
        // The class loader lets the parcel rebuild VideoTrackInfo elements from the list that
        // writeToParcel wrote.
        in.readList(this.tracks, VideoTrackInfo.class.getClassLoader());
    }

    /**
     * The copy is shallow. The two JSON objects and the track list are the same instances as in
     * the original, so changing one of them changes both items, while reassigning a field through
     * a setter affects only one.
     */
    public VideoInfo copy() {
        VideoInfo out = new VideoInfo();
        out.setGUID(this.guid);
        out.setLUID(this.luid);
        out.setTitle(this.title);
        out.setSubtitle(this.subtitle);
        out.setDescription(this.description);
        out.setLive(this.isLive);
        out.setImageURL(this.imageURL);
        out.setCustomMetadata(this.customMetadata);
        out.setVideoURL(this.videoURL);
        out.setCustomStreamInfo(this.customStreamInfo);
        out.setProtocolType(this.protocolType);
        out.setDrmType(this.drmType);
        out.setDrmLicenseURL(this.drmLicenseURL);
        out.setDrmCustomData(this.drmCustomData);
        out.setTracks(this.tracks);
        return out;
    }

    public String getGUID() {
        return guid;
    }

    public void setGUID(String guid) {
        this.guid = guid;
    }

    public void setLUID(String luid) {
        this.luid = luid;
    }

    public String getLUID() {
        return luid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public JSONObject getCustomMetadata() {
        return customMetadata;
    }

    public void setCustomMetadata(JSONObject customMetadata) {
        this.customMetadata = customMetadata;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public JSONObject getCustomStreamInfo() {
        return customStreamInfo;
    }

    public void setCustomStreamInfo(JSONObject customStreamInfo) {
        this.customStreamInfo = customStreamInfo;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getDrmType() {
        return drmType;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    public String getDrmLicenseURL() {
        return drmLicenseURL;
    }

    public void setDrmLicenseURL(String drmLicenseURL) {
        this.drmLicenseURL = drmLicenseURL;
    }

    public String getDrmCustomData() {
        return drmCustomData;
    }

    public void setDrmCustomData(String drmCustomData) {
        this.drmCustomData = drmCustomData;
    }

    public void setTracks(List<VideoTrackInfo> tracks) {
        this.tracks = tracks;
    }

    public List<VideoTrackInfo> getTracks() {
        return this.tracks;
    }

    /**
     * Builds a new list on each call, keeping the original order and leaving out every track whose
     * type is not 1. The result is empty when there is no match.
     */
    public List<VideoTrackInfo> getTextTracks() {
        List<VideoTrackInfo> textTracks = new ArrayList<VideoTrackInfo>();
        for (VideoTrackInfo track : tracks) {
            // type 1 is a text track
            if (track.getType() == 1) {
                textTracks.add(track);
            }
        }
        return textTracks;
    }

    /**
     * Works the same way as getTextTracks but keeps only type 2.
     */
    public List<VideoTrackInfo> getAudioTracks() {
        List<VideoTrackInfo> audioTracks = new ArrayList<VideoTrackInfo>();
        for (VideoTrackInfo track : tracks) {
            // type 2 is an audio track
            if (track.getType() == 2) {
                audioTracks.add(track);
            }
        }
        return audioTracks;
    }

    /**
     * Identity is the GUID alone. Two items with different titles or URLs but the same GUID are
     * equal, and have the same hash code.
     */
    @Override
    public boolean equals(Object videoInfo) {
        if (videoInfo instanceof VideoInfo) {
            return this.guid.equals(((VideoInfo) videoInfo).getGUID());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null GUID. It hashes the same single field that equals
        // compares, so equal items hash alike.
        return Objects.hashCode(guid);
    }

    @Override
    @NonNull
    public String toString() {
        // Only the first 20 characters of the description are shown. A 50-character description
        // prints its first 20 characters, and a shorter one prints whole.
        return "\n\n\tGUID             = " + guid +
               "\n\tLUID            = " + luid +
               "\n\tTitle            = " + title +
               "\n\tSubtitle         = " + subtitle +
               "\n\tDescription      = " + description.substring(0, Math.min(20, description.length())) +
               "\n\tLive             = " + isLive +
               "\n\tImage URL        = " + imageURL +
               "\n\tCustomMetadata   = " + customMetadata.toString() +
               "\n\tVideo URL        = " + videoURL +
               "\n\tCustomStreamInfo = " + customStreamInfo.toString() +
               "\n\tProtocol type    = " + protocolType +
               "\n\tDRM type         = " + drmType +
               "\n\tDRM License URL  = " + drmLicenseURL +
               "\n\tDRM custom data  = " + drmCustomData +
               "\n\tTracks           = " + tracks;
    }

    public String toShortInlineString() {
        // %-12s left-justifies the URLs and pads each to at least 12 characters; longer values are
        // not cut. For example, "a.png" gains seven trailing spaces. The line ends with a newline
        // so that several items can be joined into one block.
        return String.format("guid=%s title=%s imageUrl=%-12s videoUrl=%-12s \n",
                this.guid, this.title, this.imageURL, this.videoURL);
    }

    /**
     * Android's Parcelable mechanism calls this to rebuild items from a parcel through the private
     * constructor, and to allocate arrays of them.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * The write order here is the contract that the Parcel constructor reads back. Any new field
     * has to be added at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guid);
        dest.writeString(this.luid);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        // The boolean is written as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (this.isLive ? 1 : 0));
        dest.writeString(this.imageURL);
        // The JSON object is sent as its string form, so only data that survives toString and
        // reparsing arrives on the other side.
        dest.writeString(this.customMetadata.toString());
        dest.writeString(this.videoURL);
        dest.writeString(this.customStreamInfo.toString());
        dest.writeString(this.protocolType);
        dest.writeString(this.drmType);
        dest.writeString(this.drmLicenseURL);
        dest.writeString(this.drmCustomData);
        dest.writeList(this.tracks);
    }
}
