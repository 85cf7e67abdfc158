/*
 * Holds one team's result and table stats in a game or tournament. Gson fills it from JSON. In a
 * parcel, the team id and result are written as strings, while the nested Stats, which is not
 * Parcelable, goes through Java serialization inside the parcel. The whole Stats graph, including
 * its Total values, must therefore be Serializable.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A team taking part in a game or a tournament, with its result and table stats.
 */
public class Participant implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("team_id")
    private String teamId;
    private String result;
    private Stats stats;

    /**
     * Table stats over the whole tournament and, for group stages, per group id.
     */
    public static class Stats implements Serializable {
        private static final long serialVersionUID = 1L;

        private Total total;
        /**
         * Keyed by group id as a string, matching Group.getId(); stays null when the JSON has no
         * groups object.
         */
        private HashMap<String, Total> groups;

        public Total getTotal() {
            return total;
        }

        public HashMap<String, Total> getGroups() {
            return groups;
        }
    }

    public String getTeamId() {
        return teamId;
    }

    public String getResult() {
        return result;
    }

    public Stats getStats() {
        return stats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The stats go through Java serialization.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(teamId);
        dest.writeString(result);
        dest.writeSerializable(stats);
    }

    private Participant(Parcel in) {
        teamId = in.readString();
        result = in.readString();
        // readSerializable returns the deserialized graph, or null when stats was null at write
        // time; the cast fails only if an object of another class was written.
        stats = (Stats) in.readSerializable();
    }

    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel source) {
            return new Participant(source);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}
