/*
 * Bundles one Tournament, a map of Team by integer key and a selector array of Tournament, filled
 * by Gson and passed between components as a Parcelable. writeToParcel and the private constructor
 * handle these three fields in the same order, and each field uses a different Parcel mechanism.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;

public class Tournaments implements Parcelable {
    private Tournament tournament;
    private HashMap<Integer, Team> teams;
    @SerializedName("tournaments_selector")
    private Tournament[] tournamentsSelector;

    public HashMap<Integer, Team> getTeams() {
        return teams;
    }

    public void setTeams(HashMap<Integer, Team> teams) {
        this.teams = teams;
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    public Tournament getTournament() {
        return tournament;
    }

    public Tournament[] getTournamentsSelector() {
        return tournamentsSelector;
    }

    @Override
    public String toString() {
        return "Tournaments{" +
                "tournament='" + tournament + '\'' +
                ", teams='" + teams + '\'' +
                ", tournaments_selector=" + Arrays.toString(tournamentsSelector) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tournament, flags);
        // writeMap writes the keys and values with type tags, and readHashMap rebuilds them into a
        // new HashMap, resolving Team through Team's class loader.
        dest.writeMap(teams);
        // The selector array goes through Java serialization rather than Tournament's Parcelable
        // form, which works because Tournament is Serializable; the constructor casts the result
        // back to Tournament[].
        dest.writeSerializable(tournamentsSelector);
    }

    private Tournaments(Parcel in) {
        tournament = in.readParcelable(Tournament.class.getClassLoader());
        teams = in.readHashMap(Team.class.getClassLoader());
        tournamentsSelector = (Tournament[])in.readSerializable();
    }

    public Tournaments() {}

    /**
     * Returns the same CREATOR instance that Android finds by field name.
     */
    public static Parcelable.Creator<Tournaments> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<Tournaments> CREATOR = new Parcelable.Creator<Tournaments>() {
        @Override
        public Tournaments createFromParcel(Parcel source) {
            return new Tournaments(source);
        }

        @Override
        public Tournaments[] newArray(int size) {
            return new Tournaments[size];
        }
    };

}
