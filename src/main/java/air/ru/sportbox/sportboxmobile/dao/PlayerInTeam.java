/*
 * Holds one entry of a team's squad, filled by Gson from snake_case keys. It parcels three strings
 * and then the PlayerStats as a nested parcelable, and the private constructor reads them back in
 * that order through CREATOR.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A player's entry in a team: shirt number, role and season stats.
 */
public class PlayerInTeam implements Parcelable {
    /**
     * String id that matches the String keys of TeamResponse's players map.
     */
    @SerializedName("player_id")
    private String playerId;
    @SerializedName("shirt_number")
    private String shirtNumber;
    @SerializedName("role_name")
    private String roleName;
    private PlayerStats stats;

    public String getPlayerId() {
        return playerId;
    }

    public String getShirtNumber() {
        return shirtNumber;
    }

    public String getRoleName() {
        return roleName;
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
        dest.writeString(playerId);
        dest.writeString(shirtNumber);
        dest.writeString(roleName);
        // A null stats object survives the round trip: writeParcelable writes a null marker and
        // readParcelable returns null for it.
        dest.writeParcelable(stats, flags);
    }

    private PlayerInTeam(Parcel in) {
        playerId = in.readString();
        shirtNumber = in.readString();
        roleName = in.readString();
        stats = in.readParcelable(PlayerStats.class.getClassLoader());
    }

    public static final Parcelable.Creator<PlayerInTeam> CREATOR = new Parcelable.Creator<PlayerInTeam>() {
        @Override
        public PlayerInTeam createFromParcel(Parcel source) {
            return new PlayerInTeam(source);
        }

        @Override
        public PlayerInTeam[] newArray(int size) {
            return new PlayerInTeam[size];
        }
    };
}
