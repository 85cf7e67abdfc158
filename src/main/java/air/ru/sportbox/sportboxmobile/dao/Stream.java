/*
 * Holds either a stream entry or a stream answer as Gson reads it; one class serves both shapes,
 * and fields that a shape does not carry stay null. It parcels four strings and then the default
 * flag as an int, and the private constructor reads them back in that order.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A video stream. In a Video's list it names a quality (name) and the id to ask its address by;
 * the stream answer carries the playable url, or a message when there is none.
 */
public class Stream implements Parcelable {
    private String id;
    private String name;
    private String url;
    private String message;
    /**
     * Above 0 for the stream to fall back to.
     */
    @SerializedName("default_flag")
    private int defaultFlag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public int getDefaultFlag() {
        return defaultFlag;
    }

    @Override
    public String toString() {
        // Lists id, name, url and message for logging; defaultFlag is left out.
        return "Stream{id=" + id + ", name=" + name + ", url=" + url + ", message=" + message + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(message);
        // Parcelled as an int. A missing default_flag key leaves it at 0 in Gson, so it arrives as
        // 0 and does not mark the fallback stream.
        dest.writeInt(defaultFlag);
    }

    private Stream(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        message = in.readString();
        defaultFlag = in.readInt();
    }

    public static final Parcelable.Creator<Stream> CREATOR = new Parcelable.Creator<Stream>() {
        @Override
        public Stream createFromParcel(Parcel source) {
            return new Stream(source);
        }

        @Override
        public Stream[] newArray(int size) {
            return new Stream[size];
        }
    };
}
