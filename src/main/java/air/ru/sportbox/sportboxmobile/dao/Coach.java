/*
 * Holds a coach's full name and carries it between Android components as a Parcelable. The parcel
 * holds only that one string, which writeToParcel writes and the private constructor reads back
 * when CREATOR is used.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class Coach implements Parcelable {
    private String fullname;

    public String getFullname() {
        return fullname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullname);
    }

    private Coach(Parcel in) {
        fullname = in.readString();
    }

    public static final Parcelable.Creator<Coach> CREATOR = new Parcelable.Creator<Coach>() {
        @Override
        public Coach createFromParcel(Parcel source) {
            return new Coach(source);
        }

        @Override
        public Coach[] newArray(int size) {
            return new Coach[size];
        }
    };
}
