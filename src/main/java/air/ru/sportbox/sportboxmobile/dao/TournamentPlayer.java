/*
 * Holds one player's stats for one tournament and team as Gson reads them. It parcels the two ids
 * as ints and then the PlayerStats as a nested parcelable, which the private constructor reads
 * back in that order.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A player's stats in one tournament for one team. The ids are ints because they key the
 * response's team and tournament maps directly.
 */
public class TournamentPlayer implements Parcelable {
    /**
     * Gson reads tournament_id into an int, so a missing key leaves it at 0.
     */
    @SerializedName("tournament_id")
    private int tournamentId;
    @SerializedName("team_id")
    private int teamId;
    private PlayerStats stats;

    public int getTournamentId() {
        return tournamentId;
    }

    public int getTeamId() {
        return teamId;
    }

    public PlayerStats getStats() {
        return stats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tournamentId);
        dest.writeInt(teamId);
        dest.writeParcelable(stats, flags);
    }

    private TournamentPlayer(Parcel in) {
        tournamentId = in.readInt();
        teamId = in.readInt();
        // The PlayerStats class loader lets readParcelable create the stats object, or return null
        // if none was written.
        stats = in.readParcelable(PlayerStats.class.getClassLoader());
    }

    public static final Parcelable.Creator<TournamentPlayer> CREATOR = new Parcelable.Creator<TournamentPlayer>() {
        @Override
        public TournamentPlayer createFromParcel(Parcel source) {
            return new TournamentPlayer(source);
        }

        @Override
        public TournamentPlayer[] newArray(int size) {
            return new TournamentPlayer[size];
        }
    };
}
