/*
 * Holds one table figure split into total, home and away counts, filled by Gson. It travels as a
 * Parcelable of three ints, or through Java serialization when it sits inside a serialized graph.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One table figure counted in all games, home games and away games.
 */
public class StatsItem implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private int total;
    private int home;
    private int away;

    public int getTotal() {
        return total;
    }

    public int getHome() {
        return home;
    }

    public int getAway() {
        return away;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The counts are written as ints in total, home, away order and read back in that same
        // order; swapping either side would put home counts into the away field.
        dest.writeInt(total);
        dest.writeInt(home);
        dest.writeInt(away);
    }

    private StatsItem(Parcel in) {
        total = in.readInt();
        home = in.readInt();
        away = in.readInt();
    }

    public static final Parcelable.Creator<StatsItem> CREATOR = new Parcelable.Creator<StatsItem>() {
        @Override
        public StatsItem createFromParcel(Parcel source) {
            return new StatsItem(source);
        }

        @Override
        public StatsItem[] newArray(int size) {
            return new StatsItem[size];
        }
    };
}
