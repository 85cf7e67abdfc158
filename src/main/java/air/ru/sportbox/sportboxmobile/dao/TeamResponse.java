/*
 * Holds a team with lookup maps for the teams its games mention and for its players, as Gson reads
 * them. The team is parcelled as a nested parcelable and the two maps with writeMap, which writes
 * each key and value through writeValue; the constructor reads them back in the same order.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A team with the teams its games refer to (by integer id) and its players (by player id).
 */
public class TeamResponse implements Parcelable {
    private Team team;
    private HashMap<Integer, Team> teams;
    private HashMap<String, Player> players;

    public Team getTeam() {
        return team;
    }

    public HashMap<Integer, Team> getTeams() {
        return teams;
    }

    public HashMap<String, Player> getPlayers() {
        return players;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(team, flags);
        dest.writeMap(teams);
        dest.writeMap(players);
    }

    @SuppressWarnings("unchecked")
    private TeamResponse(Parcel in) {
        team = in.readParcelable(Team.class.getClassLoader());
        // readHashMap needs the value class loader to rebuild the Team or Player parcelables; the
        // Integer and String keys need none.
        teams = in.readHashMap(Team.class.getClassLoader());
        players = in.readHashMap(Player.class.getClassLoader());
    }

    public static final Parcelable.Creator<TeamResponse> CREATOR = new Parcelable.Creator<TeamResponse>() {
        @Override
        public TeamResponse createFromParcel(Parcel source) {
            return new TeamResponse(source);
        }

        @Override
        public TeamResponse[] newArray(int size) {
            return new TeamResponse[size];
        }
    };
}
