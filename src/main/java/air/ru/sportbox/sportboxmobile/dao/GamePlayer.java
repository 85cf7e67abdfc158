/*
 * Holds one player's stats for one game and one team, filled by Gson from snake_case keys. It
 * parcels the two ids as strings and then the PlayerStats as a nested parcelable, and the private
 * constructor reads them back in that order.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A player's stats in one game, played for the team teamId.
 */
public class GamePlayer implements Parcelable {
    @SerializedName("game_id")
    private String gameId;
    @SerializedName("team_id")
    private String teamId;
    private PlayerStats stats;

    public String getGameId() {
        return gameId;
    }

    public String getTeamId() {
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
        dest.writeString(gameId);
        dest.writeString(teamId);
        // writeParcelable stores the class name before the data, so readParcelable can recreate
        // the PlayerStats, or return null when stats was null.
        dest.writeParcelable(stats, flags);
    }

    private GamePlayer(Parcel in) {
        gameId = in.readString();
        teamId = in.readString();
        // The PlayerStats class loader lets the parcel find the class named in the stream.
        stats = in.readParcelable(PlayerStats.class.getClassLoader());
    }

    public static final Parcelable.Creator<GamePlayer> CREATOR = new Parcelable.Creator<GamePlayer>() {
        @Override
        public GamePlayer createFromParcel(Parcel source) {
            return new GamePlayer(source);
        }

        @Override
        public GamePlayer[] newArray(int size) {
            return new GamePlayer[size];
        }
    };
}
