/*
 * Holds the streams of one video and carries them across a Parcel. writeToParcel writes the list
 * as a typed list, and the private constructor reads it back through Stream.CREATOR. CREATOR is
 * the entry point Android calls to rebuild a Video from a Parcel.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Video of a material: the streams it can be played from, one per quality.
 */
public class Video implements Parcelable {
    private List<Stream> streams;

    public List<Stream> getStreams() {
        return streams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(streams);
    }

    private Video(Parcel in) {
        // Reads exactly what writeToParcel wrote; a null list written there comes back as null.
        streams = in.createTypedArrayList(Stream.CREATOR);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
