/*
 * Holds one track's id and type, fixed at construction, plus language, name, content type and
 * subtype, which only the Builder sets. writeToParcel and the Parcel constructor handle the six
 * fields in one order, id, type, language, name, contentType, subtype, so a track read back has
 * the same fields as the one written.
 */
package tv.belsario.screen.api.messages;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * One text or audio track of a video. Types match Cast's MediaTrack: 1 is text and 2 is audio.
 */
public class VideoTrackInfo implements Parcelable {
    private final long id;
    private final int type;
    private String language;
    private String name;
    private String contentType;
    /**
     * Stays 0 when the Builder never sets it.
     */
    private int subtype;

    private VideoTrackInfo(long id, int type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Reads in exactly writeToParcel's order; changing the order or adding a field on one side
     * only misreads every field after it.
     */
    private VideoTrackInfo(Parcel in) {
        this(in.readLong(), in.readInt());
        language = in.readString();
        name = in.readString();
        contentType = in.readString();
        subtype = in.readInt();
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public int getSubtype() {
        return subtype;
    }

    @Override
    @NonNull
    public String toString() {
        // Leaves out contentType and subtype, as in "[id=20 type=2 language=en name=English]".
        return String.format("[id=%d type=%d language=%s name=%s]", id, type, language, name);
    }

    public static final Creator<VideoTrackInfo> CREATOR = new Creator<VideoTrackInfo>() {
        @Override
        public VideoTrackInfo createFromParcel(Parcel in) {
            return new VideoTrackInfo(in);
        }

        @Override
        public VideoTrackInfo[] newArray(int size) {
            return new VideoTrackInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(language);
        dest.writeString(name);
        dest.writeString(contentType);
        dest.writeInt(subtype);
    }

    public static class Builder {
        /**
         * The track is created in the constructor and changed in place by each setter.
         */
        private final VideoTrackInfo track;

        public Builder(long id, int type) {
            track = new VideoTrackInfo(id, type);
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setContentType(String contentType) {
            track.contentType = contentType;
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.subtype = subtype;
            return this;
        }

        public VideoTrackInfo build() {
            // Returns that same instance every time, so a setter called after build changes tracks
            // already handed out.
            return track;
        }
    }
}
