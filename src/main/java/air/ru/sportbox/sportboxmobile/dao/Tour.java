/*
 * Holds the title of a tournament's current round, filled by Gson. It travels either as a
 * one-string Parcelable through CREATOR or through Java serialization inside a larger serialized
 * object.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Current tour (round) of a tournament.
 */
public class Tour implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The title is the only parcel content; a null title is written and read back as null.
        dest.writeString(title);
    }

    private Tour(Parcel in) {
        title = in.readString();
    }

    public static final Parcelable.Creator<Tour> CREATOR = new Parcelable.Creator<Tour>() {
        @Override
        public Tour createFromParcel(Parcel source) {
            return new Tour(source);
        }

        @Override
        public Tour[] newArray(int size) {
            return new Tour[size];
        }
    };
}
